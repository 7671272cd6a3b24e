/*
 * Edits the receipt print settings for one order type and then previews or saves them. initData
 * parses the order JSON from the intent into a ReceiptPrintMessage and loads a ReceiptPrintConfig
 * through PrintConfigUtil using its color, size and unit flags. It then fills the widgets from
 * that config. Listeners in monitor keep dependent checkboxes consistent, write spinner choices
 * straight into the config, and let the user pick and crop up to three images that are copied into
 * the app files directory. configuration copies every widget back into the same config object
 * before preview or save. onCreate's call order matters: monitor runs last, so the setChecked
 * calls during loading fire no listeners.
 */
package com.welrirel.zhijianjxc.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.welrirel.zhijianjxc.R;
import com.welrirel.zhijianjxc.adapter.CompanyAdditionalInfoRecyclerViewAdapter;
import com.welrirel.zhijianjxc.bean.ReceiptPrintConfig;
import com.welrirel.zhijianjxc.bean.ReceiptPrintMessage;
import com.welrirel.zhijianjxc.util.GetImgPath;
import com.welrirel.zhijianjxc.util.LogUtil;
import com.welrirel.zhijianjxc.util.ToolUtils;
import com.welrirel.zhijianjxc.util.print.PrintConfigUtil;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * One screen that owns a single mutable ReceiptPrintConfig, shared by the widget listeners, the
 * image-result handling and configuration().
 */
public class PrintReceiptMessageSetActivity extends Activity {

  private static final String TAG = PrintReceiptMessageSetActivity.class.getName();

  /**
   * Raw order JSON from the intent. It is kept unparsed so the preview screen can be handed
   * exactly the same string.
   */
  private String data;
  /**
   * Print type read from the intent. It stays 0 when the intent carries no such extra.
   */
  private int printType = 0;

  /**
   * Free-text fields for the ticket name, order title and header, copied into the config only by
   * configuration().
   */
  private EditText editTextPrintTitle,
      editTextPrintOrderTitle,
      editTextPrintHeader;

  /**
   * Paper size and copy count selectors. Their item order must match the switch tables in initData
   * and in the size listener.
   */
  private Spinner spinnerSize, spinnerNumber;

  //打印选项
  private CheckBox checkBoxProductName, checkBoxProductModel, checkBoxProductColor,
      checkBoxProductSize, checkBoxProductPrice, checkBoxProductType, checkBoxNumber,
      checkBoxTruePay, checkBoxDebtAmt, checkBoxTotalDebtAmt, checkBoxSendType, checkBoxDate,
      checkBoxDepot, checkBoxCustomer, checkBoxCustomerPhone, checkBoxCustomerIntegral,
      checkBoxCustomerTotalIntegral;
  private CheckBox checkBoxRealName, checkBoxOrderMaker, checkBoxCustomerAddre,
      checkBoxProductRemark, checkBoxOtherAmt, checkBoxOrderAmt, checkBoxSettlementAccount;
  private CheckBox checkBoxPicker;//提货人
  private CheckBox checkBoxReviewer;//审核人
  private CheckBox checkBoxDeliveryPerson;//送货人
  private CheckBox checkBoxReceiver;//收货人
  private CheckBox checkBoxCompanyName;
  private CheckBox checkDefaultPrint;
  private CheckBox checkWChatSharePrint;
  private CheckBox checkBoxShowRemark;
  private CheckBox checkBoxTotalAmount;
  private CheckBox checkBoxPrintBarcode;
  private CheckBox checkOrderSn;
  private CheckBox checkBoxSerialNumber;
  private CheckBox checkLogisticsNumber;
  private CheckBox checkBoxRebate, checkBoxDiscount, checkBoxDeductionAmt;
  private CheckBox checkBoxXiaoji;//小记
  private CheckBox checkBoxUnit;//单位
  /**
   * Label fields for the three image slots. Each falls back to a fixed default label when the
   * stored text is empty.
   */
  private EditText et_ewmname1, et_ewmname2, et_ewmname3;
  private CheckBox checkBoxPic1;
  private CheckBox checkBoxPic2;
  private CheckBox checkBoxPic3;

  /**
   * List of custom "key:value" lines. Its adapter works directly on the config's two lists, so
   * changes to those lists show up after notifyDataSetChanged.
   */
  private RecyclerView companyAdditionalRecyclerView2;
  private CompanyAdditionalInfoRecyclerViewAdapter companyAdditionalInfoRecyclerViewAdapter;

  private ImageButton buttonBack;
  private TextView textViewTitle, textViewPreview, textViewSave;
  private ImageButton imageAddButton2;
  private ImageButton iv_pic1, iv_pic2, iv_pic3;

  /**
   * The config being edited. Most checkbox changes reach it only through configuration(), but
   * spinner and image-slot changes are written into it immediately.
   */
  private ReceiptPrintConfig receiptPrintConfig;
  /**
   * Row holding the third image slot, shown only for the paper sizes at positions 3 and 4.
   */
  private LinearLayout ll_ewm3;
  /**
   * Slot number (1, 2 or 3) whose picked image is waiting for a crop result. It is null when no
   * crop is pending.
   */
  private Integer pic_type;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_print_receipt_message_set);
    findViewById();
    initView();
    initData();
    monitor();
  }

  /**
   * This zero-argument private method only binds fields. The calls inside it resolve to Activity's
   * findViewById(int).
   */
  private void findViewById() {
    buttonBack = findViewById(R.id.buttonBack);
    textViewTitle = findViewById(R.id.textViewTitle);
    textViewPreview = findViewById(R.id.textViewPreview);
    textViewSave = findViewById(R.id.textViewSave);

    spinnerSize = findViewById(R.id.spinnerPrintSize);
    spinnerNumber = findViewById(R.id.spinnerPrintNumber);

    editTextPrintTitle = findViewById(R.id.editTextPrintTitle);
    editTextPrintOrderTitle = findViewById(R.id.editTextPrintOrderTitle);
    editTextPrintHeader = findViewById(R.id.editTextPrintHeader);

    checkBoxCompanyName = findViewById(R.id.checkBoxCompanyName);
    checkBoxProductName = findViewById(R.id.checkBoxProductName);
    checkBoxProductModel = findViewById(R.id.checkBoxProductModel);
    checkBoxProductColor = findViewById(R.id.checkBoxProductColor);
    checkBoxProductSize = findViewById(R.id.checkBoxProductSize);
    checkBoxProductPrice = findViewById(R.id.checkBoxProductPrice);
    checkBoxProductType = findViewById(R.id.checkBoxProductType);
    checkBoxNumber = findViewById(R.id.checkBoxNumber);
    checkBoxTruePay = findViewById(R.id.checkBoxTruePay);
    checkBoxDebtAmt = findViewById(R.id.checkBoxDebtAmt);
    checkBoxTotalDebtAmt = findViewById(R.id.checkBoxTotalDebtAmt);
    checkBoxSendType = findViewById(R.id.checkBoxSendType);
    checkBoxDate = findViewById(R.id.checkBoxDate);
    checkBoxDepot = findViewById(R.id.checkBoxDepot);
    checkBoxCustomer = findViewById(R.id.checkBoxCustomer);
    checkBoxCustomerPhone = findViewById(R.id.checkBoxCustomerPhone);
    checkBoxRealName = findViewById(R.id.checkBoxRealName);
    checkBoxOrderMaker = findViewById(R.id.checkBoxOrderMaker);
    checkBoxCustomerAddre = findViewById(R.id.checkBoxCustomerAddre);
    checkBoxProductRemark = findViewById(R.id.checkBoxProductRemark);
    checkBoxOtherAmt = findViewById(R.id.checkBoxOtherAmt);
    checkBoxOrderAmt = findViewById(R.id.checkBoxOrderAmt);
    checkBoxSettlementAccount = findViewById(R.id.checkBoxSettlementAccount);
    checkBoxPicker = findViewById(R.id.checkBoxPicker);
    checkBoxReviewer = findViewById(R.id.checkBoxReviewer);
    checkBoxDeliveryPerson = findViewById(R.id.checkBoxDeliveryPerson);
    checkBoxReceiver = findViewById(R.id.checkBoxReceiver);
    checkDefaultPrint = findViewById(R.id.checkDefaultPrint);
    checkWChatSharePrint = findViewById(R.id.checkWChatSharePrint);
    checkBoxShowRemark = findViewById(R.id.checkBoxShowRemark);
    checkBoxTotalAmount = findViewById(R.id.checkBoxTotalAmount);
    checkBoxPrintBarcode = findViewById(R.id.checkBoxPrintBarcode);
    checkOrderSn = findViewById(R.id.checkOrderSn);
    checkBoxSerialNumber = findViewById(R.id.checkBoxSerialNumber);
    checkLogisticsNumber = findViewById(R.id.checkLogisticsNumber);
    checkBoxCustomerIntegral = findViewById(R.id.checkBoxCustomerIntegral);
    checkBoxCustomerTotalIntegral = findViewById(R.id.checkBoxCustomerTotalIntegral);
    checkBoxRebate = findViewById(R.id.checkBoxRebate);
    checkBoxDiscount = findViewById(R.id.checkBoxDiscount);
    checkBoxDeductionAmt = findViewById(R.id.checkBoxDeductionAmt);
    checkBoxXiaoji = findViewById(R.id.checkBoxXiaoji);
    checkBoxUnit = findViewById(R.id.checkBoxUnit);
    et_ewmname1 = findViewById(R.id.et_ewmname1);
    et_ewmname2 = findViewById(R.id.et_ewmname2);
    checkBoxPic1 = findViewById(R.id.checkBoxPic1);
    checkBoxPic2 = findViewById(R.id.checkBoxPic2);
    iv_pic1 = findViewById(R.id.iv_pic1);
    iv_pic2 = findViewById(R.id.iv_pic2);
    // FIT_CENTER scales each picked image to fit its button without cropping.
    iv_pic1.setScaleType(ImageView.ScaleType.FIT_CENTER);
    iv_pic2.setScaleType(ImageView.ScaleType.FIT_CENTER);
    checkBoxPic3 = findViewById(R.id.checkBoxPic3);
    et_ewmname3 = findViewById(R.id.et_ewmname3);
    iv_pic3 = findViewById(R.id.iv_pic3);
    iv_pic3.setScaleType(ImageView.ScaleType.FIT_CENTER);
    imageAddButton2 = findViewById(R.id.imageAddButton2);
    companyAdditionalRecyclerView2 = findViewById(R.id.companyAdditionalInfoRecyclerView2);
    // The add button gets a fixed background color and is explicitly enabled and clickable.
    imageAddButton2.setBackgroundColor(Color.parseColor("#FFB03B"));
    imageAddButton2.setEnabled(true);
    imageAddButton2.setClickable(true);
    ll_ewm3=findViewById(R.id.ll_ewm3);
  }

  /**
   * Fills both spinners from string-array resources. This must happen before initData calls
   * setSelection on them.
   */
  private void initView() {
    // 建立数据源
    final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
        R.array.receipt_print_size, android.R.layout.simple_spinner_item);
    final ArrayAdapter<CharSequence> adapterNum = ArrayAdapter.createFromResource(this,
        R.array.print_num, android.R.layout.simple_spinner_item);
    // 设置下拉列表的风格
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    adapterNum.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    // 将adapter 添加到spinner中
    spinnerSize.setAdapter(adapter);
    spinnerNumber.setAdapter(adapterNum);
  }

  /**
   * Parses the order message, loads the matching stored config, and pushes every value into the
   * widgets.
   */
  private void initData() {
    data = getIntent().getStringExtra("intent_data");
    printType = getIntent().getIntExtra("intent_print_type", printType);

    // A missing "intent_data" extra makes fromJson return null, and the getters on the next line
    // would then fail.
    final ReceiptPrintMessage receiptPrintMessage = new Gson().fromJson(data, ReceiptPrintMessage.class);
    // The stored config is chosen by the message's color, size and unit flags, so orders with
    // different flags may load different settings.
    receiptPrintConfig = PrintConfigUtil.getReceiptConfig(receiptPrintMessage.getColor_show(), receiptPrintMessage.getSize_show(), receiptPrintMessage.getUnit_show());

    // Passing the config's own lists makes the adapter and the config share state; additions in
    // the add dialog reach both without copying.
    companyAdditionalInfoRecyclerViewAdapter = new CompanyAdditionalInfoRecyclerViewAdapter(receiptPrintConfig.showCustomAdditionInfoList, receiptPrintConfig.checkedCustomAdditionInfoList);
    companyAdditionalRecyclerView2.setLayoutManager(new LinearLayoutManager(this));
    companyAdditionalRecyclerView2.setAdapter(companyAdditionalInfoRecyclerViewAdapter);
    // 设置标题
    switch (receiptPrintMessage.getOrdertype()) {
      case 1: {
        textViewTitle.setText("销售单");
      }
      break;
      case 0: {
        textViewTitle.setText("进货单");
      }
      break;
      default: {
        textViewTitle.setText("小票打印");
      }
      break;
    }
    // 设置小票大小选择
    switch (receiptPrintConfig.size) {
      case 58: {
        spinnerSize.setSelection(0);
      }
      break;
      case 80: {
        spinnerSize.setSelection(1);
      }
      break;
      case 81: {
        spinnerSize.setSelection(2);
      }
      break;
      case 116: {
        spinnerSize.setSelection(3);
      }
      break;
      case 110: {
        spinnerSize.setSelection(4);
      }
      break;
      case 240: {
        spinnerSize.setSelection(5);
      }
      break;
      case 241: {
        spinnerSize.setSelection(6);
      }
      break;
      case 210: {
        spinnerSize.setSelection(7);
      }
      break;
    }
    // 设置打印选项可见性
    showSerialNumber(spinnerSize.getSelectedItemPosition());
    showThermal4Or5(spinnerSize.getSelectedItemPosition());
    showThermalAndNeedleBox(spinnerSize.getSelectedItemPosition());

    // 设置打印份数选择
    spinnerNumber.setSelection(receiptPrintConfig.num - 1);

    editTextPrintTitle.setText(receiptPrintConfig.ticketName);
    editTextPrintOrderTitle.setText(receiptPrintConfig.orderTitleName);
    editTextPrintHeader.setText(receiptPrintConfig.headerString);

    // Removes focus from the text fields after they are filled.
    editTextPrintTitle.clearFocus();
    editTextPrintOrderTitle.clearFocus();
    editTextPrintHeader.clearFocus();

    checkBoxCompanyName.setChecked(receiptPrintConfig.isShowCompanyName);

    checkBoxProductModel.setChecked(receiptPrintConfig.isShowProductModel);
    checkBoxProductName.setChecked(receiptPrintConfig.isShowProductName);
    // Keeps at least one of product model and product name checked. If the config has both off,
    // model is turned on.
    if (!(checkBoxProductModel.isChecked() || checkBoxProductName.isChecked())) {
      checkBoxProductModel.setChecked(true);
    }

    if (!checkBoxTotalDebtAmt.isChecked() && !checkBoxCustomer.isChecked()) {
      checkBoxCustomer.setChecked(true);
    }
    checkBoxProductColor.setChecked(receiptPrintConfig.isShowProductColor);
    checkBoxProductSize.setChecked(receiptPrintConfig.isShowProductSize);
    // The size checkbox label follows the message's origin_specification. "3" shows the origin
    // label, "1" or "2" shows the specification label, and any other value shows the size label.
    // Only the label changes; the stored flag is still isShowProductSize.
    String origin_specification = receiptPrintMessage.getOrigin_specification();
    if (origin_specification.equals("3")) {
      checkBoxProductSize.setText("产地");
    } else {
      if (origin_specification.equals("1") || origin_specification.equals("2")) {
        checkBoxProductSize.setText("商品规格");
      } else {
        checkBoxProductSize.setText("商品尺寸");
      }
    }

    checkBoxProductPrice.setChecked(receiptPrintConfig.isShowProductPrice);
    checkBoxProductType.setChecked(receiptPrintConfig.isShowProductType);
    checkBoxNumber.setChecked(receiptPrintConfig.isShowNumber);
    checkBoxTruePay.setChecked(receiptPrintConfig.isShowTruePay);
    checkBoxDebtAmt.setChecked(receiptPrintConfig.isShowDebtAmt);
    checkBoxTotalDebtAmt.setChecked(receiptPrintConfig.isShowTotalDebtAmt);
    checkBoxSendType.setChecked(receiptPrintConfig.isShowSendType);
    checkBoxDate.setChecked(receiptPrintConfig.isShowDate);
    checkBoxDepot.setChecked(receiptPrintConfig.isShowDepot);
    checkBoxCustomer.setChecked(receiptPrintConfig.isShowCustomer);
    checkBoxCustomerPhone.setChecked(receiptPrintConfig.isShowCustomerPhone);
    checkBoxRealName.setChecked(receiptPrintConfig.isShowRealName);
    checkBoxOrderMaker.setChecked(receiptPrintConfig.isShowOrderMaker);
    checkBoxCustomerAddre.setChecked(receiptPrintConfig.isShowCustomerAddre);
    checkBoxProductRemark.setChecked(receiptPrintConfig.isShowProductRemark);
    checkBoxOtherAmt.setChecked(receiptPrintConfig.isShowOtherAmt);
    checkBoxOrderAmt.setChecked(receiptPrintConfig.isShowOrderAmt);
    checkBoxSettlementAccount.setChecked(receiptPrintConfig.isShowSettlementAccount);
    checkBoxPicker.setChecked(receiptPrintConfig.isShowPicker);
    checkBoxReviewer.setChecked(receiptPrintConfig.isShowReviewer);
    checkBoxDeliveryPerson.setChecked(receiptPrintConfig.isShowDeliveryPerson);
    checkBoxReceiver.setChecked(receiptPrintConfig.isShowReceiver);
    checkBoxTotalAmount.setChecked(receiptPrintConfig.isShowTotalAmount);
    checkBoxPrintBarcode.setChecked(receiptPrintConfig.isShowPrintBarcode);
    checkBoxCustomerIntegral.setChecked(receiptPrintConfig.isShowInteral);
    checkBoxCustomerTotalIntegral.setChecked(receiptPrintConfig.isShowTotalInteral);
    checkBoxRebate.setChecked(receiptPrintConfig.isShowRebate);
    checkBoxDiscount.setChecked(receiptPrintConfig.isShowDiscount);
    checkBoxXiaoji.setChecked(receiptPrintConfig.isShowXiaoji);
    checkBoxDeductionAmt.setChecked(receiptPrintConfig.isShowDeductionAmt);
    checkBoxUnit.setChecked(receiptPrintConfig.isShowUnit);
    checkDefaultPrint.setChecked(receiptPrintConfig.isShowCheckDefaultPrint);
    checkWChatSharePrint.setChecked(receiptPrintConfig.isShowCheckWChatSharePrint);
    checkBoxShowRemark.setChecked(receiptPrintConfig.isShowRemark);
    checkOrderSn.setChecked(receiptPrintConfig.isShowOrderSn);
    checkBoxSerialNumber.setChecked(receiptPrintConfig.isShowSerialNumber);
    checkLogisticsNumber.setChecked(receiptPrintConfig.isShowLogisticsNumber);
    checkBoxPic1.setChecked(receiptPrintConfig.isCheckedErweima1);
    checkBoxPic2.setChecked(receiptPrintConfig.isCheckedErweima2);
    checkBoxPic3.setChecked(receiptPrintConfig.isCheckedErweima3);
    // An empty stored label is replaced by a default label, so configuration() will save that
    // default unless the user edits it.
    if(receiptPrintConfig.ewmname1Str.isEmpty()){
      et_ewmname1.setText("二维码");
    }else{
      et_ewmname1.setText(receiptPrintConfig.ewmname1Str);
    }
    if(receiptPrintConfig.ewmname2Str.isEmpty()){
      et_ewmname2.setText("二维码");
    }else{
      et_ewmname2.setText(receiptPrintConfig.ewmname2Str);
    }
    if(receiptPrintConfig.ewmname3Str.isEmpty()){
      et_ewmname3.setText("二维码");
    }else{
      et_ewmname3.setText(receiptPrintConfig.ewmname3Str);
    }
    // A stored image is shown only if its file still exists. The bitmap is decoded at full size
    // from that path.
    if(new File(receiptPrintConfig.erweimafile1).exists()){
      Bitmap bitmap = BitmapFactory.decodeFile(receiptPrintConfig.erweimafile1);
      iv_pic1.setImageBitmap(bitmap);
    }
    if(new File(receiptPrintConfig.erweimafile2).exists()){
      Bitmap bitmap = BitmapFactory.decodeFile(receiptPrintConfig.erweimafile2);
      iv_pic2.setImageBitmap(bitmap);
    }
    if(new File(receiptPrintConfig.erweimafile3).exists()){
      Bitmap bitmap = BitmapFactory.decodeFile(receiptPrintConfig.erweimafile3);
      iv_pic3.setImageBitmap(bitmap);
    }
  }

  /**
   * The serial-number option appears only for the paper size at position 1 (size 80). It is hidden
   * for every other position.
   */
  private void showSerialNumber(int position) {
    switch (position) {
      case 1: {
        checkBoxSerialNumber.setVisibility(View.VISIBLE);
      }
      break;
      default: {
        checkBoxSerialNumber.setVisibility(View.GONE);
      }
    }
  }
  /**
   * The third image slot and its label appear only for positions 3 and 4 (sizes 116 and 110).
   * Hiding them does not clear isCheckedErweima3.
   */
  private void showThermal4Or5(int position){
    if(position>=3 && position<=4){
      checkBoxPic3.setVisibility(View.VISIBLE);
      ll_ewm3.setVisibility(View.VISIBLE);
      et_ewmname3.setVisibility(View.VISIBLE);
      iv_pic3.setVisibility(View.VISIBLE);
    }else{
      checkBoxPic3.setVisibility(View.GONE);
      ll_ewm3.setVisibility(View.GONE);
      et_ewmname3.setVisibility(View.GONE);
      iv_pic3.setVisibility(View.GONE);
    }
  }
  /**
   * Positions 2 and 4 show send type and total amount and hide the picker, reviewer, delivery,
   * receiver, order-maker and barcode options. Every other position does the reverse. Hidden boxes
   * keep their checked state, and configuration() still saves them.
   */
  private void showThermalAndNeedleBox(int position) {
    switch (position) {
      case 2: {
        checkBoxSendType.setVisibility(View.VISIBLE);
        checkBoxTotalAmount.setVisibility(View.VISIBLE);

        checkBoxPicker.setVisibility(View.GONE);
        checkBoxReviewer.setVisibility(View.GONE);
        checkBoxDeliveryPerson.setVisibility(View.GONE);
        checkBoxReceiver.setVisibility(View.GONE);
        checkBoxOrderMaker.setVisibility(View.GONE);
        checkBoxPrintBarcode.setVisibility(View.GONE);
      }
      break;
      case 4: {
        checkBoxSendType.setVisibility(View.VISIBLE);
        checkBoxTotalAmount.setVisibility(View.VISIBLE);

        checkBoxPicker.setVisibility(View.GONE);
        checkBoxReviewer.setVisibility(View.GONE);
        checkBoxDeliveryPerson.setVisibility(View.GONE);
        checkBoxReceiver.setVisibility(View.GONE);
        checkBoxOrderMaker.setVisibility(View.GONE);
        checkBoxPrintBarcode.setVisibility(View.GONE);
      }
      break;
      default: {
        checkBoxSendType.setVisibility(View.GONE);
        checkBoxTotalAmount.setVisibility(View.GONE);

        checkBoxPicker.setVisibility(View.VISIBLE);
        checkBoxReviewer.setVisibility(View.VISIBLE);
        checkBoxDeliveryPerson.setVisibility(View.VISIBLE);
        checkBoxReceiver.setVisibility(View.VISIBLE);
        checkBoxOrderMaker.setVisibility(View.VISIBLE);
        checkBoxPrintBarcode.setVisibility(View.VISIBLE);
      }
    }

    // Positions 5 to 7 (sizes 240, 241 and 210) hide default-print, share-print and company name,
    // and force share-print off. Positions 0 to 4 show them again and reset share-print from the
    // config's stored value, not from what the user last ticked.
    if (position > 4) {
      checkBoxProductRemark.setVisibility(View.VISIBLE);
      checkDefaultPrint.setVisibility(View.GONE);
      checkWChatSharePrint.setVisibility(View.GONE);
      checkWChatSharePrint.setChecked(false);
      checkBoxCompanyName.setVisibility(View.GONE);
    } else {
      checkBoxProductRemark.setVisibility(View.VISIBLE);
      checkDefaultPrint.setVisibility(View.VISIBLE);
      checkWChatSharePrint.setVisibility(View.VISIBLE);
      checkWChatSharePrint.setChecked(receiptPrintConfig.isShowCheckWChatSharePrint);
      checkBoxCompanyName.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Attaches every listener. It runs after initData, so the initial setChecked and setSelection
   * calls it follows were made without these handlers.
   */
  private void monitor() {
    buttonBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        PrintReceiptMessageSetActivity.this.finish();
      }
    });
    // Preview first folds the widget state into the config, then passes both the config and the
    // original order JSON to the preview screen. ToolUtils.isFastDoubleClick drops rapid repeat
    // taps.
    textViewPreview.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (ToolUtils.isFastDoubleClick()) {
          return;
        }
        configuration();
        Intent intent = new Intent(PrintReceiptMessageSetActivity.this, ReceiptPreviewPrintActivity.class);
        intent.putExtra("intent_config", receiptPrintConfig);
        intent.putExtra("intent_data", data);
        startActivity(intent);
      }
    });
    // Maps the selected position to a size code, mirroring initData. For example, position 3
    // stores 116. It then refreshes option visibility, so switching sizes immediately shows or
    // hides the dependent checkboxes.
    spinnerSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
          case 0: {
            receiptPrintConfig.size = 58;
          }
          break;
          case 1: {
            receiptPrintConfig.size = 80;
          }
          break;
          case 2: {
            receiptPrintConfig.size = 81;
          }
          break;
          case 3: {
            receiptPrintConfig.size = 116;
          }
          break;
          case 4: {
            receiptPrintConfig.size = 110;
          }
          break;
          case 5: {
            receiptPrintConfig.size = 240;
          }
          break;
          case 6: {
            receiptPrintConfig.size = 241;
          }
          break;
          case 7: {
            receiptPrintConfig.size = 210;
          }
          break;
        }

        // 设置打印选项可见性
        showSerialNumber(position);
        showThermal4Or5(position);
        showThermalAndNeedleBox(position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });
    // Copy count is position + 1. For example, position 2 stores 3.
    spinnerNumber.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        receiptPrintConfig.num = position + 1;
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });
    // The image-slot checkboxes update the config at once, so an image picked later can set both
    // the flag and the box without going through configuration().
    checkBoxPic1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          receiptPrintConfig.isCheckedErweima1 = true;
        } else {
          receiptPrintConfig.isCheckedErweima1 = false;
        }
      }
    });
    checkBoxPic2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          receiptPrintConfig.isCheckedErweima2 = true;
        } else {
          receiptPrintConfig.isCheckedErweima2 = false;
        }
      }
    });
    checkBoxPic3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          receiptPrintConfig.isCheckedErweima3 = true;
        } else {
          receiptPrintConfig.isCheckedErweima3 = false;
        }
      }
    });
    // Product name and product model cannot both be unchecked. Unchecking name while model is off
    // re-checks name and shows a toast; the re-check fires this listener again with isChecked
    // true, which does nothing.
    checkBoxProductName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked && !checkBoxProductModel.isChecked()) {
          checkBoxProductName.setChecked(true);
          Toast.makeText(PrintReceiptMessageSetActivity.this, "商品货号和商品名称不能同时取消", Toast.LENGTH_SHORT).show();
        }
      }
    });
    checkBoxProductModel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked && !checkBoxProductName.isChecked()) {
          checkBoxProductModel.setChecked(true);
          Toast.makeText(PrintReceiptMessageSetActivity.this, "商品货号和商品名称不能同时取消", Toast.LENGTH_SHORT).show();
        }
      }
    });
    // Total debt can only be enabled while the customer box is checked. Otherwise the box is
    // unchecked again and a hint is shown.
    checkBoxTotalDebtAmt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          if (!checkBoxCustomer.isChecked()) {
            checkBoxTotalDebtAmt.setChecked(false);
            Toast.makeText(PrintReceiptMessageSetActivity.this, "勾选客户/供应商后有效", Toast.LENGTH_SHORT).show();
          }
        }
      }
    });
    // Unchecking the customer box also unchecks total debt, which preserves the rule enforced by
    // the listener above.
    checkBoxCustomer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) {
          if (checkBoxTotalDebtAmt.isChecked()) {
            checkBoxTotalDebtAmt.setChecked(false);
            Toast.makeText(PrintReceiptMessageSetActivity.this, "总欠款不打印", Toast.LENGTH_SHORT).show();
          }
        }
      }
    });
    // Save copies widgets into the config, persists it through PrintConfigUtil, and closes the
    // screen. Without configuration() most checkbox edits would be lost.
    textViewSave.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (ToolUtils.isFastDoubleClick()) {
          return;
        }
        configuration();
        PrintConfigUtil.saveReceiptConfig(receiptPrintConfig);
        finish();
      }
    });
    // Opens a dialog asking for a key and a value, then adds a custom information line to the
    // shown list.
    imageAddButton2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        final View view = LayoutInflater.from(PrintReceiptMessageSetActivity.this).inflate(R.layout.layout_company_additional_info, null);
        new AlertDialog.Builder(PrintReceiptMessageSetActivity.this)
            .setTitle("请输入信息")
            .setView(view)
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                final EditText editTextKey = view.findViewById(R.id.editTextKey);
                final EditText editTextValue = view.findViewById(R.id.editTextValue);

                final String key = editTextKey.getText().toString();
                final String value = editTextValue.getText().toString();

                // Both fields are required. Returning here skips the add, but the builder's
                // positive button still dismisses the dialog.
                if (key.equals("") || value.equals("")) {
                  Toast.makeText(PrintReceiptMessageSetActivity.this, "数据不能为空！", Toast.LENGTH_LONG).show();
                  return;
                }

                // Entries are stored as one string. For example, key "Tel" and value "123" become
                // "Tel:123", so keys that contain ':' cannot be told apart later.
                String string = key + ':' + value;

                // Exact duplicates of an existing line are rejected. The same key with a different
                // value is allowed.
                if (receiptPrintConfig.showCustomAdditionInfoList.contains(string)) {
                  Toast.makeText(PrintReceiptMessageSetActivity.this, "数据重复！", Toast.LENGTH_LONG).show();
                  return;
                }

                receiptPrintConfig.showCustomAdditionInfoList.add(string);
                companyAdditionalInfoRecyclerViewAdapter.notifyDataSetChanged();
                dialog.dismiss();
              }
            })
            .setNegativeButton("取消", null)
            .show();
      }
    });

    // Tracks which custom lines are ticked, with at most 3 allowed.
    companyAdditionalInfoRecyclerViewAdapter.setOnCheckedChangeListener(new CompanyAdditionalInfoRecyclerViewAdapter.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked, String text) {
        // When 3 are already ticked, a fourth is refused and its box is reset. That reset calls
        // this listener again with isChecked false, and since the text was never added, nothing is
        // removed.
        if (isChecked && receiptPrintConfig.checkedCustomAdditionInfoList.size() >= 3) {
          Toast.makeText(PrintReceiptMessageSetActivity.this, "数量超出限制！", Toast.LENGTH_LONG).show();
          buttonView.setChecked(false);
          return;
        }
        if (isChecked) {
          if (!receiptPrintConfig.checkedCustomAdditionInfoList.contains(text)) {
            receiptPrintConfig.checkedCustomAdditionInfoList.add(text);
          }
        } else {
          if (receiptPrintConfig.checkedCustomAdditionInfoList.contains(text)) {
            receiptPrintConfig.checkedCustomAdditionInfoList.remove(text);
          }
        }
      }
    });
    // Each image button opens the system picker with its slot's request code plus 100. For
    // example, slot 1 uses 391, so onActivityResult sends it to cropping instead of the
    // direct-copy branch.
    iv_pic1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent=new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent,REQUEST_1 + 100);
      }
    });
    iv_pic2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent=new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent,REQUEST_2 + 100);
      }
    });
    iv_pic3.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent=new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent,REQUEST_3 + 100);
      }
    });
  }
  /**
   * Base request codes for the three image slots. onActivityResult handles both these values and
   * the same values plus 100.
   */
  private static final int REQUEST_1 = 291;
  private static final int REQUEST_2 = 292;
  private static final int REQUEST_3 = 293;

  /**
   * Only RESULT_OK and UCrop.RESULT_ERROR are handled. A cancelled pick or crop changes nothing.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      // Base codes copy the chosen image straight into the slot's fixed file, with no crop step.
      if (requestCode == REQUEST_1) {
        Uri uri=data.getData();
        LogUtil.e(TAG, "onActivityResult: " + uri.getScheme());
        // Each slot has a fixed file under getFilesDir(), so a new image overwrites the previous
        // one for that slot.
        String storePath=this.getApplicationContext().getFilesDir().getAbsolutePath()+"/erweima1pic";
        copyFile(GetImgPath.getRealFilePath(this.getApplicationContext(), data.getData()),storePath);
        File file = new File(storePath);
        if(file.exists()){
          receiptPrintConfig.erweimafile1=storePath;
          Bitmap bitmap = BitmapFactory.decodeFile(storePath);
          iv_pic1.setImageBitmap(bitmap);
          receiptPrintConfig.isCheckedErweima1=true;
          checkBoxPic1.setChecked(true);
        }
      } else if (requestCode == REQUEST_2) {
        Uri uri=data.getData();
        String storePath=this.getApplicationContext().getFilesDir().getAbsolutePath()+"/erweima2pic";
        copyFile(GetImgPath.getRealFilePath(this.getApplicationContext(), data.getData()),storePath);
        File file = new File(storePath);
        if(file.exists()){
          receiptPrintConfig.erweimafile2=storePath;
          Bitmap bitmap = BitmapFactory.decodeFile(storePath);
          iv_pic2.setImageBitmap(bitmap);
          receiptPrintConfig.isCheckedErweima2=true;
          checkBoxPic2.setChecked(true);
        }

      }else if(requestCode == REQUEST_3){
        Uri uri=data.getData();
        String storePath=this.getApplicationContext().getFilesDir().getAbsolutePath()+"/erweima3pic";
        copyFile(GetImgPath.getRealFilePath(this.getApplicationContext(), data.getData()),storePath);
        File file = new File(storePath);
        if(file.exists()){
          receiptPrintConfig.erweimafile3=storePath;
          Bitmap bitmap = BitmapFactory.decodeFile(storePath);
          iv_pic3.setImageBitmap(bitmap);
          receiptPrintConfig.isCheckedErweima3=true;
          checkBoxPic3.setChecked(true);
        }

      }else if(requestCode == REQUEST_1 + 100){
        // Picker results remember the slot in pic_type and send the image to the cropper. All
        // three slots crop into the same temporary "erweimapic" file.
        pic_type = 1;
        Uri uri = data.getData();
        String picfilepath=this.getApplicationContext().getFilesDir().getAbsolutePath()+"/erweimapic";
        cropPhoto(uri, Uri.fromFile(new File(picfilepath)));
      }else if(requestCode == REQUEST_2 + 100){
        pic_type = 2;
        Uri uri = data.getData();
        String picfilepath=this.getApplicationContext().getFilesDir().getAbsolutePath()+"/erweimapic";
        cropPhoto(uri, Uri.fromFile(new File(picfilepath)));
      }else if(requestCode == REQUEST_3 + 100){
        pic_type = 3;
        Uri uri = data.getData();
        String picfilepath=this.getApplicationContext().getFilesDir().getAbsolutePath()+"/erweimapic";
        cropPhoto(uri, Uri.fromFile(new File(picfilepath)));
      } else if (requestCode == UCrop.REQUEST_CROP){
        // pic_type tells which slot the cropped file belongs to. A null value, such as a crop
        // result with no pending pick, is ignored.
        if(pic_type!=null){
          // The cropped image is copied from UCrop's output into the slot's fixed file. Any
          // pic_type other than 1 or 2 is treated as slot 3.
          final Uri resultUri = UCrop.getOutput(data);
          LogUtil.e(TAG, "onActivityResult: 69 ---- uri:" + resultUri.getPath());
          String paths=this.getApplicationContext().getFilesDir().getAbsolutePath();
          String picfilepath = "";
          if(pic_type==1){
            picfilepath=paths+"/erweima1pic";
          }else if(pic_type==2){
            picfilepath=paths+"/erweima2pic";
          }else{
            picfilepath=paths+"/erweima3pic";
          }
          copyFile(GetImgPath.getRealFilePath(this.getApplicationContext(), resultUri),picfilepath);
          File file = new File(picfilepath);
          // The slot is updated only if the copy produced a file. It then stores the path, shows
          // the bitmap, and ticks the slot.
          if(file.exists()){
            if(pic_type==1){
              receiptPrintConfig.erweimafile1=picfilepath;
              Bitmap bitmap = BitmapFactory.decodeFile(picfilepath);
              iv_pic1.setImageBitmap(bitmap);
              receiptPrintConfig.isCheckedErweima1=true;
              checkBoxPic1.setChecked(true);
            }else if(pic_type==2){
              receiptPrintConfig.erweimafile2=picfilepath;
              Bitmap bitmap = BitmapFactory.decodeFile(picfilepath);
              iv_pic2.setImageBitmap(bitmap);
              receiptPrintConfig.isCheckedErweima2=true;
              checkBoxPic2.setChecked(true);
            }else{
              receiptPrintConfig.erweimafile3=picfilepath;
              Bitmap bitmap = BitmapFactory.decodeFile(picfilepath);
              iv_pic3.setImageBitmap(bitmap);
              receiptPrintConfig.isCheckedErweima3=true;
              checkBoxPic3.setChecked(true);
            }
          }
          // Clears the pending slot so a later crop result cannot be applied to it again.
          pic_type=null;
        }
      }
    } else if (resultCode == UCrop.RESULT_ERROR) {
      // A crop error clears the pending slot and logs the error reported by UCrop.
      pic_type=null;
      final Throwable cropError = UCrop.getError(data);
      LogUtil.e(TAG, "onActivityResult: ", cropError);
    }
  }
  /**
   * Starts UCrop with a square 1:1 frame and output capped at 480×480. Its result comes back to
   * onActivityResult under UCrop.REQUEST_CROP.
   */
  private void cropPhoto(Uri sourceUri, Uri destinationUri) {

    UCrop.of(sourceUri, destinationUri)
            .withAspectRatio(1f, 1f)
            .withMaxResultSize(480, 480)
            .start(this);
  }
  /**
   * Returns the DATA column of the first row the content resolver returns for the uri and
   * selection. It returns null when there is no cursor or no row, and closes the cursor.
   */
  private String getImagePath(Uri uri, String selection) {
    String path = null;
    Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
      }
      cursor.close();
    }
    return path;
  }
  /**
   * Loads the DATA column through CursorLoader.loadInBackground on the calling thread.
   * getColumnIndexOrThrow throws if the column is missing.
   */
  private String getImagePath(Uri uri) {
    String[] proj = { MediaStore.Images.Media.DATA };
    CursorLoader loader = new CursorLoader(this, uri, proj, null, null, null);
    Cursor cursor = loader.loadInBackground();
    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
    cursor.moveToFirst();
    String result = cursor.getString(column_index);
    return result;
  }
  /**
   * Copies oldPath to newPath in 1024-byte chunks and prints the running byte total. If the source
   * does not exist, nothing is written. A null oldPath makes new File throw inside the try, so the
   * error is caught and printed rather than rethrown.
   */
  public void copyFile(String oldPath, String newPath) {
    try {
      int bytesum = 0;
      int byteread = 0;
      File oldfile = new File(oldPath);
      if (oldfile.exists()) { //文件存在时
        InputStream inStream = new FileInputStream(oldPath); //读入原文件
        FileOutputStream fs = new FileOutputStream(newPath);
        byte[] buffer = new byte[1024];
        while ( (byteread = inStream.read(buffer)) != -1) {
          bytesum += byteread; //字节数 文件大小
          System.out.println(bytesum);
          fs.write(buffer, 0, byteread);
        }
        inStream.close();
        fs.close();
      }
    }
    catch (Exception e) {
      System.out.println("复制单个文件操作出错");
      e.printStackTrace();
    }
  }
  /**
   * Writes every text field and checkbox into receiptPrintConfig. Spinner size and copy count are
   * already there from their listeners. Both preview and save call this first, because most
   * checkboxes have no listener that updates the config.
   */
  private void configuration() {
    receiptPrintConfig.ticketName = editTextPrintTitle.getText().toString();
    receiptPrintConfig.orderTitleName = editTextPrintOrderTitle.getText().toString();
    receiptPrintConfig.headerString = editTextPrintHeader.getText().toString();
    receiptPrintConfig.isShowCompanyName = checkBoxCompanyName.isChecked();
    receiptPrintConfig.isShowProductName = checkBoxProductName.isChecked();
    receiptPrintConfig.isShowProductModel = checkBoxProductModel.isChecked();
    receiptPrintConfig.isShowProductColor = checkBoxProductColor.isChecked();
    receiptPrintConfig.isShowProductSize = checkBoxProductSize.isChecked();
    receiptPrintConfig.isShowProductPrice = checkBoxProductPrice.isChecked();
    receiptPrintConfig.isShowProductType = checkBoxProductType.isChecked();
    receiptPrintConfig.isShowNumber = checkBoxNumber.isChecked();
    receiptPrintConfig.isShowTruePay = checkBoxTruePay.isChecked();
    receiptPrintConfig.isShowDebtAmt = checkBoxDebtAmt.isChecked();
    receiptPrintConfig.isShowTotalDebtAmt = checkBoxTotalDebtAmt.isChecked();
    receiptPrintConfig.isShowTotalDebtAmt = checkBoxTotalDebtAmt.isChecked();
    receiptPrintConfig.isShowSendType = checkBoxSendType.isChecked();
    receiptPrintConfig.isShowDate = checkBoxDate.isChecked();
    receiptPrintConfig.isShowDepot = checkBoxDepot.isChecked();
    receiptPrintConfig.isShowCustomer = checkBoxCustomer.isChecked();
    receiptPrintConfig.isShowCustomerPhone = checkBoxCustomerPhone.isChecked();
    receiptPrintConfig.isShowRealName = checkBoxRealName.isChecked();
    receiptPrintConfig.isShowOrderMaker = checkBoxOrderMaker.isChecked();
    receiptPrintConfig.isShowCustomerAddre = checkBoxCustomerAddre.isChecked();
    receiptPrintConfig.isShowProductRemark = checkBoxProductRemark.isChecked();
    receiptPrintConfig.isShowOtherAmt = checkBoxOtherAmt.isChecked();
    receiptPrintConfig.isShowOrderAmt = checkBoxOrderAmt.isChecked();
    receiptPrintConfig.isShowSettlementAccount = checkBoxSettlementAccount.isChecked();
    receiptPrintConfig.isShowPicker = checkBoxPicker.isChecked();
    receiptPrintConfig.isShowReviewer = checkBoxReviewer.isChecked();
    receiptPrintConfig.isShowDeliveryPerson = checkBoxDeliveryPerson.isChecked();
    receiptPrintConfig.isShowReceiver = checkBoxReceiver.isChecked();
    receiptPrintConfig.isShowCheckDefaultPrint = checkDefaultPrint.isChecked();
    receiptPrintConfig.isShowCheckWChatSharePrint = checkWChatSharePrint.isChecked();
    receiptPrintConfig.isShowRemark = checkBoxShowRemark.isChecked();
    receiptPrintConfig.isShowTotalAmount = checkBoxTotalAmount.isChecked();
    receiptPrintConfig.isShowPrintBarcode = checkBoxPrintBarcode.isChecked();
    receiptPrintConfig.isShowOrderSn = checkOrderSn.isChecked();
    receiptPrintConfig.isShowSerialNumber = checkBoxSerialNumber.isChecked();
    receiptPrintConfig.isShowLogisticsNumber = checkLogisticsNumber.isChecked();
    receiptPrintConfig.isShowInteral = checkBoxCustomerIntegral.isChecked();
    receiptPrintConfig.isShowTotalInteral = checkBoxCustomerTotalIntegral.isChecked();
    receiptPrintConfig.isShowUnit = checkBoxUnit.isChecked();
    receiptPrintConfig.isShowRebate = checkBoxRebate.isChecked();
    receiptPrintConfig.isShowDiscount = checkBoxDiscount.isChecked();
    receiptPrintConfig.isShowXiaoji = checkBoxXiaoji.isChecked();
    receiptPrintConfig.isShowDeductionAmt = checkBoxDeductionAmt.isChecked();
    receiptPrintConfig.isCheckedErweima1=checkBoxPic1.isChecked();
    receiptPrintConfig.isCheckedErweima2 = checkBoxPic2.isChecked();
    receiptPrintConfig.isCheckedErweima3 = checkBoxPic3.isChecked();
    receiptPrintConfig.ewmname1Str = et_ewmname1.getText().toString();
    receiptPrintConfig.ewmname2Str = et_ewmname2.getText().toString();
    receiptPrintConfig.ewmname3Str = et_ewmname3.getText().toString();
  }
}
