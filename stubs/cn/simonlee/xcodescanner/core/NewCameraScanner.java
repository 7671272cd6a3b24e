/*
 * Stand-in for the library's Camera2 scanner: the stand-in camera of CameraScanner.
 */
package cn.simonlee.xcodescanner.core;

public class NewCameraScanner extends CameraScanner {

    public NewCameraScanner(CameraListener cameraListener) {
        super(cameraListener);
    }
}
