/*
 * Scanner client that scans one stored path and MIME type once connected, then disconnects when
 * the scan completes.
 */
package unnamed;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

    private final String path;
    private final String mimeType;
    /**
     * Must be set to the connection before it connects, as both callbacks call it.
     */
    public MediaScannerConnection scanner;

    public MediaScanClient(String path, String mimeType) {
        this.path = path;
        this.mimeType = mimeType;
    }

    @Override
    public final void onMediaScannerConnected() {
        scanner.scanFile(path, mimeType);
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        scanner.disconnect();
    }
}
