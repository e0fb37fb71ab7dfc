/*
 * Callback that receives the position of an image chosen in the pager.
 */
package com.quarolio.rpt.adapter;

public interface ImagePagerAdapter$onImageSelectedListener {
    void onImageSelected(int position);
}
