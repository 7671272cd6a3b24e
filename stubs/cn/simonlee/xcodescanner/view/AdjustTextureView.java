/*
 * Stand-in for the scanning library's preview view (see core.CameraScanner): a TextureView that
 * scales the camera's frames to fill itself without stretching.
 */
package cn.simonlee.xcodescanner.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.TextureView;

public class AdjustTextureView extends TextureView {

    public AdjustTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fits frames of width x height, to be turned by rotation degrees, to the view, centred and
     * cropped.
     */
    public void setImageFrameMatrix(int width, int height, int rotation) {
        boolean turned = rotation % 180 != 0;
        float frameWidth = turned ? height : width;
        float frameHeight = turned ? width : height;
        if (getWidth() == 0 || getHeight() == 0 || frameWidth == 0 || frameHeight == 0) {
            return;
        }
        float scale = Math.max(getWidth() / frameWidth, getHeight() / frameHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(frameWidth * scale / getWidth(), frameHeight * scale / getHeight(), getWidth() / 2f, getHeight() / 2f);
        setTransform(matrix);
    }
}
