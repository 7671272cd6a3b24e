/*
 * Stand-in for the scanning library's ZBar decoder (see CameraScanner): it reads the frame with
 * zxing, for the symbologies given by their ZBar type numbers, and reports the text with the ZBar
 * type it was read as.
 */
package cn.simonlee.xcodescanner.core;

import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * zxing's MultiFormatReader does the decoding here in place of ZBar's native scanner. A requested
 * ZBar type that the table lacks therefore enables nothing. An ISBN-13 request reads EAN-13 and
 * reports type 13, whereas ZBar itself reports 14 for an ISBN-13.
 */
public class ZBarDecoder extends GraphicDecoder {

    /** ZBar's symbol type numbers and the zxing formats that read them. */
    private static final Map<BarcodeFormat, Integer> ZBAR_TYPES = new EnumMap<>(BarcodeFormat.class);

    static {
        ZBAR_TYPES.put(BarcodeFormat.EAN_8, 8);
        ZBAR_TYPES.put(BarcodeFormat.UPC_E, 9);
        ZBAR_TYPES.put(BarcodeFormat.UPC_A, 12);
        ZBAR_TYPES.put(BarcodeFormat.EAN_13, 13);
        ZBAR_TYPES.put(BarcodeFormat.ITF, 25);
        ZBAR_TYPES.put(BarcodeFormat.RSS_14, 34);
        ZBAR_TYPES.put(BarcodeFormat.RSS_EXPANDED, 35);
        ZBAR_TYPES.put(BarcodeFormat.CODABAR, 38);
        ZBAR_TYPES.put(BarcodeFormat.CODE_39, 39);
        ZBAR_TYPES.put(BarcodeFormat.PDF_417, 57);
        ZBAR_TYPES.put(BarcodeFormat.QR_CODE, 64);
        ZBAR_TYPES.put(BarcodeFormat.CODE_93, 93);
        ZBAR_TYPES.put(BarcodeFormat.CODE_128, 128);
    }

    private final MultiFormatReader reader = new MultiFormatReader();

    public ZBarDecoder(DecodeListener decodeListener, int[] codeTypes) {
        setDecodeListener(decodeListener);
        EnumSet<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        for (int codeType : codeTypes) {
            for (Map.Entry<BarcodeFormat, Integer> type : ZBAR_TYPES.entrySet()) {
                // ISBN-13 (14) is an EAN-13.
                if (type.getValue() == codeType || (codeType == 14 && type.getKey() == BarcodeFormat.EAN_13)) {
                    formats.add(type.getKey());
                }
            }
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    @Override
    protected void decode(byte[] nv21, int width, int height, Rect rect, DecodeListener listener) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(nv21, width, height,
                rect.left, rect.top, rect.width(), rect.height(), false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            listener.decodeComplete(result.getText(), ZBAR_TYPES.get(result.getBarcodeFormat()), 1, 0);
        } catch (NotFoundException e) {
            // Nothing readable in this frame.
        } finally {
            reader.reset();
        }
    }
}
