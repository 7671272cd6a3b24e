/*
 * Picks the label layout class from the configured width, height and, for some sizes, text
 * rotation, and returns a new instance of it.
 */
package com.welrirel.zhijianjxc.util.factory;

import android.content.Context;

import com.gprinter.command.LabelCommand;
import com.welrirel.zhijianjxc.bean.LabelPrintConfig;

public class LabelPrintContext {
    /**
     * Branches are tested in order and the first match wins; width 50 by height 80 selects one
     * layout for ROTATION_90 and another for ROTATION_0. For example, width 60 and height 40 give
     * LabelPrintFactory40x60, while width 40 and height 60 give LabelPrintFactoryDiaopai40x60.
     */
    public LabelPrintFactory buildPrint(Context context, LabelPrintConfig labelPrintConfig){
        if (labelPrintConfig.width == 60 && labelPrintConfig.height == 40) {
            return new LabelPrintFactory40x60();
        }else if (labelPrintConfig.width == 50 && labelPrintConfig.height == 80
                && labelPrintConfig.textDirection == LabelCommand.ROTATION.ROTATION_90) {
            return new LabelPrintFactory50x80();
        }else if (labelPrintConfig.width == 40 && labelPrintConfig.height == 70) {
            return new LabelPrintFactory70x40();
        }else if (labelPrintConfig.width == 40 && labelPrintConfig.height == 60) {
            return new LabelPrintFactoryDiaopai40x60();
        }else if (labelPrintConfig.width == 80 && labelPrintConfig.height == 51) {
            // Only the 80x51, 40x30, 81x50 and 50x81 layouts are given the Context.
            return new LabelPrintFactoryNomal80x51(context);
        }else if (labelPrintConfig.width == 40 && labelPrintConfig.height == 30) {
            return new LabelPrintFactoryNomal40x30(context);
        }else if (labelPrintConfig.width == 50 && labelPrintConfig.height == 80
                && labelPrintConfig.textDirection == LabelCommand.ROTATION.ROTATION_0) {
            return new LabelPrintFactory80x50();
        }else if (labelPrintConfig.width == 80 && labelPrintConfig.height == 50
                && labelPrintConfig.textDirection == LabelCommand.ROTATION.ROTATION_0) {
            return new LabelPrintFactoryNew80x50();
        }else if (labelPrintConfig.width == 81 && labelPrintConfig.height == 50
                && labelPrintConfig.textDirection == LabelCommand.ROTATION.ROTATION_0) {
            return new LabelPrintFactoryNew80x50Pic(context);
        }else if (labelPrintConfig.width == 50 && labelPrintConfig.height == 81
                && labelPrintConfig.textDirection == LabelCommand.ROTATION.ROTATION_90) {
            return new LabelPrintFactoryNew50x80Pic(context);
        }else{
            // Any other size, or 50x80, 80x50, 81x50 or 50x81 with another rotation, ends here, so
            // callers get a NullPointerException rather than a null result.
            throw new NullPointerException("null");
        }
    }
}
