/*
 * An Android started service that sends one print job per start to a Bluetooth printer, as TSC
 * label commands or ESC receipt commands. onStartCommand builds the job's JSON from intent extras,
 * loads the stored config for the job type, and broadcasts a progress dialog. It then opens the
 * port and waits for the printer's reported command language on a new thread, and hands off to
 * sendLabel or sendReceiptWithResponse on the main thread. Both senders first try customPrint,
 * which sends raw hex bytes, and build commands through the label or receipt factories when it
 * throws. Labels of 81x50 or 50x81 with matching rotation are built by a chain of MyThread workers
 * that share one LabelCommand, the queue myThreads and the counter n. A failed connection goes to
 * reConnect, which broadcasts the job back and stops the service.
 */
package com.welrirel.zhijianjxc.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gprinter.command.EscCommand;
import com.gprinter.command.LabelCommand;
import com.welrirel.zhijianjxc.R;
import com.welrirel.zhijianjxc.bean.CustomPrintMessage;
import com.welrirel.zhijianjxc.bean.LabelPrintConfig;
import com.welrirel.zhijianjxc.bean.ProductPrintMessage;
import com.welrirel.zhijianjxc.bean.ReceiptPrintConfig;
import com.welrirel.zhijianjxc.bean.ReceiptPrintMessage;
import com.welrirel.zhijianjxc.bean.response.ErpBaseResponse;
import com.welrirel.zhijianjxc.httpService.IUtil;
import com.welrirel.zhijianjxc.util.BluetoothUtils;
import com.welrirel.zhijianjxc.util.ImageSaveUtil;
import com.welrirel.zhijianjxc.util.JxcStringUtils;
import com.welrirel.zhijianjxc.util.LogUtil;
import com.welrirel.zhijianjxc.util.Request;
import com.welrirel.zhijianjxc.util.ToastUtil;
import com.welrirel.zhijianjxc.util.ToolUtils;
import com.welrirel.zhijianjxc.util.factory.LabelPrintContext;
import com.welrirel.zhijianjxc.util.factory.LabelPrintFactory;
import com.welrirel.zhijianjxc.util.factory.ReceiptPrintContext;
import com.welrirel.zhijianjxc.util.factory.ReceiptPrintFactory;
import com.welrirel.zhijianjxc.util.print.DeviceConnFactoryManager;
import com.welrirel.zhijianjxc.util.print.PrintConfigUtil;
import com.welrirel.zhijianjxc.util.print.PrinterCommand;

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
import java.util.Vector;

import okhttp3.ResponseBody;

/**
 * Binding is not supported; callers start it with an Intent carrying INTENT_PRINT_TYPE and either
 * INTENT_DATA or INTENT_DATA_NUMBER with numbered chunks.
 */
public class BluetoothPrintSocketService extends Service {
    private static final String TAG = BluetoothPrintSocketService.class.getName();
    /**
     * Values for INTENT_PRINT_TYPE; 0 means no mode and is rejected in onStartCommand.
     */
    public static final int PRINT_LABEL = 1;
    public static final int PRINT_RECEIPT = 2;
    public static final String INTENT_DATA = "intent_data";
    public static final String INTENT_PRINT_TYPE = "intent_print_type";
    /**
     * When present, the data is read from INTENT_DATA + "_1" up to "_N" and joined in order, e.g.
     * N = 2 reads intent_data_1 then intent_data_2.
     */
    public static final String INTENT_DATA_NUMBER = "intent_number";
    /**
     * Index into DeviceConnFactoryManager's static manager array; nothing in this class changes it
     * from 0.
     */
    private int id = 0;
    /**
     * JSON of the current job; reset at each start before it is rebuilt from the extras.
     */
    private String printDataJsonStr = "";
    private int printType = 0;
    /**
     * Pending MyThread workers in label order; the head is the one running. Access is guarded by
     * locking this list.
     */
    private List<MyThread> myThreads = new ArrayList<>();
    /**
     * Labels appended by MyThread workers in the current batch; sendLabel resets it to 0 and the
     * sending worker resets it after the batch goes out.
     */
    private int n = 0;

    /**
     * Only the config matching the current job type is loaded on each start, so the other one may
     * be stale or null.
     */
    private LabelPrintConfig labelPrintConfig;
    private ReceiptPrintConfig receiptPrintConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.e(TAG, "onCreate: ");
        // The MAC may be null here; onStartCommand checks it again before printing.
        String mac= BluetoothUtils.getInstance().connectDeviceMac;
        LogUtil.e(TAG, "onCreate: mac"+mac);
        try {
            // If building fails, the exception is logged and deviceConnFactoryManager stays null;
            // the later subscribe call then throws, and Observable.create routes that to onError.
            deviceConnFactoryManager = new DeviceConnFactoryManager.Build()
                    .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.BLUETOOTH)
                    .setMacAddress(mac)
                    .build();
        }catch (Exception e){
            LogUtil.e(TAG, "onCreate Exception", e);
        }
    }
    /**
     * Built in onCreate and used only to check and open the port; printer state, sends and closing
     * go through the static array at id.
     */
    DeviceConnFactoryManager deviceConnFactoryManager;


    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        LogUtil.e(TAG, "onStartCommand: ");
        // A rapid repeat start is dropped without stopping the service.
        if (ToolUtils.isFastDoubleClick()) {
            LogUtil.e(TAG, "isFastDoubleClick ");
            return super.onStartCommand(intent, flags, startId);
        }
        // The default return value lets the system restart the service with a null intent after it
        // is killed; such a start only stops the service.
        if (intent == null) {
            LogUtil.e(TAG, "intent == null ");
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        // Without a type extra the job is treated as a label.
        if (intent.hasExtra(INTENT_PRINT_TYPE)) {
            printType = intent.getIntExtra(INTENT_PRINT_TYPE, printType);
        } else {
            printType = PRINT_LABEL;
        }


        printDataJsonStr = "";

        if (intent.hasExtra(INTENT_DATA_NUMBER)) {
            int jsonGroupNum = intent.getIntExtra(INTENT_DATA_NUMBER, 1);
            for (int i = 0; i < jsonGroupNum; i++) {
                printDataJsonStr += intent.getStringExtra(INTENT_DATA + "_" + (i + 1));
            }
        } else if (intent.hasExtra(INTENT_DATA)) {
            printDataJsonStr = intent.getStringExtra(INTENT_DATA);
        }

        // With no remembered printer no connection can be tried, so the job goes straight to
        // reConnect without the progress dialog.
        if (BluetoothUtils.getInstance().connectDeviceMac==null ) {
                reConnect();
                return super.onStartCommand(intent, flags, startId);

        } else {
            // An explicit type of 0 is rejected. Any other unknown value passes, loads no config
            // and later prints nothing, while the progress dialog is still shown and hidden.
            if (printType == 0) {
                Toast.makeText(this, R.string.bluetooth_mode_error, Toast.LENGTH_SHORT).show();
                LogUtil.e(TAG, "printType ==0 ");
                stopSelf();
                return super.onStartCommand(intent, flags, startId);
            }

            switch (printType) {
                case PRINT_LABEL:
                    labelPrintConfig = PrintConfigUtil.getLabelConfig();
                    break;
                case PRINT_RECEIPT:
                    receiptPrintConfig = PrintConfigUtil.getReceiptConfig();
                    break;
            }
        }

        LogUtil.e(TAG, "Observable start ");
        // This show broadcast pairs with the hide broadcast in onComplete; setPackage limits
        // delivery to this app.
        Intent showProgressIntent = new Intent("com.welrirel.zhijianjxc.ACTION_SHOW_PROGRESS_DIALOG");
        showProgressIntent.putExtra("msg", getString(R.string.bluetooth_printing));
        showProgressIntent.setPackage(getPackageName());
        sendBroadcast(showProgressIntent);

        // Runs on a fresh thread because openPort and the polling sleeps block.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> e) throws InterruptedException {
                LogUtil.d(TAG, "ObservableEmitter subscribe emitter");
                // The port is opened only when not already connected; if it is still not
                // connected, polling is skipped and false is emitted.
                if (!deviceConnFactoryManager.getConnState()) {
                    deviceConnFactoryManager.openPort();
                }
                boolean isPrint = false;
                if (deviceConnFactoryManager.getConnState()) {
                    // Polls up to 43 times (i = 0, 100, ..., 4200) with a 100 ms sleep after each
                    // miss, about 4.3 s in all, for the printer to report its command language.
                    // The first hit emits true and returns.
                    for (int i = 0; i <= 4200; i += 100) {
                        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getCurrentPrinterCommand() != null) {
                            isPrint = true;
                            LogUtil.d(TAG, "Observable subscribe emitter:" + i);
                            e.onNext(isPrint);
                            e.onComplete();
                            return;
                        }
                        Thread.sleep(100L);

                    }
                }
                // Reached on timeout or when not connected; false leads to reConnect in onNext.
                e.onNext(isPrint);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.newThread())
                .unsubscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        LogUtil.d(TAG, "Observable subscribe onNext:" + aBoolean);
                        if (aBoolean) {
                            switch (printType) {
                                case PRINT_LABEL:
                                    sendLabel(DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getCurrentPrinterCommand());
                                    break;
                                case PRINT_RECEIPT:
                                    sendReceiptWithResponse(DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getCurrentPrinterCommand());
                                    break;
                            }
                        } else {
                            reConnect();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Toast.makeText(BluetoothPrintSocketService.this,R.string.bluetooth_print_error, Toast.LENGTH_SHORT).show();
                        // The progress dialog is hidden and the job ends, as after a print.
                        onComplete();
                        stopSelf();
                    }

                    @Override
                    public void onComplete() {
                        Intent intent = new Intent("com.welrirel.zhijianjxc.ACTION_HIDE_PROGRESS_DIALOG");
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    }

                });
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the port on the array entry at id, the same one all sends went through.
        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].closePort(id);
    }

    /**
     * The raw hex path is tried first. Its exception is the signal to parse printDataJsonStr as a
     * list of ProductPrintMessage instead.
     */
    void sendLabel(PrinterCommand printerCommand) {
        // Only a printer reporting TSC takes labels; any other command only shows a toast.
        if (printerCommand == PrinterCommand.TSC) {
            try {
                // A label job is a JSON array, and Gson cannot read an array as a
                // CustomPrintMessage, so label lists throw here and fall through to the catch.
                customPrint();
            } catch (Exception e) {
                try {
                    Gson gson = new Gson();
                    List<ProductPrintMessage> printMessages = gson.fromJson(printDataJsonStr, new TypeToken<List<ProductPrintMessage>>() {
                    }.getType());
                    // A null list ends the job with nothing sent. An empty list skips the loop and
                    // sends only the setup commands built below.
                    if (printMessages == null) {
                        return;
                    }
                    LabelCommand tsc = new LabelCommand();
                    LabelPrintFactory labelPrintFactory = new LabelPrintContext().buildPrint(getApplicationContext(), labelPrintConfig);
                    tsc.clrCommand();//清除上次数据的缓存
                    tsc.addSound(2, 100);
                    tsc.addSize(labelPrintConfig.width, labelPrintConfig.height); // 设置标签尺寸，按照实际尺寸设置
                    tsc.addGap(3); // 设置标签间隙，按照实际尺寸设置，如果为无间隙纸则设置为0
                    tsc.addDirection(LabelCommand.DIRECTION.FORWARD, LabelCommand.MIRROR.NORMAL);// 设置打印方向

                    tsc.addDensity(getDNESITY_From_Item(labelPrintConfig.itemDNESITY));// 设置打印浓度
                    tsc.addCashdrwer(LabelCommand.FOOT.F5, 255, 255);
                    // Restarted because the MyThread workers compare it against this batch's size.
                    n = 0;
                    boolean bPrint = true;
                    for (int i = 0; i < printMessages.size(); i++) {
                        final ProductPrintMessage productPrintMessage = printMessages.get(i);

                        // The shared config's message list is emptied before each label, including
                        // before a MyThread clones the config.
                        labelPrintConfig.printMessage.clear();

                        //系统配置
                        if (i == 0) {
                            // Only the first message's system settings are used for the whole
                            // batch.
                            labelPrintFactory.systemSet = productPrintMessage.getSystemSet();
                        }
                        //多线程启动
                        if (labelPrintConfig.width==81&&labelPrintConfig.height==50&&labelPrintConfig.textDirection==LabelCommand.ROTATION.ROTATION_0
                                    ||labelPrintConfig.width==50&&labelPrintConfig.height==81&&labelPrintConfig.textDirection==LabelCommand.ROTATION.ROTATION_90){
                            // Both orientations of the 81x50 label go to workers, which may also
                            // fetch a picture off the main thread. Other sizes are formatted
                            // inline here without any getPic call.
                            LogUtil.i("zhijianjxc","Create MyThread: "+printMessages.size());
                            try {
                                // The constructor can throw CloneNotSupportedException. That label
                                // is then skipped with a stack trace while the loop goes on.
                                MyThread myThread = new MyThread(labelPrintFactory, productPrintMessage, tsc, printMessages.size(), labelPrintConfig);
                                // Only the head of the queue is started here. Each finished
                                // MyThread starts the next, so labels are appended to tsc one at a
                                // time and in order. The queue is locked, so a worker handing on
                                // and this check never both start the same thread.
                                synchronized (myThreads) {
                                    myThreads.add(myThread);
                                    MyThread thread = myThreads.get(0);
                                    if (!thread.isAlive())
                                        thread.start();
                                }
                            }catch (Exception e2){
                                e2.printStackTrace();
                            }
                            // Clearing bPrint leaves the final send to the worker that completes
                            // the batch.
                            bPrint=false;
                        }else{
                            // A MyThread clears the shared buffer itself, at its turn.
                            tsc.addCls();
                            //格式化信息
                            labelPrintFactory.formatMessage(productPrintMessage, labelPrintConfig);
                            //格式化打印
                            labelPrintFactory.formatPrint(labelPrintConfig, tsc);

                            tsc.addPrint(1, productPrintMessage.getNum()); // 打印标签(纸张, 份数)
                        }

                    }

                    // One send carries every inline label of the batch; nothing is sent if the
                    // array slot at id is empty.
                    if (bPrint){
                        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] == null) {
                            return;
                        }
                        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].sendDataImmediately(tsc.getCommand());
                    }
                } catch (Exception e1) {
                    LogUtil.e(TAG, "sendLabel: ", e1);
                    ToastUtil.showShortToast(this, "打印数据错误");
                }
            }

        } else {
            ToastUtil.showShortToast(this, "打印机模式不正确，请调整为标签模式！");
        }
    }

    /**
     * One worker per label. Workers run one after another on the shared LabelCommand, so the
     * buffer keeps list order, and the worker that brings n up to the batch size sends the whole
     * buffer. Example: with 3 labels, the third worker raises n to 3, sends all three labels at
     * once and resets n to 0.
     */
    public class MyThread extends Thread {
        private LabelPrintFactory myfactory;
        private ProductPrintMessage mymessage;
        private LabelCommand mytsc;
        private LabelPrintConfig mylabelPrintConfig;
        private int myMax;

        /**
         * Message and config are copied with clone(), while the factory and the command buffer are
         * shared with the other workers.
         */
        MyThread(LabelPrintFactory factory, ProductPrintMessage productPrintMessage, LabelCommand tsc,int max,LabelPrintConfig labelPrintConfig) throws CloneNotSupportedException {
            myfactory= factory;
            mymessage=productPrintMessage.clone();
            mylabelPrintConfig=labelPrintConfig.clone();
            mytsc=tsc;
            myMax=max;
        }

        @Override
        public void run() {
            LogUtil.i("zhijianjxc","MyThread run start: "+n+"_"+mytsc.getCommand());
            // Opens this label's block with a clear, after whatever the earlier workers appended.
            mytsc.addCls();
            //格式化信息
            LogUtil.i("zhijianjxc","MyThread run print model before: "+n+"_"+mymessage.getModel());
            // A picture is fetched only when both its name and its URL are set; it goes into this
            // worker's config copy.
            if(mymessage.getPic_name()!=null&&mymessage.getPic_url()!=null) {
                mylabelPrintConfig.pic=myfactory.getPic(getApplicationContext(),mymessage.getPic_name(),mymessage.getPic_url());
            }
            LogUtil.i("zhijianjxc","MyThread run print model: "+n+"_"+mymessage.getModel());
            LogUtil.i("zhijianjxc","labelPrintConfig.isShowColor= "+n+"_"+labelPrintConfig.isShowColor);
            LogUtil.i("zhijianjxc",n+":xxxx:"+mymessage.getModel());
            myfactory.formatMessage(mymessage, mylabelPrintConfig);
            //格式化打印
            myfactory.formatPrint(mylabelPrintConfig, mytsc);
            //打印标签(纸张, 份数)
            mytsc.addPrint(1, mymessage.getNum());
            // n is the outer field, so the count runs across the whole chain. Only one worker runs
            // at a time, so the increment and the check below see a consistent value.
            n++;
            if (n>=myMax) {
                if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] == null) {
                    return;
                }
                n=0;
                LogUtil.i("zhijianjxc","MyThread run real print: "+n+"_"+mytsc.getCommand());
                DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].sendDataImmediately(mytsc.getCommand());
            }
            // Removing itself before starting the new head keeps the head of the list the running
            // worker.
            synchronized (myThreads) {
                myThreads.remove(this);
                if (myThreads.size()>0)
                    myThreads.get(0).start();
            }

        }
    }

    /**
     * Sends the job as raw bytes when it is a JSON object with type "hex" and a non-empty hex
     * string. Any other shape, a parse failure, or a bad hex pair throws, and both senders take
     * that as the cue to build commands themselves.
     */
    private void customPrint() throws Exception {
        CustomPrintMessage customPrintMessage = new Gson().fromJson(printDataJsonStr, CustomPrintMessage.class);
        if (customPrintMessage != null && "hex".equals(customPrintMessage.getType()) && JxcStringUtils.isNotEmpty(customPrintMessage.getHex())) {

            byte[] commands = toBytes(customPrintMessage.getHex());
            // The manager takes a Vector<Byte>, so each byte is boxed one by one.
            Vector<Byte> datas = new Vector<Byte>(commands.length);
            for (byte command : commands) {
                datas.add(command);
            }
            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].sendDataImmediately(datas);
        } else {
            throw new Exception("非自定义打印");
        }
    }

    /**
     * Maps the stored setting 0 to 7 onto density levels that are not evenly spaced, e.g. 6 gives
     * DNESITY8 and 7 gives DNESITY10. Any other value falls back to DNESITY4, the same as 3.
     */
    private LabelCommand.DENSITY getDNESITY_From_Item(int dnesity) {
        if (dnesity == 0) {
            return LabelCommand.DENSITY.DNESITY1;
        } else if (dnesity == 1) {
            return LabelCommand.DENSITY.DNESITY2;
        } else if (dnesity == 2) {
            return LabelCommand.DENSITY.DNESITY3;
        } else if (dnesity == 3) {
            return LabelCommand.DENSITY.DNESITY4;
        } else if (dnesity == 4) {
            return LabelCommand.DENSITY.DNESITY5;
        } else if (dnesity == 5) {
            return LabelCommand.DENSITY.DNESITY6;
        } else if (dnesity == 6) {
            return LabelCommand.DENSITY.DNESITY8;
        } else if (dnesity == 7) {
            return LabelCommand.DENSITY.DNESITY10;
        }
        return LabelCommand.DENSITY.DNESITY4;
    }

    /**
     * Requires a printer reporting ESC. Like sendLabel it tries raw hex first. It then reads one
     * ReceiptPrintMessage object, formats it with the receipt factory and sends the finished
     * command receiptPrintConfig.num times.
     */
    void sendReceiptWithResponse(PrinterCommand printerCommand) {
        if (printerCommand != PrinterCommand.ESC) {
            LogUtil.d(TAG, "sendReceiptWithResponse: printerCommand != PrinterCommand.ESC");
            Toast.makeText(this, "打印机模式不正确，请调整为票据模式！", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            LogUtil.d(TAG, "sendReceiptWithResponse customPrint try start");
            customPrint();
        } catch (Exception e) {

            try {

                LogUtil.d(TAG, "sendReceiptWithResponse Fix Print try start");
                // A null result fails at getSystemSet below and is reported by the catch as bad
                // print data.
                ReceiptPrintMessage printMessage = new Gson().fromJson(printDataJsonStr, ReceiptPrintMessage.class);


                EscCommand esc = new EscCommand();
                ReceiptPrintFactory receiptPrintFactory = new ReceiptPrintContext().buildPrint(getApplicationContext(), receiptPrintConfig);
                LogUtil.i("zhijianprint", "receiptPrintConfig headerString: " + receiptPrintConfig.headerString);
                esc.addInitializePrinter();
                //系统配置
                receiptPrintFactory.systemSet = printMessage.getSystemSet();
                receiptPrintFactory.formatMessage(printMessage, receiptPrintConfig);

                // With the share code enabled, printing waits for the code image and runs in the
                // callback. Failures in the request or in the map step reach onError, not the
                // catch below, and in that case nothing is printed.
                if (receiptPrintConfig.isShowCheckWChatSharePrint) {
                    IUtil iUtil = Request.retrofit.create(IUtil.class);
                    iUtil.qryShareMiniSunCodeWithOutToken("release", printMessage.getWChatShareScene(),
                            printMessage.getWChatSharePage(), "300")
                            .subscribeOn(Schedulers.newThread())
                            .unsubscribeOn(Schedulers.newThread())
                            .map(new Function<ResponseBody, String>() {

                                @Override
                                public String apply(ResponseBody responseBody) throws Exception {
                                    ErpBaseResponse<String> pringWxShareBaseResponse = new Gson().fromJson(new InputStreamReader(responseBody.byteStream()), new TypeToken<ErpBaseResponse<String>>() {
                                    }.getType());
                                    responseBody.close();
                                    String qrBase64 = pringWxShareBaseResponse.getData();
                                    // A null data value or one shorter than 300 characters counts
                                    // as a failed fetch and goes to onError.
                                    if (qrBase64.length() < 300) {
                                        throw new Exception("获取分享二维码失败, data:" + qrBase64);
                                    }
                                    return qrBase64;
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<String>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(String qrBase64) {
                                    // The decoded image is stored on the factory before
                                    // formatPrint builds the receipt.
                                    receiptPrintFactory.shareQrcode = ImageSaveUtil.base64ToBitmap(qrBase64);

                                    //格式化打印
                                    receiptPrintFactory.formatPrint(receiptPrintConfig, esc);


                                    LogUtil.e(TAG, "sendReceiptWithResponse: esc.getCommand():" + esc.getCommand().toString());
                                    // The same command is sent num times, e.g. num = 2 prints two
                                    // copies; a num of 0 or less sends nothing.
                                    for (int i = 0; i < receiptPrintConfig.num; i++) {
                                        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].sendDataImmediately(esc.getCommand());
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                    ToastUtil.showShortToast(BluetoothPrintSocketService.this, "电子单二维码获取失败!");
                                }

                                @Override
                                public void onComplete() {
                                }
                            });

                } else {
                    // Without the share code, the receipt is built and sent at once on the current
                    // thread.
                    receiptPrintFactory.formatPrint(receiptPrintConfig, esc);

                    LogUtil.e(TAG, "sendReceiptWithResponse: esc.getCommand():" + esc.getCommand().toString());
                    for (int i = 0; i < receiptPrintConfig.num; i++) {
                        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].sendDataImmediately(esc.getCommand());
                    }
                }


            } catch (Exception e1) {
                LogUtil.e(TAG, "sendReceiptWithResponse: ", e1);
                ToastUtil.showShortToast(this, "打印数据错误");
            }
        }


    }

    /**
     * Handles a failed connection: a toast, then a broadcast limited to this app that carries the
     * assembled JSON and print type, then the service stops.
     */
    void reConnect() {
        LogUtil.e(TAG, "reConnect start ");
        Toast.makeText(this, R.string.bluetooth_print_error2, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(BluetoothUtils.ACTION_PRINTER_ERROR);
        intent.putExtra("data", printDataJsonStr);
        intent.putExtra("printType", printType);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        stopSelf();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Reads the string as hex pairs: "0aff" gives {10, -1}, since 0xff is 255 and the byte cast
     * wraps it to -1. A trailing odd character is ignored, null or blank input gives an empty
     * array, and a non-hex pair throws NumberFormatException.
     */
    public static byte[] toBytes(String str) {
        if (str == null || str.trim().equals("")) {
            return new byte[0];
        }

        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < str.length() / 2; i++) {
            String subStr = str.substring(i * 2, i * 2 + 2);
            bytes[i] = (byte) Integer.parseInt(subStr, 16);
        }
        return bytes;
    }
}
