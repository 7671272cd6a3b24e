/*
 * Started service that turns one scanned barcode into a product line. Each start command reads the
 * barcode and order context from the intent. It skips all work when decoding is banned, and
 * rejects repeated serial numbers locally. Otherwise it posts a lookup through IUtil on a
 * background thread, parses the JSON into a ProductResponse and handles the result on the main
 * thread. A successful product is reset to quantity one and handed to BarcodeScannerHelper. Every
 * outcome is reported with a toast and a success or failure sound.
 */
package com.welrirel.zhijianjxc.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welrirel.zhijianjxc.bean.Product;
import com.welrirel.zhijianjxc.bean.response.ProductResponse;
import com.welrirel.zhijianjxc.httpService.IUtil;
import com.welrirel.zhijianjxc.util.CommonConst;
import com.welrirel.zhijianjxc.util.JxcStringUtils;
import com.welrirel.zhijianjxc.util.LogUtil;
import com.welrirel.zhijianjxc.util.SoundUtils;
import com.welrirel.zhijianjxc.util.ToastUtil;
import com.welrirel.zhijianjxc.util.barcodeScan.BarcodeScannerHelper;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStreamReader;
import java.util.Objects;

import okhttp3.ResponseBody;

public class BarcodeScannerAddProductIntentService extends Service {

    public static final String INTENT_BARCODE = "INTENT_BARCODE";
    public static final String INTENT_DEPOT_ID = "INTENT_DEPOT_ID";
    public static final String INTENT_COOKIE = "INTENT_COOKIE";
    public static final String INTENT_ORDER_TYPE = "INTENT_ORDER_TYPE";
    public static final String INTENT_CUSTOMER_ID = "INTENT_CUSTOMER_ID";
    public static final String INTENT_H5HOST = "INTENT_H5HOST";
    public static final String INTENT_SN_SETTING = "INTENT_SN_SETTING";
    public static final String INTENT_TRACKING_TYPE = "INTENT_TRACKING_TYPE";
    private static final String TAG = "BarcodeScanner";
    /**
     * Instance fields, overwritten on every start command. The async callbacks read them later, so
     * they see the values from the most recent start, not the ones in effect when their own
     * request was sent.
     */
    private int sn_setting = 0;
    private int tracking_type = 0;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients cannot bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent (for example on a system restart) is ignored, and no lookup is made.
        if (intent != null) {
            final String barcode = intent.getStringExtra(INTENT_BARCODE);
            final String depot_id = intent.getStringExtra(INTENT_DEPOT_ID);
            final String ecp_cookie = intent.getStringExtra(INTENT_COOKIE);
            final String h5Host = intent.getStringExtra(INTENT_H5HOST);
            final String customer_id = intent.getStringExtra(INTENT_CUSTOMER_ID);
            final int ordertype = intent.getIntExtra(INTENT_ORDER_TYPE, 0);
            // These fields are stored before the ban check, so they update even when decoding is
            // banned.
            sn_setting = intent.getIntExtra(INTENT_SN_SETTING, 0);
            tracking_type = intent.getIntExtra(INTENT_TRACKING_TYPE, 0);
            // Global switch that drops the scan before any duplicate check or network call.
            if(CommonConst.banDecoding) {
                return super.onStartCommand(intent, flags, startId);
            }
            // The local duplicate check applies only when serial tracking is on (sn_setting > 0).
            // It compares the raw barcode against serials already added, and answers with a toast
            // and the failure sound without a request.
            if(sn_setting > 0 && BarcodeScannerHelper.getInstance().checkSnExist(barcode)) {
                ToastUtil.showShortToast(BarcodeScannerAddProductIntentService.this, "序列号重复录入！");
                SoundUtils.getInstance().play(false);
            } else {
                queryBarcode(barcode, depot_id, ecp_cookie, ordertype, customer_id, h5Host);
            }

        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void queryBarcode(final String barcode, final String depot_id, String ecp_cookie, final int ordertype,
                              String customer_id, final String h5Host) {

        LogUtil.d(TAG, "queryBarcode: depot_id=" + depot_id +
                ";barcode=" + barcode +
                ";customer_id=" + customer_id + ";ordertype=" + ordertype +
                ";type=" + 0 + ";submit_status=" + 0 + ";isphone=" + 0 + ";tracking_type=" + tracking_type);

        String url;
        // An empty host gives a path relative to the Retrofit base URL. Any other value is
        // concatenated directly, so it must end with '/' to form a valid path.
        if (Objects.equals(h5Host, "")) {
            url = "scm/product/qryOpByBarcode.json";
        } else {
            url = h5Host + "ECP-OPEN/scm/product/qryOpByBarcode.json";
        }

        // type comes from the shared CommonConst.ordertype_type, while submit_status and isphone
        // are always sent as 0.
        CommonConst.retrofit.create(IUtil.class)
                .qryOpByBarcode(depot_id, barcode, ecp_cookie, customer_id,
                        ordertype, CommonConst.ordertype_type, 0, 0, tracking_type, url)
                .subscribeOn(Schedulers.newThread())
                .unsubscribeOn(Schedulers.newThread())
                .map(new Function<ResponseBody, ProductResponse>() {
                    @Override
                    public ProductResponse apply(ResponseBody responseBody) {
                        return new Gson().fromJson(new InputStreamReader(responseBody.byteStream()), ProductResponse.class);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ProductResponse>() {

                    // Keeps the single emitted response so onComplete can act on it once the
                    // stream finishes.
                    private ProductResponse productResponse;

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ProductResponse value) {
                        productResponse = value;
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        SoundUtils.getInstance().play(false);
                        ToastUtil.showShortToast(BarcodeScannerAddProductIntentService.this, "添加商品异常！");
                        LogUtil.i(TAG, "onError: " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // Only status 200 counts as a found product, and any other status takes
                        // the message branch.
                        if (productResponse.getStatus() == 200) {//如果成功返回商品数据
                            LogUtil.i(TAG, "onComplete: 200");
                            SoundUtils.getInstance().play(true);
                            final Product product = productResponse.getData();

                            // The second duplicate check uses the serial returned by the server,
                            // which can differ from the scanned barcode.
                            if(sn_setting > 0 && BarcodeScannerHelper.getInstance().checkSnExist(product.getProductSn())) {
                                ToastUtil.showShortToast(BarcodeScannerAddProductIntentService.this, "序列号重复录入！");
                                SoundUtils.getInstance().play(false);
                                return;
                            }

                            //更新商品数量
                            product.setStock(product.getAmount());
                            // The server's amount becomes the stock figure, and amount is reset so
                            // each scan adds exactly one unit. For example, amount 37 gives stock
                            // 37 and amount 1.
                            product.setAmount(1);
                            product.setDepot_id(depot_id);
                            product.setOrdertype(ordertype);
                            // addProduct returns an error text on rejection. An empty result is
                            // treated as success.
                            final String errMsg = BarcodeScannerHelper.getInstance().addProduct(product, sn_setting);
                            if(JxcStringUtils.isNotEmpty(errMsg)) {
                                ToastUtil.showShortToast(BarcodeScannerAddProductIntentService.this, errMsg);
                            } else {
                                ToastUtil.showShortToast(BarcodeScannerAddProductIntentService.this, "添加商品成功");
                            }
                        } else if (!TextUtils.isEmpty(productResponse.getMsg())) {
                            LogUtil.i(TAG, "onComplete error.");
                            SoundUtils.getInstance().play(false);
                            ToastUtil.showShortToast(BarcodeScannerAddProductIntentService.this, productResponse.getMsg());
                        }
                    }
                });
    }
}
