/*
 * Shows a bitmap preview of one product label. The activity needs a LabelPrintConfig parcelable
 * and a JSON list of ProductPrintMessage in the "intent_data" extra, and it closes at once if
 * either is absent. It builds a printer from the config through LabelPrintContext and formats the
 * first message. It then puts the preview bitmap into the ImageView.
 */
package com.welrirel.zhijianjxc.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrirel.zhijianjxc.R;
import com.welrirel.zhijianjxc.bean.LabelPrintConfig;
import com.welrirel.zhijianjxc.bean.ProductPrintMessage;
import com.welrirel.zhijianjxc.util.factory.LabelPrintContext;
import com.welrirel.zhijianjxc.util.factory.LabelPrintFactory;

import java.util.List;

public class PreviewPrintActivity extends Activity {
    public static final String INTENT_CONFIG = "intent_config";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_print);
        ImageView imageView = findViewById(R.id.imageView);

        Intent intent = getIntent();
        if (intent.getParcelableExtra(INTENT_CONFIG) == null || intent.getStringExtra("intent_data") == null) {
            finish();
            return;
        }

        LabelPrintConfig config = intent.getParcelableExtra(INTENT_CONFIG);
        String jsonStr = intent.getStringExtra("intent_data");
        // The extra holds a JSON array, so the TypeToken carries the generic List type. The list
        // must hold at least one message, and only the first is previewed.
        List<ProductPrintMessage> messages = new Gson().fromJson(jsonStr, new TypeToken<List<ProductPrintMessage>>(){}.getType());
        LabelPrintFactory labelPrint = new LabelPrintContext().buildPrint(getApplicationContext(), config);
        // The first message is formatted with the config before preview renders that same message
        // and config.
        labelPrint.formatMessage(messages.get(0), config);
        imageView.setImageBitmap(labelPrint.preview(config, messages.get(0)));
    }
}
