/*
 * Gives each screen fragment an RPTReceiver that is registered with LocalBroadcastManager only
 * between onResume and onPause. Every listener callback is empty, so subclasses override just the
 * ones they use.
 */
package com.quarolio.rpt.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.quarolio.rpt.utils.RPTReceiver;
import com.quarolio.rpt.utils.RPTReceiver$RPTListener;

public class BaseFragment extends Fragment implements RPTReceiver$RPTListener {
    public  RPTReceiver   mRPTReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, which runs before onResume, so registration never sees null.
        mRPTReceiver = new RPTReceiver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRPTReceiver, RPTReceiver.getIntentFilter());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here balances the registration in onResume.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRPTReceiver);
    }

    @Override
    public void getWeatherUpdate() {
    }

    @Override
    public void bluetoothNotAvilable() {
    }

    @Override
    public void batteryDialogUpdate() {
    }

    @Override
    public void connectBLEDevice(boolean connect, String address) {
    }

    @Override
    public void bleDisconnected() {
    }
}
