/*
 * Stand-in for the library's scanner on the old camera API: the stand-in camera of CameraScanner.
 */
package cn.simonlee.xcodescanner.core;

public class OldCameraScanner extends CameraScanner {

    public OldCameraScanner(CameraListener cameraListener) {
        super(cameraListener);
    }
}
