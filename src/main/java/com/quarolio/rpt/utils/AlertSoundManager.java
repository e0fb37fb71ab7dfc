/*
 * Plays one bundled alert sound and reports through its return value whether playback could be
 * started.
 */
package com.quarolio.rpt.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.quarolio.rpt.R;

import unnamed.PlayerReleaseListener;

public class AlertSoundManager {
    
    public static boolean alert(Context context) {

        try {
            MediaPlayer mp = MediaPlayer.create(context, R.raw.iphone_alert_sound);
            mp.start();
            mp.setOnCompletionListener(new PlayerReleaseListener());

            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
}
