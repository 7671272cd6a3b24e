/*
 * Camera barcode scanning screen that either returns the first stable barcode straight to the host
 * activity or, when JSON mode is on, looks each barcode up on the server and collects the products
 * in a list, then returns them all as JSON. onCreate reads the arguments and builds a camera
 * scanner, and onActivityCreated binds the views and the adapter. The surface callback opens the
 * camera, openCameraSuccess attaches a ZBar decoder, and decodeComplete filters the results before
 * handing them to decodingResultProcessing. That method runs an RxJava pipeline that queries off
 * the main thread and feeds addData on the main thread. The products list is shared by addData,
 * checkSnExist, the adapter and convertProductToResult, while isDecoding keeps one lookup in
 * flight at a time.
 */
package com.welrirel.zhijianjxc.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.simonlee.xcodescanner.core.CameraScanner;
import cn.simonlee.xcodescanner.core.GraphicDecoder;
import cn.simonlee.xcodescanner.core.NewCameraScanner;
import cn.simonlee.xcodescanner.core.OldCameraScanner;
import cn.simonlee.xcodescanner.core.ZBarDecoder;
import cn.simonlee.xcodescanner.view.AdjustTextureView;
import cn.simonlee.xcodescanner.view.ScannerFrameView;

import com.google.gson.Gson;
import com.welrirel.zhijianjxc.R;
import com.welrirel.zhijianjxc.adapter.ProductRecyclerViewAdapter;
import com.welrirel.zhijianjxc.bean.HFEXception;
import com.welrirel.zhijianjxc.bean.Product;
import com.welrirel.zhijianjxc.bean.ScanResult;
import com.welrirel.zhijianjxc.bean.response.ProductResponse;
import com.welrirel.zhijianjxc.config.APP;
import com.welrirel.zhijianjxc.httpService.IUtil;
import com.welrirel.zhijianjxc.ui.activity.BarcodeScanActivity;
import com.welrirel.zhijianjxc.util.CommonConst;
import com.welrirel.zhijianjxc.util.JxcStringUtils;
import com.welrirel.zhijianjxc.util.LogUtil;
import com.welrirel.zhijianjxc.util.SoundUtils;
import com.welrirel.zhijianjxc.util.ToastUtil;
import com.welrirel.zhijianjxc.util.mystery0Tools.DensityTools;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

/**
 * 相机扫码界面
 * 使用CameraScanner和GraphicDecoder提供的API与监听，实现扫码与其它功能
 */
public class CameraScanFragment extends Fragment implements CameraScanner.CameraListener, TextureView.SurfaceTextureListener, View.OnClickListener, GraphicDecoder.DecodeListener, ActivityCompat.OnRequestPermissionsResultCallback {

    private static final int REQUEST_SCAN_PERMISSIONS = 912;
    /**
     * Both screen sizes are read once, when the class is loaded, from the application context.
     */
    private static final int SRC_FRAME_WIDTH = DensityTools.INSTANCE.getScreenWidth(APP.getContext()); //屏幕宽度
    private static final int SRC_FRAME_HEIGHT = DensityTools.INSTANCE.getScreenHeight(APP.getContext());  // 屏幕高度
    private AdjustTextureView textureView;      //预览视图

    private CameraScanner cameraScanner;        //相机扫描器
    protected GraphicDecoder mGraphicDecoder;   //图像解码器
    /**
     * When false, the first accepted barcode ends the activity with plain extras; when true, each
     * barcode is looked up and added to the products list until the confirm button is pressed.
     */
    boolean needToJson = false;
    private String customer_id;
    private String color_id;
    private String size_id;
    /**
     * onCreate overwrites this default with Bundle.getString, which yields null when the key is
     * absent, so code reading it must allow for null.
     */
    private String depot_id = "";
    private String depot_name = "";
    private String ecp_cookie;
    /**
     * Sent to the lookup and stamped on each fetched product; convertProductToResult uses the
     * purchase price when the product's ordertype is 0 and the sale price otherwise.
     */
    private int ordertype = 0;
    /**
     * An empty value keeps the relative lookup path; any other value is prefixed to the path in
     * decodingResultProcessing.
     */
    private String h5host = "";
    /**
     * Shows or hides the total amount view; onCreate replaces this default with getBoolean, which
     * yields false when the key is absent.
     */
    private boolean is_manager = true;

    /**
     * Any value above 0 turns on serial-number handling in addData, convertProductToResult and the
     * duplicate check before a lookup.
     */
    private Integer sn_setting = 0;
    /**
     * A value of 1 forces the shared CommonConst.ordertype_type to 0 before each lookup; the value
     * itself is also sent to the server.
     */
    private Integer tracking_type = 0;
    /**
     * Set to true in the outer observer's onSubscribe and reset to false when a lookup ends; while
     * true, decodingResultProcessing drops new results. Worker threads write it, and the decoder
     * callback reads it.
     */
    private boolean isDecoding = false;//正在加载商品中的锁

    /**
     * Mirrors the flash button state so that onDestroyView can turn off a flash that is still lit.
     */
    private boolean isFlashOn = false;


    //标题、返回、切换手动输入、仓库名称及闪光灯按钮
    private TextView textViewTitle, textViewBack, textViewScanner, depot_name_text, flash_button;
    private ScannerFrameView scannerframe;  //扫码框视图
    private ImageView capture_scan_line;      //扫码框的扫描线
    private Animation animation;            //扫码框扫描线的移动动画
    private Button confirm_button;
    private TextView camera_textViewTotalMoney;//合计金额
    private TextView camera_textViewTotalNumber;//合计数量
    private BarcodeScanActivity activity;
    private RecyclerView product_recycler_view;
    /**
     * While false, decodingResultProcessing drops every result; nothing in this class changes it.
     */
    public boolean isPreview = true;

    private ProductRecyclerViewAdapter adapter;
    /**
     * The same list object is passed to the adapter, so each change here is followed by
     * notifyDataSetChanged and a totals refresh.
     */
    private ArrayList<Product> products = new ArrayList<>();

    /**
     * The bundle supplies the keys read in onCreate, such as customer_id, needToJson, depot_id and
     * sn_setting.
     */
    public static CameraScanFragment newInstance(Bundle bundle) {
        CameraScanFragment fragment = new CameraScanFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Kept across view recreation so onCreateView inflates the layout only once; findViewById
     * looks up every view through it.
     */
    private View rootView;

    public CameraScanFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments nothing below runs, so cameraScanner stays null.
        if (arguments == null) return;
        customer_id = arguments.getString("customer_id");
        color_id = arguments.getString("color_id");
        size_id = arguments.getString("size_id");
        needToJson = arguments.getBoolean("needToJson");//默认false
        depot_id = arguments.getString("depot_id");
        depot_name = arguments.getString("depot_name");
        ordertype = arguments.getInt("ordertype");//默认0
        ecp_cookie = arguments.getString("ecp_cookie");
        h5host = arguments.getString("h5host");
        is_manager = arguments.getBoolean("is_manager");
        sn_setting = arguments.getInt("sn_setting");
        tracking_type = arguments.getInt("tracking_type");
        //设备是PDA则设备调用本地扫码程序
        if (CommonConst.isPDA) return;
        // API 21 and lower get OldCameraScanner, and newer versions get NewCameraScanner; both
        // take this fragment and report back through the CameraListener set on the next line.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            cameraScanner = new OldCameraScanner(this);
        } else {
            cameraScanner = new NewCameraScanner(this);
        }

        cameraScanner.setCameraListener(this);

        // The runtime check only applies on API 23 and up. When the camera is not yet granted, an
        // explanation dialog is shown first, and storage is requested together with the camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED)) {
                String[] required = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

                String[] names = new String[]{"相机权限", "存储写入权限"};
                requestCameraPermission(required, names);
            }
        }
    }

    /**
     * Joins the readable names with "、" into the dialog message. Only the positive button actually
     * requests permissions.
     */
    private void requestCameraPermission(String[] required, String[] names) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("权限申请");
        builder.setMessage("需要获取" + String.join("、", names) + "进行扫码操作，请授权。");
        builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Request code 1 is the value matched in onRequestPermissionsResult, which then
                // calls restart.
                ActivityCompat.requestPermissions(getActivity(), required, 1);
            }
        });
        // Cancel only dismisses the dialog, and no permission request is made.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 1 is handled. restart runs whether or not the permission was granted, and it
        // only opens the camera if the preview surface already exists.
        switch (requestCode) {
            case 1://摄像头权限
                restart();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the cached view when the fragment's view is recreated instead of inflating it
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_camera_scan, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //绑定布局视图，方便其它操作
        activity = (BarcodeScanActivity) getActivity();
        // findViewById must run before init, because init fills the depot label and hands the
        // recycler and total views to the adapter.
        findViewById();
        init();
        // On a PDA the title is replaced with a hint text, because the camera is not used there.
        if (CommonConst.isPDA) {
            textViewTitle.setText(R.string.pda_info_cam);
        }
        textViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        textViewScanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到手动输入
                activity.setItem(1);
            }
        });
        // Confirm returns whatever has been collected so far; an empty list is sent as an empty
        // JSON array.
        confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishScanBarcodeWithJSON();
            }
        });

    }

    /**
     * 绑定布局视图，方便其它操作
     */
    private void findViewById() {
        textureView = rootView.findViewById(R.id.textureView);
        //设置预览监听事件
        textureView.setSurfaceTextureListener(this);
        textViewTitle = rootView.findViewById(R.id.textViewTitle);
        //设置扫描框
        scannerframe = rootView.findViewById(R.id.scannerframe);
        textViewBack = rootView.findViewById(R.id.textViewBack);
        textViewScanner = rootView.findViewById(R.id.textViewScanner);
        depot_name_text = rootView.findViewById(R.id.depot_name_text);
        flash_button = rootView.findViewById(R.id.btn_flash);
        // The flash button is handled by this fragment's onClick switch.
        flash_button.setOnClickListener(this);
        product_recycler_view = rootView.findViewById(R.id.product_recycler_view);
        confirm_button = rootView.findViewById(R.id.confirm_button);

        camera_textViewTotalMoney = rootView.findViewById(R.id.camera_textViewTotalMoney);
        // Non-managers see "---" appended to the money label. The amount view is INVISIBLE rather
        // than GONE, so the layout keeps its space.
        if (is_manager) {
            camera_textViewTotalMoney.setVisibility(View.VISIBLE);
        } else {
            TextView camera_textViewTotalMoneyTxt = rootView.findViewById(R.id.camera_textViewTotalMoneyTxt);
            camera_textViewTotalMoneyTxt.setText(camera_textViewTotalMoneyTxt.getText() + "---");
            camera_textViewTotalMoney.setVisibility(View.INVISIBLE);
        }


        camera_textViewTotalNumber = rootView.findViewById(R.id.camera_textViewTotalNumber);

    }

    private void init() {
        // depot_name may be null when the argument was absent, and then the label keeps its layout
        // text.
        if (depot_name != null) {
            depot_name_text.setText(getString(R.string.depot_text, depot_name));
        }

        product_recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets the two total views so that calculateAndRefreshTotalTxt can rewrite
        // them after each list change.
        adapter = new ProductRecyclerViewAdapter(activity, products, camera_textViewTotalMoney, camera_textViewTotalNumber);
        product_recycler_view.setAdapter(adapter);

    }

    /**
     * 通过Intent回传扫码结果
     *
     * @param barcode 条码数据
     */
    private void finishScanBarcode(String barcode) {
        // Used only when needToJson is false. The color_id and size_id received in the arguments
        // are echoed back along with the barcode, and the activity finishes at once.
        Intent intent = new Intent();
        intent.putExtra("barcode", barcode);
        intent.putExtra("color_id", color_id);
        intent.putExtra("size_id", size_id);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * 通过Intent回传扫码结果
     */
    private void finishScanBarcodeWithJSON() {
        // Converts the whole products list and puts it under "json_result" before finishing with
        // RESULT_OK.
        Intent intent = new Intent();
        Gson gson = new Gson();
        intent.putExtra("json_result", gson.toJson(convertProductToResult(products)));
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Adds or merges a product and returns an error message, or null on success. A row is merged
     * when id, color_id and size_id all match; otherwise the product is appended. Either way, the
     * adapter and totals are refreshed and the list scrolls to the affected row.
     */
    public String addData(Product data) {

        //判断是否商品已经存在
        for (int i = 0; i < products.size(); i++) {
            Product product = products.get(i);

            //判断需要合并的商品
            if (product.getId().equals(data.getId()) && product.getColor_id().equals(data.getColor_id()) && product.getSize_id().equals(data.getSize_id())) {
                //合并
                if (Integer.valueOf(CommonConst.df.format(product.getAmount())) + Integer.valueOf(CommonConst.df.format(data.getAmount())) > ProductRecyclerViewAdapter.MAX_PRODUCT_NUM) {
                    return "单品数量达到上限";
                }

                //判断这个是否序列号的商品
                if (sn_setting > 0) {

                    //序列号不为空
                    if (data.getProductSn() != null && !data.getProductSn().isEmpty()) {
                        //合并
                        if (product.getProductSnList() != null) {
                            product.getProductSnList().add(data.getProductSn());
                            product.getStockStatusList().add(data.getStockStatus());
                        } else {
                            List<String> productSnList = new ArrayList<>();
                            productSnList.add(data.getProductSn());
                            product.setProductSnList(productSnList);
                            List<Integer> stockStatusList = new ArrayList<>();
                            stockStatusList.add(data.getStockStatus());
                            product.setStockStatusList(stockStatusList);
                        }
                        product.setAmount(product.getAmount() + data.getAmount());
                    } else if (data.getBarcode() != null && !data.getBarcode().isEmpty()) {
                        product.setBarcode(data.getBarcode());
                        product.setAmount(product.getAmount() + data.getAmount());
                    }
                } else {
                    //非序列号商品数量加1
                    product.setAmount(product.getAmount() + 1f);
                }

                adapter.notifyDataSetChanged();
                //刷新合计
                adapter.calculateAndRefreshTotalTxt();
                // Scrolls to the merged row at index i rather than to the end of the list.
                product_recycler_view.scrollToPosition(i);//其实i是第几个
                return null;
            }

        }

        //判断需要添加的商品
        if (data.getProductSn() != null && !data.getProductSn().isEmpty()) {
            // Debug output only, and the comparison result is not used.
            LogUtil.d("ContentValues", "addProduct: " + CommonConst.df.format(Integer.MAX_VALUE).compareTo(CommonConst.df.format(data.getAmount())));
            if (Integer.valueOf(CommonConst.df.format(data.getAmount())) > ProductRecyclerViewAdapter.MAX_PRODUCT_NUM) {
                return "单品数量达到上限";
            }
            if (data.getProductSnList() == null) {
                List<String> productSnList = new ArrayList<>();
                productSnList.add(data.getProductSn());
                data.setProductSnList(productSnList);
                List<Integer> stockStatusList = new ArrayList<>();
                stockStatusList.add(data.getStockStatus());
                data.setStockStatusList(stockStatusList);
            }
        }
        // New rows always go to the end, so the scroll target is the last index.
        products.add(data);
        adapter.notifyDataSetChanged();
        //刷新合计
        adapter.calculateAndRefreshTotalTxt();
        product_recycler_view.scrollToPosition(products.size() - 1);
        return null;
    }


    /**
     * Builds one ScanResult per product, each with a list of items. For example, a serial-mode
     * product with amount 5 and serials [A,B,C] gives three count-1 items for A, B and C, plus one
     * item with count 2 and an empty serial. A product without serial mode gives a single item
     * carrying the full amount.
     */
    private ArrayList<ScanResult> convertProductToResult(ArrayList<Product> products) {
        ArrayList<ScanResult> resultList = new ArrayList<>();

        for (Product product : products) {
            ScanResult scanResult = new ScanResult();
            scanResult.setProductName(product.getName());
            scanResult.setName(product.getName());
            scanResult.setModel(product.getModel());
            scanResult.setId(product.getId());
            scanResult.setDepotId(product.getDepot_id());
            scanResult.setPurchasePrice(product.getPurchase_price());
            scanResult.setSalePrice(product.getSale_price());
            // The order price follows the product's own ordertype, which lookups copy from this
            // fragment: 0 uses the purchase price, and any other value uses the sale price.
            scanResult.setAmt(product.getOrdertype() == 0 ? product.getPurchase_price() : product.getSale_price());
            scanResult.setUnitChooseName(product.getMain_unit_name());
            scanResult.setUnitChooseId(product.getMain_unit());
            scanResult.setUnitMinName(product.getMain_unit_name());
            // The main unit is used for both the chosen and the minimum unit, so the conversion
            // ratio is fixed at 1.
            scanResult.setUnitChooseRatio(1d);
            ArrayList<ScanResult.Item> itemList = new ArrayList<>();

            if (sn_setting > 0) {
                if ((product.getProductSnList() != null && !product.getProductSnList().isEmpty())) {
                    for (int i = 0; i < product.getProductSnList().size(); i++) {
                        ScanResult.Item item = new ScanResult.Item();

                        item.setColorName(product.getColor());
                        item.setSizeName(product.getSize());
                        item.setColorId(product.getColor_id());
                        item.setSizeId(product.getSize_id());
                        item.setAmt(product.getSale_price());
                        item.setCount(1);
                        item.setOrdertype(product.getOrdertype());
                        item.setStock(product.getStock());
                        // Serial-mode items take the type from the shared
                        // CommonConst.ordertype_type, which a lookup may have set to 0; items
                        // without serial mode use a literal 0.
                        item.setType(CommonConst.ordertype_type);

                        item.setBarcode(product.getBarcode() == null ? "" : product.getBarcode());
                        // Index i reads the status list in step with the serial list, so the two
                        // must be the same length.
                        item.setStockStatus(product.getStockStatusList().get(i));
                        item.setProductSn(product.getProductSnList().get(i));
                        itemList.add(item);
                    }
                }

                // A remainder item is added when there is no serial list, or when the amount
                // exceeds the number of serials. With amount 3 and 3 serials the difference is 0,
                // so no remainder item is added.
                if ((product.getProductSnList() == null || (product.getProductSnList() != null && product.getAmount() - product.getProductSnList().size() > 0))) {
                    ScanResult.Item item = new ScanResult.Item();

                    item.setColorName(product.getColor());
                    item.setSizeName(product.getSize());
                    item.setColorId(product.getColor_id());
                    item.setSizeId(product.getSize_id());
                    item.setAmt(product.getSale_price());
                    // The count is the full amount without a serial list; otherwise it is amount
                    // minus serial count, for example 5 − 3 = 2.
                    item.setCount(product.getProductSnList() == null ? product.getAmount() : product.getAmount() - product.getProductSnList().size());
                    item.setOrdertype(product.getOrdertype());
                    item.setStock(product.getStock());
                    item.setType(CommonConst.ordertype_type);

                    item.setBarcode(product.getBarcode() == null ? "" : product.getBarcode());
                    item.setStockStatus(null);
                    item.setProductSn("");
                    itemList.add(item);
                }
            } else {
                ScanResult.Item item = new ScanResult.Item();

                item.setColorName(product.getColor());
                item.setSizeName(product.getSize());
                item.setColorId(product.getColor_id());
                item.setSizeId(product.getSize_id());
                item.setAmt(product.getSale_price());
                item.setCount(product.getAmount());
                item.setOrdertype(product.getOrdertype());
                item.setStock(product.getStock());
                item.setType(0);

                item.setBarcode(product.getBarcode() == null ? "" : product.getBarcode());
                item.setStockStatus(product.getStockStatus());
                item.setProductSn(product.getProductSn());
                itemList.add(item);
            }

            scanResult.setList(itemList);

            resultList.add(scanResult);
        }

        return resultList;
    }

    /**
     * On a PDA nothing was created, so only the base call runs. Otherwise the flash is turned off
     * first, then the decoder is unhooked from the scanner, then it is released, and last the
     * scanner is detached.
     */
    @Override
    public void onDestroyView() {
        //设备是PDA则设备调用本地扫码程序
        if (CommonConst.isPDA) {
            super.onDestroyView();
            return;
        }
        //销毁时关闭闪光灯，并释放资源
        if (isFlashOn) cameraScanner.closeFlash();
        // Unhooks the decoder from the scanner before detaching it, so the scanner no longer holds
        // a decoder that is being released.
        cameraScanner.setGraphicDecoder(null);
        if (mGraphicDecoder != null) {
            mGraphicDecoder.setDecodeListener(null);
            mGraphicDecoder.detach();    //如果申请过释放相关资源
            // A new view makes a new decoder in openCameraSuccess.
            mGraphicDecoder = null;
        }
        cameraScanner.detach();
        super.onDestroyView();
    }

    /**
     * 打开相机成功后
     *
     * @param width    相机预览宽度
     * @param height   相机预览高度
     * @param lastRote 当相机帧数据中图像需要至少顺时针旋转的角度
     */
    @Override
    public void openCameraSuccess(int width, int height, int lastRote) {
        // Fits the preview to the camera's frame size and rotation before decoding starts.
        textureView.setImageFrameMatrix(width, height, lastRote);     //动态调整预览布局
        //绑定并开始图像识别，参数为需要识别的ZBar码制
        if (mGraphicDecoder == null) {
            mGraphicDecoder = new ZBarDecoder(CameraScanFragment.this, new int[]{
                    14, 13, 38, 39, 93, 128, 34, 35, 8, 25, 1, 57, 64, 12, 9
            });
            mGraphicDecoder.setDecodeListener(this);
        }
        //按扫描框设置识别区域
        cameraScanner.setFrameRect(scannerframe.getLeft(),
                scannerframe.getTop(),
                scannerframe.getRight(),
                scannerframe.getBottom());
        // Attached last, after the frame rect is set, so frames are only decoded once the decode
        // area is known.
        cameraScanner.setGraphicDecoder(mGraphicDecoder);
    }

    @Override
    public void openCameraError() {
        // Only shows a toast; the camera is not retried here.
        ToastUtil.showShortToast(getActivity(), getResources().getString(R.string.camera_open_permission));
    }

    @Override
    public void noCameraPermission() {
        ToastUtil.showShortToast(getActivity(), getResources().getString(R.string.no_permission));
    }

    @Override
    public void cameraDisconnected() {
        ToastUtil.showShortToast(getActivity(), "相机断开了连接！");
    }

    /**
     * Signed streak counter: positive values count consecutive dark frames and negative values
     * count consecutive bright ones. For example, brightness 30 five times in a row gives 1 to 5,
     * and at 5 the button is shown. Then a single reading of 80 resets the counter to -1, and it
     * takes five bright readings (-5) to hide the button.
     */
    int mBrightnessCount;

    /**
     * 根据画面亮度动态调整闪光灯按钮的显示与隐藏
     * 不一定准确
     *
     * @param brightness 画面亮度
     */
    @Override
    public void cameraBrightnessChanged(int brightness) {
        if (brightness <= 50) {
            if (mBrightnessCount < 0) {
                mBrightnessCount = 1;
            } else {
                ++mBrightnessCount;
            }
        } else {
            if (mBrightnessCount > 0) {
                mBrightnessCount = -1;
            } else {
                --mBrightnessCount;
            }
        }
        if (mBrightnessCount > 4) {
            flash_button.setVisibility(View.VISIBLE);
        } else if (mBrightnessCount < -4) {
            //当闪光灯启动时会导致brightness持续偏低
            if (!cameraScanner.isFlashOpened()) {
                flash_button.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Filter state for decodeComplete: the last text seen and how many times in a row it has been
     * seen.
     */
    String mResult = null;
    int mCount = 0;

    /**
     * 相机帧扫描成功回调
     *
     * @param result      解码的文本值
     * @param type        SrcType
     * @param quality     识别质量
     * @param requestCode 请求码
     */
    @Override
    public void decodeComplete(String result, int type, int quality, int requestCode) {
        // A result is only acted on after three identical reads in a row. For example, A sets the
        // count to 1, a second A makes it 2, and a third A makes it 3, which exceeds 2 and
        // triggers processing and a reset. A different text in between restarts the count at 1.
        if (result == null) {
            return;
        }
        LogUtil.d("ContentValues", "decodeComplete(" + mCount + "): " + result + " type:" + type + " quality:" + quality + " requestCode:" + requestCode);
        if (result.equals(mResult)) {
            ++mCount;
            if (mCount > 2) {
                //连续识别到相同的结果
                if (quality < 10) {
                    decodingResultProcessing(result);
                } else if (quality < 100) {
                    decodingResultProcessing(result);
                } else {
                    decodingResultProcessing(result);
                }
                mCount = 0;
                mResult = null;
            }
        } else {
            //当结果不同时重新继续统计
            mCount = 1;
            mResult = result;
        }
    }

    /*
     * 处理解码结果
     * */
    private void decodingResultProcessing(String result) {

        // Decoding is rescheduled before any of the early returns below, so the camera keeps
        // scanning even when this result is dropped.
        mGraphicDecoder.startDecodeDelay(100);//延迟100毫秒后继续解码

        // A global flag that drops results no matter what this fragment's state is.
        if (CommonConst.banDecoding) return;

        //正在查询商品时不重复处理
        if (isDecoding) return;

        if (!isPreview) return;

        // The subscribe body runs on a new thread. In RxJava 2, the outer observer's onSubscribe
        // runs on the calling thread when subscribe is called, so isDecoding is already true
        // before the worker starts. Products emitted by the body reach onNext on the main thread.
        Observable.create(new ObservableOnSubscribe<Product>() {
                    @Override
                    public void subscribe(ObservableEmitter<Product> emitter) {
                        LogUtil.d("ContentValues", "subscribe: result:" + result);
                        if (!TextUtils.isEmpty(result)) {
                            //获取解析结果的处理方法
                            if (sn_setting > 0 && checkSnExist(result)) {
                                emitter.onError(new Throwable("序列号重复录入！"));
                                SoundUtils.getInstance().play(false);
                            }
                            if (needToJson) {
                                //调用服务器获取商品信息
                                //采购单传采购单的状态
                                if(tracking_type==1){
                                    // Writes shared static state, which also decides the item type
                                    // that convertProductToResult writes for serial-mode items.
                                    CommonConst.ordertype_type =0 ;
                                }
                                LogUtil.d("ContentValues", "decodingResultProcessing: " +
                                        "depot_id=" + depot_id + ";" +
                                        "barcode=" + result + ";" +
                                        "customer_id=" + customer_id + ";" +
                                        "ordertype=" + ordertype + ";" +
                                        "type=" + 0 + ";" +
                                        "submit_status=" + 0 + ";" +
                                        "isphone=" + 0 + ";" +
                                        "tracking_type=" + tracking_type
                                );
                                // The relative path is used when h5host is empty; otherwise the
                                // host is prefixed to a longer path.
                                String url = "scm/product/qryOpByBarcode.json";

                                if (!Objects.equals(h5host, "")) {
                                    url = h5host + "ECP-OPEN/scm/product/qryOpByBarcode.json";
                                }

                                // The two literal zeros sent here match the submit_status and
                                // isphone values in the log line above.
                                CommonConst.retrofit.create(IUtil.class)
                                        .qryOpByBarcode(
                                                depot_id,
                                                result,
                                                ecp_cookie,
                                                customer_id,
                                                ordertype,
                                                CommonConst.ordertype_type,
                                                0,
                                                0,
                                                tracking_type,
                                                url
                                        )
                                        .subscribeOn(Schedulers.newThread())
                                        .unsubscribeOn(Schedulers.newThread())
                                        .map(new Function<ResponseBody, ProductResponse>() {
                                            @Override
                                            public ProductResponse apply(ResponseBody responseBody) {
                                                // The body is parsed as a stream and closed in
                                                // finally, so it is released even when parsing
                                                // throws.
                                                Gson gsonWithNull = new Gson();
                                                try {
                                                    return gsonWithNull.fromJson(new InputStreamReader(responseBody.byteStream()), ProductResponse.class);
                                                } finally {
                                                    responseBody.close();
                                                }
                                            }
                                        })
                                        .observeOn(Schedulers.newThread())
                                        .subscribe(new Observer<ProductResponse>() {
                                            // onNext stores the parsed response, and onComplete
                                            // reads it afterwards.
                                            private ProductResponse productResponse;

                                            @Override
                                            public void onSubscribe(Disposable d) {
                                            }

                                            @Override
                                            public void onNext(ProductResponse productResponse) {
                                                this.productResponse = productResponse;
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                e.printStackTrace();
                                                SoundUtils.getInstance().play(false);
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The toast is shown on the main thread, which has a
                                                        // Looper.
                                                        try {
                                                            ToastUtil.showShortToast(getActivity(),"添加商品异常！\n" +
                                                                    "请检查是否在商品属性----条码设置中录入");
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                });
                                                // Sleeping on the worker keeps isDecoding true for
                                                // one more second, so a barcode held in view is not
                                                // looked up again at once.
                                                try {
                                                    Thread.sleep(1000);
                                                } catch (InterruptedException ex) {
                                                    ex.printStackTrace();
                                                }

                                                isDecoding = false;
                                                // Ends the outer observable without a product, so
                                                // the outer onNext never runs for this scan.
                                                emitter.onComplete();//通知接收器事件结束
                                            }

                                            // Not an Observer callback; onComplete calls it for a
                                            // non-200 status that has a message. HFEXception
                                            // messages are shown as they are. Other messages are
                                            // shown when they mention 序列号 or 条码, and a generic
                                            // product-not-found string is shown otherwise.
                                            public void catchError(Throwable e) {
                                                e.printStackTrace();
                                                SoundUtils.getInstance().play(false);
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            LogUtil.e("ContentValues", "run: 扫码错误:" + e.getMessage());
                                                            if (e instanceof HFEXception) ToastUtil.showShortToast(getActivity(), e.getMessage());
                                                            else if (e.getMessage() != null && (e.getMessage().contains("序列号") || e.getMessage().contains("条码")))
                                                                ToastUtil.showShortToast(getActivity(), e.getMessage());
                                                            else if (e.getMessage() != null && e.getMessage().contains("商品"))
                                                                ToastUtil.showShortToast(getActivity(), getResources().getString(R.string.product_not_find_for_not_input_barcode));
                                                            else
                                                                ToastUtil.showShortToast(getActivity(), getResources().getString(R.string.product_not_find_for_not_input_barcode));
                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                        }
                                                    }
                                                });
                                                try {
                                                    Thread.sleep(1000);
                                                } catch (InterruptedException ex) {
                                                    ex.printStackTrace();
                                                }

                                                isDecoding = false;
                                                emitter.onComplete();//通知接收器事件结束
                                            }

                                            @Override
                                            public void onComplete() {
                                                // On status 200 the server's amount becomes the
                                                // stock and the scanned amount becomes 1. For
                                                // example, server amount 25 gives stock 25 and
                                                // amount 1. The depot and order type are then
                                                // stamped from this fragment.
                                                if (productResponse.getStatus() == 200) {
                                                    Product data = productResponse.getData();
                                                    data.setStock(data.getAmount());
                                                    data.setAmount(1.0f);

                                                    data.setDepot_id(depot_id);
                                                    data.setOrdertype(ordertype);
                                                    //进行数据处理
                                                    emitter.onNext(data);
                                                } else if (!TextUtils.isEmpty(productResponse.getMsg())) {
                                                    catchError(new HFEXception(productResponse.getStatus(), productResponse.getMsg()));
                                                }

                                                try {
                                                    Thread.sleep(1000);
                                                } catch (InterruptedException ex) {
                                                    ex.printStackTrace();
                                                }
                                                // Released only after the extra one-second hold;
                                                // emitter.onComplete then ends the outer stream.
                                                isDecoding = false;
                                                emitter.onComplete();//通知接收器事件结束
                                            }
                                        });

                            } else {
                                //播放声音
                                SoundUtils.getInstance().play(true);
                                //直接结束扫描
                                finishScanBarcode(result);
                                emitter.onComplete();//通知接收器事件结束
                            }

                        } else {
                            // An empty result releases the lock without emitting anything.
                            isDecoding = false;
                        }
                    }
                }).subscribeOn(Schedulers.newThread())//解析在新线程中执行
                .unsubscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())//结果在主线程中处理
                .subscribe(new io.reactivex.Observer<Product>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        isDecoding = true;
                    }

                    @Override
                    public void onNext(Product data) {
                        if (data != null) {
                            String errMsg = addData(data);
                            SoundUtils.getInstance().play(true);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (JxcStringUtils.isNotEmpty(errMsg)) {
                                            ToastUtil.showShortToast(getActivity(), errMsg);
                                        } else {
                                            ToastUtil.showShortToast(getActivity(), "添加商品成功");
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            adapter.notifyDataSetChanged();
                            //刷新合计
                            adapter.calculateAndRefreshTotalTxt();
                        }
                    }


                    @Override
                    public void onError(final Throwable e) {
                        e.printStackTrace();
                        String err = e.getMessage();
                        SoundUtils.getInstance().play(false);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {

                                if (err.contains("序列号")) {
                                    ToastUtil.showShortToast(getActivity(), err);
                                } else {
                                    ToastUtil.showShortToast(getActivity(), "添加商品失败");
                                }
                            }
                        });

                    }

                    @Override
                    public void onComplete() {
                        //发送消息结束时会调用这里
                    }
                });
    }

    /**
     * Opens the camera only if the preview surface already exists; otherwise
     * onSurfaceTextureAvailable opens it later. Any exception is printed and swallowed.
     */
    public void restart() {
        try {
            if (textureView.isAvailable()) {
                cameraScanner.setPreviewTexture(textureView.getSurfaceTexture());
                cameraScanner.setPreviewSize(textureView.getWidth(), textureView.getHeight());
                cameraScanner.openCamera(APP.getContext().getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        LogUtil.e("ContentValues", this.getClass().getName() + ".onSurfaceTextureAvailable() width = " + width + " , height = " + height);
        //设备是PDA则设备调用本地扫码程序
        if (CommonConst.isPDA) {
            return;
        }
        // The preview uses the surface's own reported size, and the camera is opened with the
        // application context.
        cameraScanner.setPreviewTexture(surface);
        cameraScanner.setPreviewSize(width, height);
        cameraScanner.openCamera(APP.getContext().getApplicationContext());
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the SurfaceTexture itself when the view
        // goes away.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {


            // The view's selected state is the toggle. Each press flips the label, the flash and
            // isFlashOn together, and isFlashOn is what onDestroyView reads.
            case R.id.btn_flash:
                //判断是否开启了闪光灯
                if (view.isSelected()) {
                    ((Button) view).setText(R.string.flash_open);
                    view.setSelected(false);
                    ToastUtil.showShortToast(getActivity(), "闪光灯已经关闭");
                    cameraScanner.closeFlash();
                    isFlashOn = false;
                } else {
                    ((Button) view).setText(R.string.flash_close);
                    view.setSelected(true);
                    ToastUtil.showShortToast(getActivity(), "闪光灯已经开启");
                    cameraScanner.openFlash();
                    isFlashOn = true;
                }
                break;
        }

    }

    /**
     * Linear scan over every product's serial list. For example, lists [A,B] and [C] with sn "C"
     * return true; products without a serial list are skipped.
     */
    public boolean checkSnExist(String sn) {
        for (Product product : products
        ) {
            if (product.getProductSnList() != null && product.getProductSnList().contains(sn)) {
                return true;
            }
        }
        return false;

    }

}
