/*
 * Releases the MediaPlayer when playback completes, so it cannot be reused afterwards.
 */
package unnamed;

import android.media.MediaPlayer;

public final class PlayerReleaseListener implements MediaPlayer.OnCompletionListener {
    @Override
    public final void onCompletion(MediaPlayer mp) {
        mp.release();
    }
}
