/*
 * Stand-in for the scanning library's decoder base (see CameraScanner): it passes frames to the
 * decoding of its subclass and reports what it reads to the DecodeListener.
 */
package cn.simonlee.xcodescanner.core;

import android.graphics.Rect;
import android.os.SystemClock;

public abstract class GraphicDecoder {

    private DecodeListener decodeListener;
    private long pausedUntil;

    public interface DecodeListener {
        void decodeComplete(String result, int type, int quality, int requestCode);
    }

    public void setDecodeListener(DecodeListener decodeListener) {
        this.decodeListener = decodeListener;
    }

    /** Frames that arrive within delay ms from now are not decoded. */
    public void startDecodeDelay(int delay) {
        pausedUntil = SystemClock.uptimeMillis() + delay;
    }

    public void detach() {
        decodeListener = null;
    }

    void decodeFrame(byte[] nv21, int width, int height, Rect rect) {
        DecodeListener listener = decodeListener;
        if (listener == null || SystemClock.uptimeMillis() < pausedUntil) {
            return;
        }
        decode(nv21, width, height, rect, listener);
    }

    /** Decodes the rectangle of the frame and tells the listener what it read, if anything. */
    protected abstract void decode(byte[] nv21, int width, int height, Rect rect, DecodeListener listener);
}
