/*
 * Maps a configured receipt size code to the factory that lays out that receipt, chosen by exact
 * match on receiptPrintConfig.size.
 */
package com.welrirel.zhijianjxc.util.factory;

import android.content.Context;

import com.welrirel.zhijianjxc.bean.ReceiptPrintConfig;

public class ReceiptPrintContext {


    /**
     * Code 58 gets a factory built without ctx, and every other listed code passes ctx on. Any
     * unlisted value throws NullPointerException, so callers must supply one of these codes.
     */
    public ReceiptPrintFactory buildPrint(Context ctx, ReceiptPrintConfig receiptPrintConfig) {
        if (receiptPrintConfig.size == 58) {
            return new ReceiptPrintFactory58();
        } else if (receiptPrintConfig.size == 80) {
            return new ReceiptPrintFactory80(ctx);
        } else if (receiptPrintConfig.size == 81) {
            return new ReceiptPrintFactory80ForBigOrder(ctx);
        } else if (receiptPrintConfig.size == 110) {
            return new ReceiptPrintFactory116(ctx);
        } else if (receiptPrintConfig.size == 116) {
            return new ReceiptPrintFactory116new(ctx);
        } else if (receiptPrintConfig.size == 240) {
            return new ReceiptPrintFactory241x93(ctx);
        } else if (receiptPrintConfig.size == 241) {
            return new ReceiptPrintFactory241x140(ctx);
        } else if (receiptPrintConfig.size == 210) {
            return new ReceiptPrintFactoryA4(ctx);
        } else {
            throw new NullPointerException("null");
        }
    }

}
