/*
 * Edits the stored label settings. onCreate binds the views, gives the spinners their entries,
 * reads the JSON product list from the intent and the saved LabelPrintConfig, and sets every
 * widget from that config. The spinners, the attribute boxes and the custom-entry list write into
 * labelPrintConfig as they change, while the seven fixed boxes reach it only through
 * configuration(), which Preview and Save both call first. Preview hands the config and the
 * untouched JSON to PreviewPrintActivity without saving, Save stores it with
 * PrintConfigUtil.saveLabelConfig and closes, and Back closes without calling saveLabelConfig.
 */
package com.welrirel.zhijianjxc.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gprinter.command.LabelCommand;
import com.welrirel.zhijianjxc.R;
import com.welrirel.zhijianjxc.adapter.CompanyAdditionalInfoRecyclerViewAdapter;
import com.welrirel.zhijianjxc.bean.LabelPrintConfig;
import com.welrirel.zhijianjxc.bean.ProductPrintMessage;
import com.welrirel.zhijianjxc.util.ToolUtils;
import com.welrirel.zhijianjxc.util.print.PrintConfigUtil;

import java.util.List;

/**
 * Settings screen for label printing, the label counterpart of PrintReceiptMessageSetActivity. It
 * opens with a JSON list of ProductPrintMessage, edits the saved LabelPrintConfig in place, and
 * either opens a preview of the first label or saves the config and closes.
 */
public class PrintLabelMessageSetActivity extends Activity {

    /**
     * The label sizes and text directions LabelPrintContext has layouts for, in the order of
     * R.array.label_print_size.
     */
    private static final int[][] SIZES = {{60, 40}, {50, 80}, {50, 80}, {40, 70}, {40, 60}, {80, 51}, {40, 30},
            {80, 50}, {81, 50}, {50, 81}};
    /**
     * Parallel to SIZES: the same index gives size and direction. Entries 1 and 2 are both 50 x 80
     * and differ only here, ROTATION_90 against ROTATION_0, so the direction is what tells them
     * apart. Both arrays must keep as many entries as R.array.label_print_size, since the spinner
     * position indexes them directly.
     */
    private static final LabelCommand.ROTATION[] DIRECTIONS = {LabelCommand.ROTATION.ROTATION_0,
            LabelCommand.ROTATION.ROTATION_90, LabelCommand.ROTATION.ROTATION_0, LabelCommand.ROTATION.ROTATION_0,
            LabelCommand.ROTATION.ROTATION_0, LabelCommand.ROTATION.ROTATION_0, LabelCommand.ROTATION.ROTATION_0,
            LabelCommand.ROTATION.ROTATION_0, LabelCommand.ROTATION.ROTATION_0, LabelCommand.ROTATION.ROTATION_90};

    /**
     * The raw JSON from the intent, kept so the preview receives exactly what this screen
     * received.
     */
    private String data;
    /**
     * The single config object that every listener on this screen changes; it is loaded in
     * initData.
     */
    private LabelPrintConfig labelPrintConfig;

    private ImageButton buttonBack, imageAddButton2;
    private TextView textViewTitle, textViewPreview, textViewSave;
    private Spinner spinnerSize, spinnerDensity;
    private CheckBox checkBoxProductName, checkBoxProductModel, checkBoxProductColor, checkBoxProductSize,
            checkBoxMaterial, checkBoxPriceA, checkBoxPriceB;
    private LinearLayout layoutAttributes;
    private RecyclerView companyAdditionalRecyclerView2;
    private CompanyAdditionalInfoRecyclerViewAdapter companyAdditionalInfoRecyclerViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_label_message_set);
        findViewById();
        // initView must run before initData, so the selections made in initData index spinners
        // that already have their entries.
        initView();
        initData();
        // Listeners are attached last so the setChecked calls in initData do not fire the rules.
        monitor();
    }

    private void findViewById() {
        buttonBack = findViewById(R.id.buttonBack);
        textViewTitle = findViewById(R.id.textViewTitle);
        textViewPreview = findViewById(R.id.textViewPreview);
        textViewSave = findViewById(R.id.textViewSave);
        spinnerSize = findViewById(R.id.spinnerLabelSize);
        spinnerDensity = findViewById(R.id.spinnerDensity);
        checkBoxProductName = findViewById(R.id.checkBoxProductName);
        checkBoxProductModel = findViewById(R.id.checkBoxProductModel);
        checkBoxProductColor = findViewById(R.id.checkBoxProductColor);
        checkBoxProductSize = findViewById(R.id.checkBoxProductSize);
        checkBoxMaterial = findViewById(R.id.checkBoxMaterial);
        checkBoxPriceA = findViewById(R.id.checkBoxPriceA);
        checkBoxPriceB = findViewById(R.id.checkBoxPriceB);
        layoutAttributes = findViewById(R.id.layoutAttributes);
        imageAddButton2 = findViewById(R.id.imageAddButton2);
        companyAdditionalRecyclerView2 = findViewById(R.id.companyAdditionalInfoRecyclerView2);
    }

    private void initView() {
        ArrayAdapter<CharSequence> adapterSize = ArrayAdapter.createFromResource(this,
                R.array.label_print_size, android.R.layout.simple_spinner_item);
        ArrayAdapter<CharSequence> adapterDensity = ArrayAdapter.createFromResource(this,
                R.array.label_print_density, android.R.layout.simple_spinner_item);
        adapterSize.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterDensity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSize.setAdapter(adapterSize);
        spinnerDensity.setAdapter(adapterDensity);
        textViewTitle.setText("标签打印");
    }

    private void initData() {
        // A missing extra gives null here; Gson returns null for a null string, and the null check
        // before the attribute boxes covers that case.
        data = getIntent().getStringExtra("intent_data");
        List<ProductPrintMessage> messages = new Gson().fromJson(data, new TypeToken<List<ProductPrintMessage>>() {
        }.getType());
        labelPrintConfig = PrintConfigUtil.getLabelConfig();

        // Takes the first entry whose width and height match and whose direction matches, except
        // that a 60 mm width ignores direction. Examples: 60 x 40 at ROTATION_90 still selects
        // entry 0; 50 x 80 at ROTATION_0 skips entry 1 on direction and selects entry 2. If
        // nothing matches the spinner stays on entry 0, and once the size listener is attached and
        // the spinner reports that selection, the config becomes 60 x 40 at ROTATION_0.
        for (int i = 0; i < SIZES.length; i++) {
            if (SIZES[i][0] == labelPrintConfig.width && SIZES[i][1] == labelPrintConfig.height
                    && (DIRECTIONS[i] == labelPrintConfig.textDirection || labelPrintConfig.width == 60)) {
                spinnerSize.setSelection(i);
                break;
            }
        }
        // The stored density is the spinner position itself, the same number the density listener
        // writes back.
        spinnerDensity.setSelection(labelPrintConfig.itemDNESITY);

        checkBoxProductName.setChecked(labelPrintConfig.isShowName);
        checkBoxProductModel.setChecked(labelPrintConfig.isShowModel);
        // At least one of product name and model stays ticked, as on the receipt screen.
        if (!(checkBoxProductModel.isChecked() || checkBoxProductName.isChecked())) {
            // Only the model box is forced on when both were saved as off.
            checkBoxProductModel.setChecked(true);
        }
        checkBoxProductColor.setChecked(labelPrintConfig.isShowColor);
        checkBoxProductSize.setChecked(labelPrintConfig.isShowSize);
        checkBoxMaterial.setChecked(labelPrintConfig.isShowMaterial);
        checkBoxPriceA.setChecked(labelPrintConfig.isShowPriceA);
        checkBoxPriceB.setChecked(labelPrintConfig.isShowPriceB);

        // One box for each attribute name of the products; a ticked name is printed with its value.
        if (messages != null && !messages.isEmpty() && messages.get(0).getOtherAttrList() != null) {
            // Boxes are built from the first product's attribute list only; keys that appear only
            // on later products get no box.
            for (ProductPrintMessage.AdditionalInfo info : messages.get(0).getOtherAttrList()) {
                final String key = info.getAdditional_key_name();
                CheckBox checkBox = new CheckBox(this);
                checkBox.setText(key);
                // The saved list holds key names, so a box is ticked when its key name was ticked
                // before.
                checkBox.setChecked(labelPrintConfig.checkedAdditionalInfoList.contains(key));
                // The listener is set after setChecked, so restoring the saved state does not run
                // it.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Removing first and adding only when ticked keeps at most one copy of the
                        // key: ticking an already listed key leaves one entry, and unticking
                        // removes it.
                        labelPrintConfig.checkedAdditionalInfoList.remove(key);
                        if (isChecked) {
                            labelPrintConfig.checkedAdditionalInfoList.add(key);
                        }
                    }
                });
                layoutAttributes.addView(checkBox);
            }
        }

        // The + dialog below adds to showCustomAdditionInfoList and then notifies this adapter so
        // the new entry appears.
        companyAdditionalInfoRecyclerViewAdapter = new CompanyAdditionalInfoRecyclerViewAdapter(
                labelPrintConfig.showCustomAdditionInfoList, labelPrintConfig.checkedCustomAdditionInfoList);
        companyAdditionalRecyclerView2.setLayoutManager(new LinearLayoutManager(this));
        companyAdditionalRecyclerView2.setAdapter(companyAdditionalInfoRecyclerViewAdapter);
    }

    private void monitor() {
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        textViewPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ToolUtils.isFastDoubleClick()) {
                    return;
                }
                // The fixed boxes are copied into the config first; otherwise the preview would
                // show their saved state instead of what is ticked.
                configuration();
                Intent intent = new Intent(PrintLabelMessageSetActivity.this, PreviewPrintActivity.class);
                // The config goes to the preview without being saved; only the Save button stores
                // it.
                intent.putExtra(PreviewPrintActivity.INTENT_CONFIG, labelPrintConfig);
                intent.putExtra("intent_data", data);
                startActivity(intent);
            }
        });
        textViewSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ToolUtils.isFastDoubleClick()) {
                    return;
                }
                // Same copy as for Preview, so the saved config carries the current boxes.
                configuration();
                PrintConfigUtil.saveLabelConfig(labelPrintConfig);
                finish();
            }
        });
        spinnerSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes SIZES and DIRECTIONS directly, so both arrays must cover
                // every spinner entry.
                labelPrintConfig.width = SIZES[position][0];
                labelPrintConfig.height = SIZES[position][1];
                labelPrintConfig.textDirection = DIRECTIONS[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinnerDensity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The density is stored as the position; initData selects it back the same way.
                labelPrintConfig.itemDNESITY = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Runs after the box has already changed. If both boxes are now off, the one just unticked
        // is ticked again. That setChecked re-enters this listener, which finds a box ticked and
        // does nothing. Example: model off and name unticked gives name ticked again and the
        // toast.
        CompoundButton.OnCheckedChangeListener nameOrModel = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!checkBoxProductName.isChecked() && !checkBoxProductModel.isChecked()) {
                    buttonView.setChecked(true);
                    Toast.makeText(PrintLabelMessageSetActivity.this, "货号和品名不能同时取消", Toast.LENGTH_SHORT).show();
                }
            }
        };
        checkBoxProductName.setOnCheckedChangeListener(nameOrModel);
        checkBoxProductModel.setOnCheckedChangeListener(nameOrModel);
        imageAddButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View view = LayoutInflater.from(PrintLabelMessageSetActivity.this).inflate(R.layout.layout_company_additional_info, null);
                new AlertDialog.Builder(PrintLabelMessageSetActivity.this)
                        .setTitle("请输入信息")
                        .setView(view)
                        .setPositiveButton("确定", (dialog, which) -> {
                            String key = ((EditText) view.findViewById(R.id.editTextKey)).getText().toString();
                            String value = ((EditText) view.findViewById(R.id.editTextValue)).getText().toString();
                            // An empty key or value is rejected. Entries are stored and compared
                            // as one "key:value" string, so key 产地 with value 浙江 becomes 产地:浙江,
                            // and the same pair entered again is refused as a duplicate.
                            if (key.equals("") || value.equals("")) {
                                Toast.makeText(PrintLabelMessageSetActivity.this, "数据不能为空！", Toast.LENGTH_LONG).show();
                            } else if (labelPrintConfig.showCustomAdditionInfoList.contains(key + ':' + value)) {
                                Toast.makeText(PrintLabelMessageSetActivity.this, "数据重复！", Toast.LENGTH_LONG).show();
                            } else {
                                labelPrintConfig.showCustomAdditionInfoList.add(key + ':' + value);
                                companyAdditionalInfoRecyclerViewAdapter.notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
        // At most three custom entries are printed.
        companyAdditionalInfoRecyclerViewAdapter.setOnCheckedChangeListener(new CompanyAdditionalInfoRecyclerViewAdapter.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked, String text) {
                // Only a tick for a text not yet listed is counted, so ticking a listed text adds
                // no second copy. Example: with three texts listed, a fourth tick is refused and
                // unticked. That setChecked(false) re-enters here with isChecked false, and
                // removing the unlisted text changes nothing.
                if (isChecked && !labelPrintConfig.checkedCustomAdditionInfoList.contains(text)) {
                    if (labelPrintConfig.checkedCustomAdditionInfoList.size() >= 3) {
                        Toast.makeText(PrintLabelMessageSetActivity.this, "数量超出限制！", Toast.LENGTH_LONG).show();
                        buttonView.setChecked(false);
                        return;
                    }
                    labelPrintConfig.checkedCustomAdditionInfoList.add(text);
                } else if (!isChecked) {
                    labelPrintConfig.checkedCustomAdditionInfoList.remove(text);
                }
            }
        });
    }

    /**
     * Copies the boxes into the config; the spinners and the list boxes write it as they change.
     */
    private void configuration() {
        // Only the seven fixed boxes are copied here; everything else in the config was written
        // when it changed.
        labelPrintConfig.isShowName = checkBoxProductName.isChecked();
        labelPrintConfig.isShowModel = checkBoxProductModel.isChecked();
        labelPrintConfig.isShowColor = checkBoxProductColor.isChecked();
        labelPrintConfig.isShowSize = checkBoxProductSize.isChecked();
        labelPrintConfig.isShowMaterial = checkBoxMaterial.isChecked();
        labelPrintConfig.isShowPriceA = checkBoxPriceA.isChecked();
        labelPrintConfig.isShowPriceB = checkBoxPriceB.isChecked();
    }
}
