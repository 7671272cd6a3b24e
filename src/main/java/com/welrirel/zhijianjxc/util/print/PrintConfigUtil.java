package com.welrirel.zhijianjxc.util.print;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welrirel.zhijianjxc.bean.LabelPrintConfig;
import com.welrirel.zhijianjxc.bean.ReceiptPrintConfig;
import com.welrirel.zhijianjxc.config.APP;

/**
 * The print settings, kept as JSON in the "print_config" preferences. A picture on a label config
 * is per print and is not kept.
 */
public class PrintConfigUtil {

    private static final String LABEL_CONFIG = "label_config";
    private static final String RECEIPT_CONFIG = "receipt_config";

    private static final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getDeclaredClass() == Bitmap.class;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    private static SharedPreferences getStore() {
        return APP.getContext().getSharedPreferences("print_config", Context.MODE_PRIVATE);
    }

    /**
     * The saved label settings, or the defaults (60x40) when none are saved.
     */
    public static LabelPrintConfig getLabelConfig() {
        String json = getStore().getString(LABEL_CONFIG, null);
        return json == null ? new LabelPrintConfig() : gson.fromJson(json, LabelPrintConfig.class);
    }

    public static void saveLabelConfig(LabelPrintConfig config) {
        getStore().edit().putString(LABEL_CONFIG, gson.toJson(config)).apply();
    }

    /**
     * The saved receipt settings, or the defaults (58 mm, one copy) when none are saved.
     */
    public static ReceiptPrintConfig getReceiptConfig() {
        String json = getStore().getString(RECEIPT_CONFIG, null);
        return json == null ? new ReceiptPrintConfig(false) : gson.fromJson(json, ReceiptPrintConfig.class);
    }

    /**
     * The saved receipt settings; when none are saved, the defaults with colour, size and unit
     * shown as the order's *_show texts say ("1" shows).
     */
    public static ReceiptPrintConfig getReceiptConfig(String color_show, String size_show, String unit_show) {
        String json = getStore().getString(RECEIPT_CONFIG, null);
        return json == null ? new ReceiptPrintConfig(false, color_show, size_show, unit_show)
                : gson.fromJson(json, ReceiptPrintConfig.class);
    }

    public static void saveReceiptConfig(ReceiptPrintConfig config) {
        getStore().edit().putString(RECEIPT_CONFIG, gson.toJson(config)).apply();
    }
}
