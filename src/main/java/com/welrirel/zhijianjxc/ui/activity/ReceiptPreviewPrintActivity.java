/*
 * Shows a text preview of one receipt in two TextViews that share a font bundled in the assets.
 * Like the label preview, it needs a config parcelable and an "intent_data" JSON extra, and it
 * finishes at once if either is missing. It builds a printer from the config through
 * ReceiptPrintContext and formats the message. It then copies up to two strings from preview into
 * the centered and left views.
 */
package com.welrirel.zhijianjxc.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welrirel.zhijianjxc.R;
import com.welrirel.zhijianjxc.bean.ReceiptPrintConfig;
import com.welrirel.zhijianjxc.bean.ReceiptPrintMessage;
import com.welrirel.zhijianjxc.util.factory.ReceiptPrintContext;
import com.welrirel.zhijianjxc.util.factory.ReceiptPrintFactory;

public class ReceiptPreviewPrintActivity extends Activity {
    public static final String INTENT_CONFIG = "intent_config";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_preview_print);
        TextView centerTextView = findViewById(R.id.centerTextView);
        TextView leftTextView = findViewById(R.id.leftTextView);

        Intent intent = getIntent();
        if (intent.getParcelableExtra(INTENT_CONFIG) == null || intent.getStringExtra("intent_data") == null) {
            finish();
            return;
        }

        // The font is loaded only after the extras check, so an early finish skips reading the
        // asset.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/font.ttf");

        centerTextView.setTypeface(typeFace);
        leftTextView.setTypeface(typeFace);

        ReceiptPrintConfig config = intent.getParcelableExtra(INTENT_CONFIG);
        String jsonStr = intent.getStringExtra("intent_data");
        // Unlike the label preview, the JSON here is a single ReceiptPrintMessage object, not a
        // list.
        ReceiptPrintMessage msg = new Gson().fromJson(jsonStr, ReceiptPrintMessage.class);
        ReceiptPrintFactory labelPrint = new ReceiptPrintContext().buildPrint(getApplicationContext(), config);
        labelPrint.formatMessage(msg, config);
        // preview returns the centered text (index 0) and the left text (index 1); the layouts
        // without a text preview (241mm and A4) return none, and the views stay empty.
        String[] builder = labelPrint.preview(config, msg);
        // This guard checks before either index is read. An array of length 0 or 1 leaves both
        // views blank rather than filling only the centered one.
        if (builder.length < 2) {
            return;
        }
        centerTextView.setText(builder[0]);
        leftTextView.setText(builder[1]);
    }
}
