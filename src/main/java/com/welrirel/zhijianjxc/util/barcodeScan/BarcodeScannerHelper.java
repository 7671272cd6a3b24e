/*
 * Keeps one shared scanning session: the list of scanned products shown in a RecyclerView, plus
 * the Bluetooth serial link and device used to receive scans. addProduct merges each scan into the
 * list and refreshes the adapter, and checkSnExist looks up serial numbers already in the list.
 * The connection methods act on the stored uart and device. The recyclerView and adapter fields
 * must be assigned before addProduct runs, and uart must be assigned before reConnect or
 * disConnect. The last connected device is kept in the "bluetooth" shared preferences file.
 */
package com.welrirel.zhijianjxc.util.barcodeScan;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.example.itonapp.uart.SppUart;
import com.welrirel.zhijianjxc.adapter.ProductRecyclerViewAdapter;
import com.welrirel.zhijianjxc.bean.Product;
import com.welrirel.zhijianjxc.config.APP;
import com.welrirel.zhijianjxc.util.CommonConst;
import com.welrirel.zhijianjxc.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class BarcodeScannerHelper {
    private static final String TAG = BarcodeScannerHelper.class.getName();
    private static BarcodeScannerHelper instance = new BarcodeScannerHelper();

    /**
     * Rows shown by the adapter. While only addProduct adds to it, at most one entry exists for
     * each combination of id, colour id and size id.
     */
    public ArrayList<Product> products = new ArrayList<>();
    public SppUart uart;

    /**
     * 正在api连接的设备
     */
    public BluetoothDevice bluetoothDevice;

    public RecyclerView recyclerView;
    public ProductRecyclerViewAdapter adapter;

    public static BarcodeScannerHelper getInstance() {
        return instance;
    }

    private BarcodeScannerHelper() {
    }


    /**
     * @param product 单品
     * @param num     单品数量
     * @return 如果超过限制, 返回提示信息, 没超过, 返回null
     */
    public String addProduct(Product product, int num) {
        // Scans the list for an entry with the same id, colour id and size id. The first match
        // absorbs the scan, and the method returns from inside the loop.
        for (int i = 0; i < products.size(); i++) {
            Product tempProduct = products.get(i);
            if (tempProduct.getId().equals(product.getId()) &&
                    tempProduct.getColor_id().equals(product.getColor_id()) &&
                    tempProduct.getSize_id().equals(product.getSize_id())) {
                LogUtil.d(TAG, "addProduct: tempProduct.getAmount()" + CommonConst.df.format(tempProduct.getAmount()));
                LogUtil.d(TAG, "addProduct: tempProduct.getAmount()" + CommonConst.df.format(product.getAmount()));

                LogUtil.d(TAG, "addProduct: " + (Integer.valueOf(CommonConst.df.format(tempProduct.getAmount())) + Integer.valueOf(CommonConst.df.format(product.getAmount())) - ProductRecyclerViewAdapter.MAX_PRODUCT_NUM));
                // Amounts become whole numbers by formatting them with CommonConst.df and parsing
                // the result. The check uses the stored amount plus the incoming amount: for
                // example, 3 stored plus 2 incoming gives 5, which is compared with
                // ProductRecyclerViewAdapter.MAX_PRODUCT_NUM before anything changes.
                if (Integer.valueOf(CommonConst.df.format(tempProduct.getAmount())) + Integer.valueOf(CommonConst.df.format(product.getAmount())) > ProductRecyclerViewAdapter.MAX_PRODUCT_NUM) {
                    return "单品数量达到上限";
                }


                // A positive num adds the incoming product's amount. Otherwise the stored amount
                // grows by exactly 1, whatever the incoming amount is.
                if (num > 0) {
                    if (product.getProductSn() != null && !product.getProductSn().isEmpty()) {
                        // Serial numbers and stock statuses are appended together, so index k in
                        // one list matches index k in the other.
                        if (tempProduct.getProductSnList() != null) {
                            tempProduct.getProductSnList().add(product.getProductSn());
                            tempProduct.getStockStatusList().add(product.getStockStatus());
                        } else {
                            // This is the first serial for this row, so both lists are created
                            // here with one element each.
                            List<String> productSnList = new ArrayList<>();
                            productSnList.add(product.getProductSn());
                            tempProduct.setProductSnList(productSnList);
                            List<Integer> stockStatusList = new ArrayList<>();
                            stockStatusList.add(product.getStockStatus());
                            tempProduct.setStockStatusList(stockStatusList);
                        }
                        tempProduct.setAmount(tempProduct.getAmount() + product.getAmount());


                    } else {
                        // Without a serial number, only a scan that carries a barcode updates the
                        // row, and it replaces the row's barcode with the latest one.
                        if (product.getBarcode() != null && !product.getBarcode().isEmpty()) {
                            //数量更新且赋值
                            tempProduct.setBarcode(product.getBarcode());
                            tempProduct.setAmount(tempProduct.getAmount() + product.getAmount());
                        }
                    }
                } else {
                    tempProduct.setAmount(tempProduct.getAmount() + 1);

                }
                // Any merge redraws the whole list, recomputes the totals text and scrolls to the
                // merged row at index i.
                adapter.notifyDataSetChanged();
                adapter.calculateAndRefreshTotalTxt();
                recyclerView.scrollToPosition(i);
                return null;
            }
        }
        // A new row with a serial number is checked against the limit using its own amount. If it
        // has no lists yet, it gets one-element serial and stock-status lists, so checkSnExist can
        // find that serial later.
        if (product.getProductSn() != null && !product.getProductSn().isEmpty()) {
            LogUtil.d(TAG, "addProduct: " + CommonConst.df.format(Integer.MAX_VALUE).compareTo(CommonConst.df.format(product.getAmount())));
            if (Integer.valueOf(CommonConst.df.format(product.getAmount())) > ProductRecyclerViewAdapter.MAX_PRODUCT_NUM) {
                return "单品数量达到上限";
            }
            if (product.getProductSnList() == null) {
                List<String> productSnList = new ArrayList<>();
                productSnList.add(product.getProductSn());
                product.setProductSnList(productSnList);
                List<Integer> stockStatusList = new ArrayList<>();
                stockStatusList.add(product.getStockStatus());
                product.setStockStatusList(stockStatusList);
            }
        }

        // A product with no match is stored as the same object that was passed in, then shown as
        // the last row.
        products.add(product);
        adapter.notifyDataSetChanged();
        adapter.calculateAndRefreshTotalTxt();
        recyclerView.scrollToPosition(products.size() - 1);
        return null;
    }

    public void reConnect() {
        // Uses the device kept from the current connection. uart is null after disConnect, so a
        // new uart must be assigned before this works.
        uart.uartFakeConnected(bluetoothDevice);
    }

    public void disConnect() {
        // A failure while closing the link is only printed, so the fields below are cleared in
        // every case.
        try {
            uart.uartDisconnected();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clearing bluetoothDevice is what BarcodeUartCallback checks in order to drop a CONNECTED
        // state that arrives during a deliberate disconnect.
        uart = null;
        bluetoothDevice = null;
    }

    public void saveLastConnectBluetooth(String lastConnect) {
        APP.getContext().getSharedPreferences("bluetooth", Context.MODE_PRIVATE).edit().putString("lastConnect", lastConnect).apply();
    }

    /**
     * 返回null代表没有之前连接
     */
    public String getLastConnectBluetooth() {
        String lastBluetooth = APP.getContext().getSharedPreferences("bluetooth", Context.MODE_PRIVATE).getString("lastConnect", "");
        // A missing key and a stored empty string both read as "", and both come back as null.
        if (lastBluetooth.equals("")) {
            return null;
        } else {
            return lastBluetooth;
        }
    }

    /**
     * @param sn
     * @return 如果存在, 返回true;
     */
    public boolean checkSnExist(String sn) {
        // Checks each product's serial list in turn. Rows without a list are skipped, and the
        // first hit returns true.
        for (Product product : products) {
            if (product.getProductSnList() != null && product.getProductSnList().contains(sn)) {
                return true;
            }
        }
        return false;
    }

}
