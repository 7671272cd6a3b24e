/*
 * Turns one purchase or sales order into printer commands for a 66-column receipt through a
 * Gprinter EscCommand, and also builds a plain-text preview of it. formatMessage must run first,
 * because it stores the message, the isManager flag that decides whether money is shown or masked
 * as "***", and the size column label. formatPrint then prints the title image, header, and each
 * product grouped by model and color with one quantity column per size. Normal lines and return
 * lines go into separate maps and print in separate blocks. After those come the totals, the
 * customer and delivery rows, up to three QR images, the custom lines and the footer.
 * addMessageToMap fills modelList and indexType0, which printDataDetails reads to walk the models
 * in order.
 */
package com.welrirel.zhijianjxc.util.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gprinter.command.EscCommand;
import com.welrirel.zhijianjxc.bean.ReceiptPrintConfig;
import com.welrirel.zhijianjxc.bean.ReceiptPrintMessage;
import com.welrirel.zhijianjxc.util.BitmapUtil;
import com.welrirel.zhijianjxc.util.CommonConst;
import com.welrirel.zhijianjxc.util.JxcStringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Receipt layout for one ticket format. It keeps per-order state in fields, so one instance should
 * format one order at a time.
 */
public class ReceiptPrintFactory116 extends ReceiptPrintFactory {

    /**
     * Used only to render the title text into a bitmap.
     */
    private Context ctx;
    /**
     * Set by formatMessage and read by formatPrint and addMessageToMap, so formatPrint needs
     * formatMessage to have run first.
     */
    private ReceiptPrintMessage receiptPrintMessage;
    /**
     * When false, every money field prints as "***"; preview also reads this value as it was left
     * by the last formatMessage call.
     */
    private boolean isManager;
    /**
     * Column header for sizes; only preview uses it.
     */
    private String size_print;
    /**
     * Normal-line models sit at indices 0 to indexType0-1 and return models follow them, each in
     * first-seen order. For example, normal models A and B and return model R give [A, B, R] with
     * indexType0 = 2.
     */
    private List<String> modelList = new ArrayList<String>(); //存放货号的集合
    /**
     * It grows by one only when addMessageToMap meets a new normal model. Inserting at this index
     * keeps the normal block ahead of any return models already appended.
     */
    private int indexType0 = 0; //正常商品货号的数量，也是退货货号在集合中的起始下标

    ReceiptPrintFactory116(Context context) {
        ctx = context;
    }

    /**
     * Must be called before formatPrint or preview so that the message, the manager flag and the
     * size label are in place.
     */
    @Override
    public void formatMessage(ReceiptPrintMessage msg, ReceiptPrintConfig receiptPrintConfig) {
        receiptPrintMessage = msg;
        // Only purchase orders (order type 0) check the message's manager flag; every other order
        // type shows prices.
        isManager = receiptPrintMessage.getIs_manager()
                || receiptPrintMessage.getOrdertype() != 0;//非采购单都按管理员处理
        // 66 columns is the width that formatSplitLayout and printLine lay out against.
        setLineWidth(66);
        String origin_specification = receiptPrintMessage.getOrigin_specification();
        // Origin-specification code "3" gives the origin label, "1" or "2" give the specification
        // label, and any other value, null included, falls back to the size label.
        size_print = "3".equals(origin_specification) ? "产地" : ("1".equals(origin_specification)||"2".equals(origin_specification) ? "规格" : "尺码");
    }

    @Override
    public void formatPrint(ReceiptPrintConfig config, EscCommand esc) {
        // The shared print helpers write to this EscCommand, and clearText drops any text left
        // from an earlier call.
        setEscCommand(esc);
        clearText();


        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        String ticketTitle = config.ticketName;

        // The configured order title applies to purchase orders and the ticket name to sales
        // orders, each falling back to a default label when null or empty.
        if (receiptPrintMessage.getOrdertype() == 0) {
            ticketTitle = config.orderTitleName == null || config.orderTitleName.equals("")
                    ? "采购单" : config.orderTitleName;
        } else {
            ticketTitle = config.ticketName == null || config.ticketName.equals("")
                    ? "销售单" : config.ticketName;
        }
        // The title is printed as a raster bitmap 800 dots wide rather than as text.
        Bitmap bitmap1 = BitmapUtil.StringtoBitmap(ctx, ticketTitle);
        esc.addOriginRastBitImage(bitmap1, 800, 0);
        esc.addPrintAndLineFeed();
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        if(config.headerString != null && ! config.headerString.isEmpty()) {
            println(config.headerString,0);
        }
        println("");
        if(config.isShowOrderSn) {
            println("单据号:" + JxcStringUtils.defaultString(receiptPrintMessage.getOrderSn()));
        }

        // An unchecked field becomes an empty string, so formatSplitLayout still gets both sides.
        String titleStr1 = config.isShowCompanyName?("店铺名称：" + receiptPrintMessage.getCompany_name()):"";
        String titleStr2 = config.isShowDate?((receiptPrintMessage.getOrdertype() == 0 ? "采购时间：" : "销售时间：") + receiptPrintMessage.getSign_date()):"";
        println(formatSplitLayout(titleStr1,titleStr2));
        Map<String, List<ProductMessgae110Params>> previewMap = new HashMap<>();
        Map<String, List<ProductMessgae110Params>> previewMapReturn = new HashMap<>();
        // Lines with type 0 go to the normal map and any other type goes to the return map. Both
        // feed modelList in the same pass, so the lists are complete before either block prints.
        for (int i = 1; i <= receiptPrintMessage.getProductList().size(); i++) {
            ReceiptPrintMessage.PrintMessage product = receiptPrintMessage.getProductList().get(i - 1);

            if (product.getType() == 0) {
                addMessageToMap(product, previewMap, 0);
            } else {
                addMessageToMap(product, previewMapReturn, 1);
            }
        }
        // A block prints only if its map has entries, so an order with no returns prints no return
        // section.
        if (previewMap.size() > 0) {//正常
            printDataDetails(previewMap,config, receiptPrintMessage.getOrdertype(), false);
        }
        if (previewMapReturn.size() > 0) {//退货
            printDataDetails(previewMapReturn,config, receiptPrintMessage.getOrdertype(), true);
        }
        printLine();


        // The total passes the order amount and the other-cost amount to getTotalAmt. Non-managers
        // see "***" in place of the value.
        if(config.isShowTotalAmount)println(formatSplitLayout("总计：",
                isManager ?
                        "￥" + amtPrint(getTotalAmt(receiptPrintMessage.getOrder_amt(), receiptPrintMessage.getOther_cost_price())) : "***"));

        if(config.isShowRebate)println(formatSplitLayout("优惠：",
                isManager ? "￥" + amtPrint(receiptPrintMessage.getRebate_amt()) : "***"));

        // Points redemption applies only to sales orders (order type 1), so it is hidden for
        // purchases even when enabled.
        if(config.isShowDiscount && receiptPrintMessage.getOrdertype() == 1)println(formatSplitLayout("积分抵现:",
                isManager ? "￥" + amtPrint(receiptPrintMessage.getDiscount_amt()) : "***"));

        // Uses the order's own name for the other cost when one is set, otherwise a generic label.
        if(config.isShowOtherAmt)println(formatSplitLayout(receiptPrintMessage.getOther_cost_name() != null && !receiptPrintMessage.getOther_cost_name().isEmpty() ? receiptPrintMessage.getOther_cost_name() + "："
                                : "其他费用：",
                        isManager ? "￥" + amtPrint(receiptPrintMessage.getOther_cost_price()) : "***"));

        // Worked out even when the amount row is hidden, because the paid amount below also needs
        // it.
        double receiptAndPayAmt = getReceiptAndPayAmt(receiptPrintMessage.getOrder_amt(), receiptPrintMessage.getRebate_amt(), receiptPrintMessage.getDiscount_amt());


        if(config.isShowOrderAmt)
        {
            // Purchases print the payable label and every other order type prints the receivable
            // label, with the same amount.
            if (receiptPrintMessage.getOrdertype() == 0) {
                println(formatSplitLayout("应付：",
                        isManager ? "￥" + amtPrint(receiptAndPayAmt) : "***"));
            } else {
                println(formatSplitLayout("应收：",
                        isManager ? "￥" + amtPrint(receiptAndPayAmt) : "***"));
            }
        }

        if(config.isShowDeductionAmt)println(formatSplitLayout("抵扣金额:",
                isManager ? "￥" + amtPrint(receiptPrintMessage.getDeductionAmt()) : "***"));

        if(config.isShowDebtAmt)
        {
            // A non-empty original debt string takes precedence over getDebt_amt. It must hold a
            // number, since Double.parseDouble throws NumberFormatException on any other text.
            if (receiptPrintMessage.getOrg_debt_amt() != null && !receiptPrintMessage.getOrg_debt_amt().equals("")) {
                println(formatSplitLayout("欠款：",
                        isManager ? ("￥" + amtPrint(Double.parseDouble(receiptPrintMessage.getOrg_debt_amt()))) : "***"));
            } else {
                println(formatSplitLayout("欠款：",
                        isManager ? "￥" + amtPrint(receiptPrintMessage.getDebt_amt()) : "***"));
            }
        }

        // getTruePay takes the recorded paid amount, the amount due and the original debt string
        // together.
        double truePay = getTruePay(receiptPrintMessage.getTruePay(),receiptAndPayAmt ,receiptPrintMessage.getOrg_debt_amt());

        if(config.isShowTruePay)
        {

            if (receiptPrintMessage.getOrdertype() == 0) {
                println(formatSplitLayout("实付：",
                        isManager ? "￥" + amtPrint(truePay) : "***"));
            } else {
                println(formatSplitLayout("实收：",
                        isManager ? "￥" + amtPrint(truePay) : "***"));
            }
        }

        if(config.isShowSettlementAccount)println(formatSplitLayout("结算账户：" ,receiptPrintMessage.getAccount_name() == null ? "" : receiptPrintMessage.getAccount_name() ));

        // Repeats the show conditions of the money rows above, so the separator prints only when
        // at least one of them printed.
        if(config.isShowTotalAmount || config.isShowRebate
                || (config.isShowDiscount && receiptPrintMessage.getOrdertype() == 1) || config.isShowOtherAmt
                || config.isShowOrderAmt || config.isShowDeductionAmt || config.isShowDebtAmt || config.isShowTruePay
                || config.isShowSettlementAccount)printLine();//防止都没选的时候会多打一条线,选择了金额就要在金额底部打印一行线，注意避免空行

        if(config.isShowDepot)println("库房："+ receiptPrintMessage.getDepot_name());

        // The debt suffix appears only on sales orders, when both the customer and the total-debt
        // options are on and isCheckCustomer() is false.
        if(config.isShowCustomer)println((receiptPrintMessage.getOrdertype() == 0 ? "供应商：" : "客户：") + receiptPrintMessage.getCustomer_name() +
                (config.isShowTotalDebtAmt && receiptPrintMessage.getOrdertype() == 1 && config.isShowCustomer && !receiptPrintMessage.isCheckCustomer() ? ("(" + systemSet.debtAmtShowTypeStr() + ":" + amtPrint(receiptPrintMessage.getTotalDebtAmt()) + ")") : ""));

        if(config.isShowCustomerPhone && receiptPrintMessage.getOrdertype() == 1)println("客户电话:" + (receiptPrintMessage.getTelePhone() != null
                ? receiptPrintMessage.getTelePhone() : ""));

        if(config.isShowCustomerAddre)println((receiptPrintMessage.getOrdertype() == 0 ? "供应商地址:" : "客户地址:") + receiptPrintMessage.getPrint_address());

        if(receiptPrintMessage.getOrdertype() != 0)
        {//只有客户单据才需要显示积分
            if(config.isShowInteral)println( "本单积分：" + String.valueOf(receiptPrintMessage.getChange_interal()));
            if(config.isShowTotalInteral)println( "客户总积分：" + String.valueOf(receiptPrintMessage.getIntegral()));
        }

        if(config.isShowRealName)println( (receiptPrintMessage.getOrdertype() == 0 ? "采购员：" : "销售员：") + receiptPrintMessage.getRealName());
        // Delivery codes "0" to "3" map to pickup, express, freight and delivery labels; any other
        // code prints an empty value.
        if(config.isShowSendType)println("发货方式：" + (receiptPrintMessage.getDelivery_type() == null ? "":
                (receiptPrintMessage.getDelivery_type().equals("0") ? "自提"
                        : receiptPrintMessage.getDelivery_type().equals("1") ? "快递"
                        : receiptPrintMessage.getDelivery_type().equals("2") ? "物流" : receiptPrintMessage.getDelivery_type().equals("3") ? "送货" : ""))

        );

        // The tracking number is skipped when the delivery type is empty or "0", pickup. The
        // carrier name is appended in brackets only when both the number and the carrier are
        // non-empty.
        if(config.isShowLogisticsNumber && JxcStringUtils.isNotEmpty(receiptPrintMessage.getDelivery_type()) && !"0".equals(receiptPrintMessage.getDelivery_type()))println( "快递单号:" + JxcStringUtils.defaultString(receiptPrintMessage.getLogisticsNumber())
                + (!JxcStringUtils.isEmpty(receiptPrintMessage.getLogisticsNumber()) && !JxcStringUtils.isEmpty(receiptPrintMessage.getDeliveryCompanyName()) ? ("(" + JxcStringUtils.defaultString(receiptPrintMessage.getDeliveryCompanyName())+")") : ""));

        if(config.isShowRemark)println("备注：" + receiptPrintMessage.getRemark());

        if(config.isShowDepot || config.isShowCustomer || (config.isShowCustomerPhone && receiptPrintMessage.getOrdertype() == 1) || config.isShowCustomerAddre
                || (receiptPrintMessage.getOrdertype() != 0 && (config.isShowInteral || config.isShowTotalInteral) ) || config.isShowRealName || config.isShowLogisticsNumber || config.isShowSendType || config.isShowRemark)printLine();

        //二维码打印
        Bitmap qr1 = null;

        // Each QR slot needs both its checkbox and an existing file. The decoded image is
        // converted to black and white with a threshold argument of 25.
        if (config.isCheckedErweima1) {
            File file = new File(config.erweimafile1);
            if (file.exists()) {
                Bitmap erweima = BitmapFactory.decodeFile(config.erweimafile1);//erweimafile为二维码图片的路径

                int w1 = erweima.getWidth();
                int h1 = erweima.getHeight();
                //转换为黑白
                qr1 = BitmapUtil.convertToBMW(erweima, w1, h1, 25);
            }
        }
        Bitmap qr2 = null;
        if (config.isCheckedErweima2) {
            File file = new File(config.erweimafile2);
            if (file.exists()) {
                Bitmap erweima = BitmapFactory.decodeFile(config.erweimafile2);//erweimafile为二维码图片的路径

                int w1 = erweima.getWidth();
                int h1 = erweima.getHeight();
                //转换为黑白
                qr2 = BitmapUtil.convertToBMW(erweima, w1, h1, 25);
            }
        }
        Bitmap qr3 = null;
        if (config.isCheckedErweima3) {
            File file = new File(config.erweimafile3);
            if (file.exists()) {
                Bitmap erweima = BitmapFactory.decodeFile(config.erweimafile3);//erweimafile为二维码图片的路径
                int w1 = erweima.getWidth();
                int h1 = erweima.getHeight();
                //转换为黑白
                qr3 = BitmapUtil.convertToBMW(erweima, w1, h1, 25);
            }
        }
        // Picks the largest set of checked and decoded images and places them side by side with
        // mergeBitmap. The print width follows the count: 640 for three, 480 for two, 240 for one.
        // The label row above matches the chosen images.
        if (config.isCheckedErweima2 && config.isCheckedErweima1 && config.isCheckedErweima3 && null != qr1 && null != qr2 && null != qr3) {
            println(config.ewmname1Str + ":             " + config.ewmname2Str + ":            " + config.ewmname3Str + ":");
            Bitmap bitmap = BitmapUtil.mergeBitmap(qr1, qr2);
            Bitmap bitmap2 = BitmapUtil.mergeBitmap(bitmap, qr3);
            esc.addOriginRastBitImage(bitmap2, 640, 0);
            println("");
        } else if (config.isCheckedErweima2 && config.isCheckedErweima1 && null != qr1 && null != qr2) {
            println(config.ewmname1Str + ":               " + config.ewmname2Str + ":");
            Bitmap dmap = BitmapUtil.mergeBitmap(qr1, qr2);
            esc.addOriginRastBitImage(dmap, 480, 0);
            println("");
        } else if (config.isCheckedErweima1 && config.isCheckedErweima3 && null != qr1 && null != qr3) {
            println(config.ewmname1Str + ":               " + config.ewmname3Str + ":");
            Bitmap dmap = BitmapUtil.mergeBitmap(qr1, qr3);
            esc.addOriginRastBitImage(dmap, 480, 0);
            println("");
        } else if (config.isCheckedErweima2 && config.isCheckedErweima3 && null != qr2 && null != qr3) {
            println(config.ewmname2Str + ":               " + config.ewmname3Str + ":");
            Bitmap dmap = BitmapUtil.mergeBitmap(qr2, qr3);
            esc.addOriginRastBitImage(dmap, 480, 0);
            println("");
        } else if (config.isCheckedErweima1 && null != qr1) {
            println(config.ewmname1Str + ":");
            esc.addOriginRastBitImage(qr1, 240, 0);
            println("");
        } else if (config.isCheckedErweima2 && null != qr2) {
            println(config.ewmname2Str + ":");
            esc.addOriginRastBitImage(qr2, 240, 0);
            println("");
        } else if (config.isCheckedErweima3 && null != qr3) {
            println(config.ewmname3Str + ":");
            esc.addOriginRastBitImage(qr3, 240, 0);
            println("");
        }

        // Keyed on the checkboxes alone, so the separator still prints when no image file was
        // found.
        if (config.isCheckedErweima2 || config.isCheckedErweima1 || config.isCheckedErweima3) {
            printLine();
        }

        // Prints each custom line in list order, with a separator only when the list is non-empty.
        for (int i = 0; i < config.checkedCustomAdditionInfoList.size(); i++) {
            println(config.checkedCustomAdditionInfoList.get(i));
        }
        if (config.checkedCustomAdditionInfoList.size() > 0) {
            printLine();
        }

        if (config.isShowCheckWChatSharePrint) {
            // shareQrcode is converted to black and white at the same threshold as the QR slots
            // and printed 240 dots wide.
            esc.addOriginRastBitImage(BitmapUtil.convertToBMW(shareQrcode, shareQrcode.getWidth(), shareQrcode.getHeight(), 25), 240, 0);
            println("");
        }
        if (config.isShowCheckDefaultPrint) {
            println("指尖进销存APP 提供技术支持", 0);
        }

        // The trailing blank lines feed the paper past the last printed row.
        println("");
        println("");
        println("");
        println("");
    }
    /**
     * One row of the detail table: a single model and color, with sizelist mapping each size name
     * to its quantity. amt is the unit price used for the price and subtotal columns.
     */
    private class ProductMessgae110Params {

        public String product_name;
        public String color_name;
        public String sale_price;
        public String purchase_price;
        public Map<String, Double> sizelist = new HashMap<>();
        public double amt;
        public int ordertype = 0;
        public int type;
        public String unitChooseName;
        public String unitChooseRatio;
        public String description;

        public ProductMessgae110Params(String product_name, String color_name, String sale_price, String purchase_price, double amt, int ordertype, int type, String unitChooseName, String unitChooseRatio, String description) {
            this.product_name = product_name;
            this.color_name = color_name;
            this.sale_price = sale_price;
            this.purchase_price = purchase_price;
            this.amt = amt;
            this.ordertype = ordertype;
            this.type = type;
            this.unitChooseName = unitChooseName;
            this.unitChooseRatio = unitChooseRatio;
            this.description = description;
        }
    }

    /**
     * Prints one block, normal or return, from modelList, where isReturn selects the index range.
     * For each model it prints a header naming the sizes used by any of its colors, then one row
     * per color. The block ends with its total quantity and total amount.
     */
    private void printDataDetails(Map<String, List<ProductMessgae110Params>> map, ReceiptPrintConfig config, int ordertypes, boolean isReturn) {
        printLine();
        String type = "";
        // type stays empty when the type row is off, which also leaves the total labels at the
        // block end without a prefix.
        if (config.isShowProductType) {
            if (isReturn) {
                type = ordertypes == 0 ? "采购退货" : "销售退货";
            } else {
                type = ordertypes == 0 ? "采购" : "销售";
            }
            println("类型：" + type);
        }

        double totalNum = 0;//总数
        double allTotalPrice = 0; //总合计
        int j = 0;
        int j1 = 0;
        // With normal models [A, B] and return model [R], indexType0 is 2. The normal pass walks
        // indices 0 to 1 and the return pass walks index 2 only.
        if (isReturn) {
            j = indexType0;
        }
        for (int i = j; i < (isReturn ? modelList.size() : indexType0); i++) {
            String product_model = modelList.get(i);//货号
            List<String> sizelist = new ArrayList<>();//存放每个输入信息中的所有尺码
            List<String> sortlist = new ArrayList<>();
            // Counts the groups printed so far, so the blank line between groups can be left out
            // after the last one.
            j1++;//已打印的货号组数，用于判断组之间是否空行
            StringBuilder returnData = new StringBuilder();
            // Every model in modelList was put into its map by addMessageToMap, so the lookup
            // returns a list with at least one row.
            List<ProductMessgae110Params> list = map.get(product_model);//得到对应货号的数据
            if (list.size() >= 1) {
                ProductMessgae110Params products = list.get(0);

                // When both model and name are on, the name gets its own line and the column shows
                // only the model.
                if(config.isShowProductModel && config.isShowProductName ) println("名称：" + products.product_name);

                // The first column is 12 wide when the subtotal column is shown, and 18 wide
                // otherwise.
                if(config.isShowProductModel)returnData.append(formatStringWithWidth( "货号",config.isShowXiaoji?12:18));
                else if(config.isShowProductName)returnData.append(formatStringWithWidth( "名称",config.isShowXiaoji?12:18));
                if(config.isShowProductColor)returnData.append(formatStringWithWidth( "颜色",8));

                // Gathers the union of size names across every color row and inserts each new name
                // before the first one that compares greater. For example, inserting "38", then
                // "36", then "40" gives [36, 38, 40], and a name is never added twice.
                for (ProductMessgae110Params value : list) {
                    for (String key : value.sizelist.keySet()) {
                        if (!sizelist.contains(key)) {
                            int i2 = 0;
                            boolean insertOk = false;

                            for (String aSizelist : sizelist) {
                                if (key.compareTo(aSizelist) < 0) {
                                    insertOk = true;
                                    sizelist.add(i2, key);
                                    break;
                                } else {
                                    i2++;
                                }
                            }
                            if (!insertOk) {
                                sizelist.add(key);
                            }
                        }
                    }
                }
                StringBuilder printstr = new StringBuilder();

                // Both flags start true and become false as soon as a size is missing from
                // clothSize in that letter case or has leading or trailing spaces. One true flag
                // means every size is a known garment size.
                boolean flag_lower = true , flag_upper = true;
                for (String tag : sizelist) {
                    boolean flag = tag.trim().length() == tag.length();//去掉前后可以空格判断 如果尺码名称包含空格 则按字符串形式进行排序
                    flag_lower = flag_lower && clothSize.contains(tag.trim().toLowerCase()) && flag;
                    flag_upper = flag_upper && clothSize.contains(tag.trim().toUpperCase()) && flag ;
                    if(!(flag_lower || flag_upper)){
                        break;
                    }
                }
                // Garment sizes are ordered by clothSizeSort; any other set is sorted as strings,
                // so "100" comes before "90".
                if(flag_lower || flag_upper){
                    //所有尺码均为服装的尺码 均可按服装尺码进行排序
                    sortlist.addAll(clothSizeSort(sizelist));
                }else{
                    Collections.sort(sizelist);
                    sortlist.addAll(sizelist);
                }

                // The header lists the sorted sizes separated by single spaces, and each row
                // prints its quantities in this same order.
                for (String s : sortlist) {
                    if (s.length() == 1) {//单句没有自动补0
                        s = "" + s;
                    }
                    printstr.append(s);
                    printstr.append(" ");
                }

                if (config.isShowProductSize) returnData.append(formatStringWithWidth(printstr.toString(), 8));
                if (config.isShowProductPrice) returnData.append(formatStringWithWidth( "单价", 2, 6));
                if (config.isShowNumber) returnData.append(formatStringWithWidth("数量", 2, 8));
                if(config.isShowUnit) returnData.append(formatStringWithWidth("单位", 2, 6));

                // formatStringBuilderWithWidth brings the header to width 57 so that the subtotal
                // column starts at a fixed place.
                formatStringBuilderWithWidth(returnData,57);
                returnData.append(' ');
                if (config.isShowXiaoji) returnData.append(formatStringWithWidth( "小计", 2, 8));
                println(returnData.toString());
                //打印明细数据
                for (int k = 0; k < list.size(); k++) {
                    StringBuilder returnData1 = new StringBuilder();

                    if(config.isShowProductModel && config.isShowProductName )   returnData1.append(formatStringWithWidth(product_model,config.isShowXiaoji?12:18));
                    else
                    {
                        if(config.isShowProductModel)returnData1.append(formatStringWithWidth(product_model,config.isShowXiaoji?12:18));
                        if(config.isShowProductName)returnData1.append(formatStringWithWidth(list.get(k).product_name,config.isShowXiaoji?12:18));
                    }
                    if (config.isShowProductColor) returnData1.append(formatStringWithWidth(list.get(k).color_name, 8));

                    // Rows walk sortlist rather than their own map, so every row has one quantity
                    // per header size.
                    Iterator<String> sizes = sortlist.iterator();//得到按顺序排好的尺码 打印的尺码的顺序
                    //打印尺码列
                    double subtotal = 0;//小计

                    StringBuilder xquantity = new StringBuilder();
                    while (sizes.hasNext()) {
                        String prodcutsizeName = sizes.next();
                        double size_count ;

                        // A size missing for this color prints as 0 and adds nothing to the row
                        // subtotal.
                        if(list.get(k).sizelist.containsKey(prodcutsizeName)){//存在则打印对应的数量
                            size_count = list.get(k).sizelist.get(prodcutsizeName);
                            // With units shown and a positive ratio, the stored quantity is
                            // divided by the ratio. For example, 24 with a ratio of 12 prints as
                            // 2, and that 2 is what the row subtotal and the block total add up.
                            if(config.isShowUnit && list.get(k).unitChooseName != null && JxcStringUtils.isNotBlank( list.get(k).unitChooseRatio)){
                                Double ratio = Double.parseDouble(list.get(k).unitChooseRatio);
                                if(ratio > 0){

                                    size_count = size_count / ratio  ;
                                }
                            }
                            xquantity.append(amountPrint((size_count)));
                            xquantity.append("  ");
                        }else{//不存在则打印置为0
                            size_count =0;
                            xquantity.append("0  ");
                        }
                        subtotal = subtotal + size_count;
                    }
                    if (config.isShowProductSize) {
                        String quantitystr = formatStringWithWidth(xquantity.toString(), 8);
                        // Adds one space when neither the row nor the quantity text supplies one,
                        // so two columns never run together.
                        if (!JxcStringUtils.endWith(returnData1.toString()," ") && !JxcStringUtils.startWith(quantitystr," ")) {
                            returnData1.append(" ");
                        }
                        returnData1.append(quantitystr);
                    }
                    //打印单价
                    if(config.isShowProductPrice)
                    {

                        // The unit price is multiplied by the same ratio used to divide the
                        // quantities. For example, 5 with a ratio of 12 prints as ￥60.
                        if (isManager) {
                            if (config.isShowUnit && list.get(k).unitChooseName != null && JxcStringUtils.isNotBlank( list.get(k).unitChooseRatio) && Double.parseDouble(list.get(k).unitChooseRatio) > 0) {
                                returnData1.append(formatStringWithWidth( "￥" + CommonConst.df.format(list.get(k).amt * Double.parseDouble( list.get(k).unitChooseRatio)), 2, 6));
                            } else {
                                returnData1.append(formatStringWithWidth( "￥" + CommonConst.df.format(list.get(k).amt), 2, 6));
                            }

                        } else {
                            returnData1.append(formatStringWithWidth(  "***", 2, 6));
                        }

                    }
                    //打印数量
                    if(config.isShowNumber)
                    {
                        // subtotal is the row's summed quantity across all sizes, already in
                        // chosen units where a ratio applied.
                        String subtotalstr = formatStringWithWidth( amountPrint(subtotal), 2, 8);

                        if (!JxcStringUtils.endWith(returnData1.toString()," ") && !JxcStringUtils.startWith(subtotalstr," ")) {//最小长度边界上
                            returnData1.append(" ");
                        }

                        if (config.isShowUnit && list.get(k).unitChooseName != null && JxcStringUtils.isNotBlank(list.get(k).unitChooseRatio)) {
                            if(Double.parseDouble(list.get(k).unitChooseRatio) > 0 ){
                                returnData1.append(subtotalstr);
                            }else{
                                returnData1.append(subtotalstr);
                            }

                        } else {
                            returnData1.append(subtotalstr);
                        }
                    }
                    System.out.println("     " + returnData1);
                    //打印小计
                    double subtotal1 = 0;

                    // With units shown, subtotal is in chosen units where it was converted, so the
                    // price is multiplied back by that ratio (1 where it was not). For example,
                    // 5 × 12 × 2 = 120, which equals 5 × 24.
                    if (config.isShowUnit) {//显示单位的时候要将单价*转换比例，计算小计金额
                        subtotal1 = list.get(k).amt * (list.get(k).unitChooseName != null && JxcStringUtils.isNotBlank(list.get(k).unitChooseRatio)
                                && Double.parseDouble(list.get(k).unitChooseRatio) > 0 ? Double.parseDouble(list.get(k).unitChooseRatio) : 1) * subtotal;
                    } else {
                        subtotal1 = list.get(k).amt * subtotal;
                    }
                    if(config.isShowUnit)
                    {
                        // A row without a unit name gets five spaces so the columns after it stay
                        // aligned.
                        if (list.get(k).unitChooseName != null) {
                            returnData1.append(formatStringWithWidth(String.valueOf(list.get(k).unitChooseName), 2, 6));

                        } else {
                            returnData1.append("     ");
                        }
                    }

                    // Pads the row to width 56 before the subtotal, one less than the header's 57
                    // plus its space.
                    formatStringBuilderWithWidth(returnData1,56);

                    if(config.isShowXiaoji)returnData1.append(formatStringWithWidth( isManager ? "￥" + CommonConst.df.format(subtotal1) : "***", 2, 10));
                    println(returnData1.toString());
                    //打印备注
                    if(config.isShowProductRemark)println("备注:" + list.get(k).description);
                    // The block totals add up every color row of every model in the range.
                    totalNum = totalNum + subtotal;//总计

                    allTotalPrice = allTotalPrice + subtotal1;
                }

                //每个货号的数据为一组，组与组之间空一行
                if (j1 < map.keySet().size()) {
                    println("");
                }
            }
        }
        printLine();

            // The quantity line adds a main-unit label when units are shown.
            if(config.isShowNumber)
            {
                if(config.isShowUnit) println(formatSplitLayout(type + "总数量（主单位）：",  amountPrint( totalNum)));
                else println(formatSplitLayout(type + "总数量：", amountPrint( totalNum)));
            }

            // allTotalPrice is built from positive quantities, so the return total gets its minus
            // sign only in the printed text.
            if (isReturn) {//退货需要体现出负数
        println( formatSplitLayout( type + "总计：", isManager ? "￥-" + CommonConst.df.format(allTotalPrice) : "***"));
    } else {
    println( formatSplitLayout( type + "总计：", isManager ? "￥" + CommonConst.df.format(allTotalPrice) : "***"));
}
    }


    /**
     * Puts one order line into the map for its model. A line whose color already has a row under
     * that model adds its size to that row; otherwise a new row is created. Because put keeps one
     * quantity per size, a repeated model, color and size keeps the latest amount. Only a model
     * new to this map is recorded in modelList, so a model that has both normal and return lines
     * appears twice there, once in each region.
     */
    private void addMessageToMap(ReceiptPrintMessage.PrintMessage pm, Map<String, List<ProductMessgae110Params>> map, int type) {
        boolean booExsit = false;
        if (map.containsKey(pm.getProduct_model())) {
            List<ProductMessgae110Params> tempList = map.get(pm.getProduct_model());
            for (ProductMessgae110Params p : tempList) {
                // Rows are matched by color name alone within one model.
                if (p.color_name.equals(pm.getColor_name())) {
                    booExsit = true;
                    p.sizelist.put(pm.getSize_name(), pm.getAmount());
                    break;
                }
            }
            if (booExsit == false) {
                ProductMessgae110Params products1 = new ProductMessgae110Params(pm.getProduct_name(), pm.getColor_name(), pm.getSale_price(), String.valueOf(pm.getPurchase_price()), pm.getAmt(), receiptPrintMessage.getOrdertype(), type, pm.getUnitChooseName(), pm.getUnitChooseRatio(), pm.getDescription());
                products1.sizelist.put(pm.getSize_name(), pm.getAmount());
                tempList.add(products1);
            }
        } else {
            ProductMessgae110Params products1 = new ProductMessgae110Params(pm.getProduct_name(), pm.getColor_name(), pm.getSale_price(), String.valueOf(pm.getPurchase_price()), pm.getAmt(), receiptPrintMessage.getOrdertype(), type, pm.getUnitChooseName(), pm.getUnitChooseRatio(), pm.getDescription());
            products1.sizelist.put(pm.getSize_name(), pm.getAmount());
            List<ProductMessgae110Params> tempList = new ArrayList<>();
            tempList.add(products1);
            map.put(pm.getProduct_model(), tempList);
            // Normal models are inserted at indexType0 and return models are appended, which keeps
            // the two regions of modelList in order.
            if (type == 0) {//正常
                modelList.add(indexType0, pm.getProduct_model());
                indexType0 = indexType0 + 1;
            } else {
                modelList.add(pm.getProduct_model());
            }
        }
    }

    /**
     * Builds the text-only preview from the raw product list with no grouping by model or color:
     * one line per order line. Columns are padded to the fixed widths 36, 42 and 52. Masking reads
     * isManager as set by the last formatMessage call, not from msg.
     */
    @Override
    public String[] preview(ReceiptPrintConfig config , ReceiptPrintMessage msg) {
        clearText();

        // The ticket name wins for every order type; the default title is chosen by order type
        // only when the name is null or empty.
        if (config.ticketName != null && !config.ticketName.equals("")) {
            addString(config.ticketName ,0);
        }else{
            if (msg.getOrdertype() == 0) {
                addString("采购单",0);
            } else {
                addString( "销售单",0);
            }
        }

        addString(config.headerString,0);
        addString(formatSplitLayout(
                                config.isShowCompanyName? "店铺名称：" + msg.getCompany_name():"",
                                config.isShowDate? ((msg.getOrdertype() == 0 ? "采购时间：" : "销售时间：") + msg.getSign_date()):""
        ));
        addLine();

        StringBuilder spro = new StringBuilder();

        if(config.isShowProductName) spro.append(formatStringWithWidth( "名称",12));
        if(config.isShowProductModel) spro.append(formatStringWithWidth( "货号",12));
        if(config.isShowProductColor) spro.append(formatStringWithWidth( "颜色",8));
        // The size header uses the label chosen in formatMessage.
        if(config.isShowProductSize) spro.append(formatStringWithWidth( size_print,4));
        formatStringBuilderWithWidth(spro,36);
        if(config.isShowProductPrice) spro.append(formatStringWithWidth( "单价",2,6));

        formatStringBuilderWithWidth(spro,42);//价格
        spro.append(formatStringWithWidth( "数量",2,5));//数量
        if(config.isShowProductType) spro.append(formatStringWithWidth( "类型",2,5));
        formatStringBuilderWithWidth(spro,52);
        spro.append(formatStringWithWidth( "小计",2,8));

        addString(spro.toString());
        addString("");
        double amount = 0;
        double amt_sum = 0;
        for (int i = 1; i <= msg.getProductList().size(); i++) {
            ReceiptPrintMessage.PrintMessage product = msg.getProductList().get(i - 1);

            StringBuilder stringBuilder110 = new StringBuilder();
            if(config.isShowProductName)  stringBuilder110.append(formatStringWithWidth(  product.getProduct_name(),12));
            if(config.isShowProductModel) stringBuilder110.append(formatStringWithWidth(  product.getProduct_model(),12));
            if(config.isShowProductColor) stringBuilder110.append(formatStringWithWidth( product.getColor_name(),8));
            if(config.isShowProductSize) stringBuilder110.append(formatStringWithWidth( product.getSize_name(),4));
            formatStringBuilderWithWidth(stringBuilder110,36);
            if(config.isShowProductPrice) stringBuilder110.append(formatStringWithWidth(  isManager ? String.valueOf(product.getAmt()) : "***",2,6));
            formatStringBuilderWithWidth(stringBuilder110,42);
            stringBuilder110.append(formatStringWithWidth(  String.valueOf(product.getAmount()),2,5));//数量
            // Type 0 shows a purchase or sale label depending on order type, type 1 shows the
            // return label, and any other type shows nothing.
            if(config.isShowProductType) stringBuilder110.append(formatStringWithWidth(  product.getType() == 0 ? (msg.getOrdertype() == 0 ? "进货" : "销售") : (product.getType() == 1 ? "退货" : ""),2,5));
            formatStringBuilderWithWidth(stringBuilder110,52);
            // Amount times unit price, with no unit conversion. For example, 3 at 20.0 gives 60.0,
            // printed through String.valueOf without currency formatting.
            double singleTotalPrice = product.getAmount() * product.getAmt();
            stringBuilder110.append(formatStringWithWidth( String.valueOf(singleTotalPrice),2,8));
            addString(stringBuilder110.toString());
            addString("");

            // These sums cover normal and return lines alike, with returns adding positively just
            // as normal lines do.
            amount += product.getAmount();
            amt_sum += singleTotalPrice;
        }
        //底部统计
        addLine();
        if(config.isShowNumber)addString( formatSplitLayout("数量：", String.valueOf(amount)));
        addString( formatSplitLayout("总计：", isManager ?  "￥" + String.valueOf(amt_sum): "***"));
        addLine();
        addString( formatSplitLayout("应付：", isManager ? "￥" + String.valueOf(msg.getOrder_amt()) : "***"));
        addString( formatSplitLayout("优惠：", isManager ? "￥" + String.valueOf(msg.getRebate_amt())  : "***"));
        if(config.isShowTruePay)addString( formatSplitLayout("实付：", isManager ? "￥" + String.valueOf(msg.getTruePay()) : "***"));
        if(config.isShowDebtAmt)addString( formatSplitLayout("欠款：", isManager ? "￥" + String.valueOf(msg.getDebt_amt()) : "***"));
        addLine();

        StringBuilder returnData2 = new StringBuilder();
        List<String> temp = new ArrayList<>();

        if(config.isShowDepot)temp.add( "库房：" + msg.getDepot_name());
        if(config.isShowCustomer)temp.add( (msg.getOrdertype() == 0 ? "供应商：" : "客户：") + msg.getCustomer_name());
        if(config.isShowRealName)temp.add( (msg.getOrdertype() == 0 ? "采购员：" : "销售员：") + msg.getRealName());

        // Depot, customer and staff entries that are switched on go through formatLinearString
        // with 3 as its second argument.
        String line1 = formatLinearString(temp.toArray(), 3).toString();

        returnData2.append(line1);
        // When shouldNextLine reports the builder is full, its text is emitted and a new builder
        // holds the delivery field.
        if(shouldNextLine( returnData2)) {
            addString(returnData2.toString());
            returnData2 = new StringBuilder();
        }

        if(config.isShowSendType)returnData2.append(formatStringWithWidth("发货方式：" + (msg.getDelivery_type() == null ? "": (msg.getDelivery_type().equals("0") ? "自提" : msg.getDelivery_type().equals("1") ? "快递" : msg.getDelivery_type().equals("2") ? "物流" : msg.getDelivery_type().equals("3") ? "送货" : "")), 21).toString());
        addString(returnData2.toString());

        addLine();
        addString( "备注：" + msg.getRemark() );
        addLine();
        addString(  formatSplitLayout("技术支持（全国）：000-00000000","指尖进销存"));
        addString("");
        addString("");
        addString("");
        addString("");
        addString("");
        // The texts from getCenterText and getLeftText are returned in that order.
        return new String[]{getCenterText(),getLeftText()};
    }
}
