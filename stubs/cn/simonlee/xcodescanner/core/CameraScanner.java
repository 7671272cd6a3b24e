/*
 * Stand-in for the camera scanning library (a camera is a device and can't be had here): a plain
 * stand-in camera. openCamera reports its preview size to the CameraListener; the frames it is
 * shown (showFrame, NV21 as a camera gives them) go to the GraphicDecoder, which does the real
 * decoding with zxing, and their brightness to the listener.
 */
package cn.simonlee.xcodescanner.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;

public abstract class CameraScanner {

    /** The camera that is open now: what is in front of the lens reaches it. */
    private static volatile CameraScanner openCamera;

    private CameraListener cameraListener;
    private GraphicDecoder graphicDecoder;
    private int previewWidth = 640;
    private int previewHeight = 480;
    private final Rect frameRect = new Rect();
    private boolean flashOpened;

    public interface CameraListener {
        void openCameraSuccess(int width, int height, int lastRote);

        void openCameraError();

        void noCameraPermission();

        void cameraDisconnected();

        void cameraBrightnessChanged(int brightness);
    }

    protected CameraScanner(CameraListener cameraListener) {
        this.cameraListener = cameraListener;
    }

    public void setCameraListener(CameraListener cameraListener) {
        this.cameraListener = cameraListener;
    }

    public void setPreviewTexture(SurfaceTexture surfaceTexture) {
    }

    public void setPreviewSize(int width, int height) {
        if (width > 0 && height > 0) {
            previewWidth = width;
            previewHeight = height;
        }
    }

    public void openCamera(Context context) {
        if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            cameraListener.noCameraPermission();
            return;
        }
        openCamera = this;
        cameraListener.openCameraSuccess(previewWidth, previewHeight, 0);
    }

    /** The part of the preview to decode, in preview pixels; an empty rectangle means all. */
    public void setFrameRect(int left, int top, int right, int bottom) {
        frameRect.set(left, top, right, bottom);
    }

    public void setGraphicDecoder(GraphicDecoder graphicDecoder) {
        this.graphicDecoder = graphicDecoder;
    }

    public boolean isFlashOpened() {
        return flashOpened;
    }

    public void openFlash() {
        flashOpened = true;
    }

    public void closeFlash() {
        flashOpened = false;
    }

    public void detach() {
        if (openCamera == this) {
            openCamera = null;
        }
        graphicDecoder = null;
    }

    /**
     * A frame the open camera sees, in NV21 (its first width x height bytes are the brightness).
     */
    public static void showFrame(byte[] nv21, int width, int height) {
        CameraScanner camera = openCamera;
        if (camera == null) {
            return;
        }
        long sum = 0;
        for (int i = 0; i < width * height; i++) {
            sum += nv21[i] & 0xFF;
        }
        camera.cameraListener.cameraBrightnessChanged((int) (sum / ((long) width * height)));
        GraphicDecoder decoder = camera.graphicDecoder;
        if (decoder != null) {
            Rect rect = new Rect(0, 0, width, height);
            if (!camera.frameRect.isEmpty()) {
                rect.set(camera.frameRect.left * width / camera.previewWidth, camera.frameRect.top * height / camera.previewHeight,
                        camera.frameRect.right * width / camera.previewWidth, camera.frameRect.bottom * height / camera.previewHeight);
                rect.intersect(0, 0, width, height);
            }
            decoder.decodeFrame(nv21, width, height, rect);
        }
    }
}
