/*
 * Adds nothing to BaseFragment; it inherits the receiver registration and the empty callbacks.
 */
package com.quarolio.rpt.fragments;

import android.os.Bundle;

public class GalleryImageViewFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
