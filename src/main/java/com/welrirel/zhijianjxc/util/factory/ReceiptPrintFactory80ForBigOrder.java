/*
 * Builds a printed ticket for a purchase or sales order as ESC printer commands, plus a text
 * preview, grouping line items by product model and color so each model prints as one
 * size-by-color table. formatMessage must run first: it stores the message and derives the
 * amount-hiding flag and the size column label that formatPrint and preview read. formatPrint
 * sorts items into normal and return groups through addMessageToMap, which also records the order
 * models print in. printDataDetails then prints each group's tables and totals, after which
 * formatPrint prints order totals, party and delivery details, QR images and the footer. preview
 * lists items one per line without grouping.
 */
package com.welrirel.zhijianjxc.util.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gprinter.command.EscCommand;
import com.welrirel.zhijianjxc.bean.ReceiptPrintConfig;
import com.welrirel.zhijianjxc.bean.ReceiptPrintMessage;
import com.welrirel.zhijianjxc.util.BitmapUtil;
import com.welrirel.zhijianjxc.util.JxcStringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 针对大单打印汇总
 */
public class ReceiptPrintFactory80ForBigOrder extends ReceiptPrintFactory {
    /**
     * 为 false 时隐藏金额
     */
    private boolean isManager;
    /**
     * Used only to render the ticket title into a bitmap.
     */
    private Context ctx;
    /**
     * Product models in print order. Entries before indexType0 are models from normal (type 0)
     * items and the rest are models from return items, so printDataDetails can walk each section
     * by index range.
     */
    private List<String> modelList = new ArrayList<>();
    /**
     * Count of type-0 models in modelList, and the insert position for the next one. Return models
     * are appended after it. Example: adding sale A, then return R, then sale B gives [A, B, R]
     * with indexType0 = 2.
     */
    private int indexType0 = 0;
    /**
     * Set by formatMessage and read throughout formatPrint, so formatMessage has to run before
     * formatPrint.
     */
    private ReceiptPrintMessage receiptPrintMessage;

    /**
     * Column label for sizes. formatMessage sets it from the origin specification code, and only
     * preview reads it.
     */
    private String size_print;

    /**
     * Package-private, so instances are created from within this package.
     */
    ReceiptPrintFactory80ForBigOrder(Context ctx) {
        this.ctx = ctx;
    }


    /**
     * Stores the message and derives state for later calls. Amounts show for managers and for
     * every order whose type is not 0, so only non-managers viewing type-0 (purchase) orders get
     * *** in place of amounts. The origin specification must be non-null: "3" labels sizes 产地, "1"
     * or "2" 规格, anything else 尺码.
     */
    @Override
    public void formatMessage(ReceiptPrintMessage message, ReceiptPrintConfig config) {
        receiptPrintMessage = message;
        isManager = receiptPrintMessage.getIs_manager() || receiptPrintMessage.getOrdertype() != 0;
        // Width handed to the parent class here, before formatPrint lays out any text.
        setLineWidth(47);
        String origin_specification = receiptPrintMessage.getOrigin_specification();
        if (origin_specification.equals("3")) {
            size_print = "产地";
        } else if (origin_specification.equals("1") || origin_specification.equals("2")) {
            size_print = "规格";
        } else {
            size_print = "尺码";
        }
    }

    /**
     * Writes the whole ticket into esc in a fixed order: title, header, order number, shop and
     * date, item tables for normal then return items, money totals, party and delivery details, QR
     * images, extra lines and footer. Each block prints only when its config flag is set.
     */
    @Override
    public void formatPrint(ReceiptPrintConfig config, EscCommand esc) {
        // Registers esc with the parent before any println or printLine call below. clearText then
        // resets text left from an earlier ticket.
        setEscCommand(esc);
        //清空text
        clearText();
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        // 小票名称
        String name;
        // Type-0 orders use orderTitleName and other orders use ticketName. A null or empty name
        // falls back to 采购单 or 销售单.
        if (receiptPrintMessage.getOrdertype() == 0) {
            name = config.orderTitleName != null && !config.orderTitleName.equals("") ? config.orderTitleName : "采购单";
        } else {
            name = config.ticketName != null && !config.ticketName.equals("") ? config.ticketName : "销售单";
        }
        // The title is rendered as an image through ctx rather than sent as printer text.
        esc.addOriginRastBitImage(BitmapUtil.StringtoBitmap(ctx, name), 550, 0);
        esc.addText("                                              \n");
        if (config.headerString != null && !config.headerString.isEmpty()) {
            // Headers under 14 characters get four spaces on each side; longer ones print as
            // given. With no header, a blank line keeps the spacing.
            if (config.headerString.length() < 14) {
                println("    " + config.headerString + "    ", 0);
            } else {
                println(config.headerString, 0);
            }
        } else {
            esc.addText("                               \n");
        }

        println("");

        if (config.isShowOrderSn) {
            println("单据号:" + JxcStringUtils.defaultString(receiptPrintMessage.getOrderSn()));
        }

        String companyName;
        if (config.isShowCompanyName) {
            companyName = receiptPrintMessage.getCompany_name();
        } else {
            companyName = "";
        }
        // companyName is empty when the flag is off, so this row prints only when the flag is on
        // and the message has a non-empty name.
        if (!companyName.isEmpty() && config.isShowCompanyName) {
            println(formatSplitLayout("店铺名称：", companyName));
        }
        String signDate;
        if (config.isShowDate) {
            signDate = receiptPrintMessage.getSign_date();
        } else {
            signDate = "";
        }
        // The date row is labelled 采购时间 for type-0 orders and 销售时间 otherwise, and is skipped when
        // the flag is off or the date is empty.
        if (!signDate.isEmpty()) {
            if (receiptPrintMessage.getOrdertype() == 0) {
                println(formatSplitLayout("采购时间：", signDate));
            } else {
                println(formatSplitLayout("销售时间：", signDate));
            }
        }

        // Items of type 0 go to printMaps and every other type goes to printMapsBack as returns.
        // Both maps are keyed by product model, and addMessageToMap also fills modelList, which
        // fixes the order models print in.
        Map<String, List<ProductMessgae110Params>> printMaps = new HashMap<>();
        Map<String, List<ProductMessgae110Params>> printMapsBack = new HashMap<>();
        for (int i = 1; i <= receiptPrintMessage.getProductList().size(); i++) {
            ReceiptPrintMessage.PrintMessage printMessage = receiptPrintMessage.getProductList().get(i - 1);
            if (printMessage.getType() == 0) {
                addMessageToMap(printMessage, printMaps, 0);
            } else {
                addMessageToMap(printMessage, printMapsBack, 1);
            }
        }
        // Normal items print before returns, each section with its own table and totals. An empty
        // section prints nothing.
        if (printMaps.size() > 0) {
            printDataDetails(printMaps, config, receiptPrintMessage.getOrdertype(), false);
        }
        if (printMapsBack.size() > 0) {
            printDataDetails(printMapsBack, config, receiptPrintMessage.getOrdertype(), true);
        }
        // Order money rows follow this divider. Each one shows *** in place of the amount when
        // isManager is false.
        printLine();
        if (config.isShowTotalAmount) {
            // The total passes the order amount and the other cost through the parent's
            // getTotalAmt.
            println(formatSplitLayout("总计:", isManager ? "￥" + amtPrint(getTotalAmt(receiptPrintMessage.getOrder_amt(), receiptPrintMessage.getOther_cost_price())) : "***"));
        }
        if (config.isShowRebate) {
            println(formatSplitLayout("优惠：", isManager ? "￥" + amtPrint(receiptPrintMessage.getRebate_amt()) : "***"));
        }
        // Points deduction shows only on type-1 orders.
        if (config.isShowDiscount && receiptPrintMessage.getOrdertype() == 1) {
            println(formatSplitLayout("积分抵现:", isManager ? "￥" + amtPrint(receiptPrintMessage.getDiscount_amt()) : "***"));
        }
        if (config.isShowOtherAmt) {
            // Uses the message's own cost name as the label when it is present, otherwise 其他费用.
            println(formatSplitLayout(receiptPrintMessage.getOther_cost_name() != null && !receiptPrintMessage.getOther_cost_name().isEmpty() ? receiptPrintMessage.getOther_cost_name() + "：" : "其他费用：", isManager ? "￥" + amtPrint(receiptPrintMessage.getOther_cost_price()) : "***"));
        }
        // Computed once from order amount, rebate and discount. It is used both for the payable or
        // receivable row and as input to getTruePay.
        double amt = getReceiptAndPayAmt(receiptPrintMessage.getOrder_amt(), receiptPrintMessage.getRebate_amt(), receiptPrintMessage.getDiscount_amt());
        if (config.isShowOrderAmt) {
            if (receiptPrintMessage.getOrdertype() == 0) {
                println(formatSplitLayout("应付：", isManager ? "￥" + amtPrint(amt) : "***"));
            } else {
                println(formatSplitLayout("应收：", isManager ? "￥" + amtPrint(amt) : "***"));
            }
        }
        if (config.isShowDeductionAmt) {
            println(formatSplitLayout("抵扣金额:", isManager ? "￥" + amtPrint(receiptPrintMessage.getDeductionAmt()) : "***"));//抵扣金额
        }
        if (config.isShowDebtAmt) {

            // A non-empty org_debt_amt string is parsed and shown in place of debt_amt. A
            // non-numeric string makes parseDouble throw NumberFormatException.
            if (receiptPrintMessage.getOrg_debt_amt() != null && !receiptPrintMessage.getOrg_debt_amt().equals("")) {
                //拿单子之前的欠款
                println(formatSplitLayout("欠款：", isManager ? "￥" + amtPrint(Double.parseDouble(receiptPrintMessage.getOrg_debt_amt())) : "***"));
            } else {
                println(formatSplitLayout("欠款：", isManager ? "￥" + amtPrint(receiptPrintMessage.getDebt_amt()) : "***"));

            }
        }
        // Computed even when the paid row is hidden.
        double truePay = getTruePay(receiptPrintMessage.getTruePay(),amt,receiptPrintMessage.getOrg_debt_amt());
        if (config.isShowTruePay) {
            if (receiptPrintMessage.getOrdertype() == 0) {
                println(formatSplitLayout("实付：", isManager ? "￥" + amtPrint(truePay) : "***"));
            } else {
                println(formatSplitLayout("实收：", isManager ? "￥" + amtPrint(truePay) : "***"));
            }
        }
        if (config.isShowSettlementAccount) {
            //结算账户
            println(formatSplitLayout("结算账户：", receiptPrintMessage.getAccount_name() == null ? "" : receiptPrintMessage.getAccount_name()));
        }
        //如果以上打印了其中一个，就底部打印划线
        if (config.isShowTotalAmount || config.isShowRebate || (config.isShowDiscount && receiptPrintMessage.getOrdertype() == 1) || config.isShowOtherAmt || config.isShowOrderAmt || config.isShowDeductionAmt || config.isShowDebtAmt || config.isShowTruePay || config.isShowSettlementAccount) {
            // The condition above repeats the flags of every row printed since the last divider,
            // so this divider appears only when at least one of them printed. A new row in that
            // block needs its flag added to the condition.
            printLine();
        }
        if (config.isShowDepot) {
            println("库房：" + receiptPrintMessage.getDepot_name());
        }
        if (config.isShowCustomer) {
            // The bracketed debt is appended only for type-1 orders, with isShowTotalDebtAmt on
            // and a customer for which isCheckCustomer is false. Its label comes from the parent's
            // systemSet.
            println((receiptPrintMessage.getOrdertype() == 0 ? "供应商：" : "客户：")
                    + receiptPrintMessage.getCustomer_name() +
                    (config.isShowTotalDebtAmt && receiptPrintMessage.getOrdertype() == 1 && config.isShowCustomer && !receiptPrintMessage.isCheckCustomer() ? "(" + systemSet.debtAmtShowTypeStr() + ":" + amtPrint(receiptPrintMessage.getTotalDebtAmt()) + ")" : ""));
        }
        if (config.isShowCustomerPhone) {
            // The phone row prints only for type-1 orders, even with the flag on.
            if (receiptPrintMessage.getOrdertype() == 1) {
                println("客户电话:" + (receiptPrintMessage.getTelePhone() != null ? receiptPrintMessage.getTelePhone() : ""));
            }
        }
        if (config.isShowCustomerAddre) {
            println((receiptPrintMessage.getOrdertype() == 0 ? "供应商地址:" : "客户地址:") + receiptPrintMessage.getPrint_address());
        }
        //只有销售才打印积分数据
        if (receiptPrintMessage.getOrdertype() != 0) {
            if (config.isShowInteral) {
                println("本单积分：" + receiptPrintMessage.getChange_interal());
            }
            if (config.isShowTotalInteral) {
                println("客户总积分：" + receiptPrintMessage.getIntegral());
            }
        }
        //采购员和销售员
        if (config.isShowRealName) {
            println((receiptPrintMessage.getOrdertype() == 0 ? "采购员：" : "销售员：") + receiptPrintMessage.getRealName());
        }
        if (config.isShowSendType) {
            // Delivery codes "0" to "3" map to 自提, 快递, 物流 and 送货. A null or unknown code leaves
            // the label empty, but the row still prints.
            String deliveryTypeMsg = "";
            if (receiptPrintMessage.getDelivery_type() != null) {
                switch (receiptPrintMessage.getDelivery_type()) {
                    case "0":
                        deliveryTypeMsg = "自提";
                        break;
                    case "1":
                        deliveryTypeMsg = "快递";
                        break;
                    case "2":
                        deliveryTypeMsg = "物流";
                        break;
                    case "3":
                        deliveryTypeMsg = "送货";
                        break;
                    default:
                        break;
                }
            }
            println("发货方式：" + deliveryTypeMsg);
        }
        if (config.isShowLogisticsNumber) {
            // The tracking number prints only for a non-empty delivery type other than "0". The
            // company name is added in brackets only when the number and company are both
            // non-empty.
            if (JxcStringUtils.isNotEmpty(receiptPrintMessage.getDelivery_type()) && !"0".equals(receiptPrintMessage.getDelivery_type())) {
                println("快递单号:" + JxcStringUtils.defaultString(receiptPrintMessage.getLogisticsNumber())
                        + (!JxcStringUtils.isEmpty(receiptPrintMessage.getLogisticsNumber()) && !JxcStringUtils.isEmpty(receiptPrintMessage.getDeliveryCompanyName()) ? "(" + JxcStringUtils.defaultString(receiptPrintMessage.getDeliveryCompanyName()) + ")" : ""));
            }
        }
        if (config.isShowRemark) {
            println("备注：" + receiptPrintMessage.getRemark());
        }
        if (config.isShowDepot || config.isShowCustomer || (config.isShowCustomerPhone && receiptPrintMessage.getOrdertype() == 1) || config.isShowCustomerAddre || (receiptPrintMessage.getOrdertype() != 0 && (config.isShowInteral || config.isShowTotalInteral)) || config.isShowRealName || config.isShowDate || config.isShowSendType || config.isShowRemark) {
            // Like the divider after the money rows, this one depends on a condition listing the
            // rows above it. Keep the condition in step when adding a row.
            printLine();

        }

        Bitmap erweima1 = null, erweima2 = null;
        // Each QR image is loaded only when its flag is set and its file exists. It is then
        // converted by convertToBMW at its own width and height.
        if (config.isCheckedErweima1 && new File(config.erweimafile1).exists()) {
            Bitmap qrCodeBitmap1 = BitmapFactory.decodeFile(config.erweimafile1);
            erweima1 = BitmapUtil.convertToBMW(qrCodeBitmap1, qrCodeBitmap1.getWidth(), qrCodeBitmap1.getHeight(), 25);
        }
        if (config.isCheckedErweima2 && new File(config.erweimafile2).exists()) {
            Bitmap qrCodeBitmap2 = BitmapFactory.decodeFile(config.erweimafile2);
            erweima2 = BitmapUtil.convertToBMW(qrCodeBitmap2, qrCodeBitmap2.getWidth(), qrCodeBitmap2.getHeight(), 25);
        }
        // When both images are ready, they print side by side from mergeBitmap under one caption
        // line. Otherwise, whichever single image loaded prints alone under its own caption.
        if (config.isCheckedErweima2 && config.isCheckedErweima1 && erweima1 != null && erweima2 != null) {
            println(config.ewmname1Str + ":               " + config.ewmname2Str + ":");
            Bitmap mergedQrCodes = BitmapUtil.mergeBitmap(erweima1, erweima2);
            esc.addOriginRastBitImage(mergedQrCodes, 480, 0);//二维码
            println("");
        } else if (config.isCheckedErweima1 && erweima1 != null) {
            println(config.ewmname1Str + ":");
            esc.addOriginRastBitImage(erweima1, 240, 0);//二维码
            println("");
        } else if (config.isCheckedErweima2 && erweima2 != null) {
            println(config.ewmname2Str + ":");
            esc.addOriginRastBitImage(erweima2, 240, 0);//二维码
            println("");
        }
        // This divider follows the flags alone, so it prints even when a checked image file was
        // absent.
        if (config.isCheckedErweima2 || config.isCheckedErweima1) printLine();
        // Each custom line prints as given, followed by one divider if there was any.
        for (int i = 0; i < config.checkedCustomAdditionInfoList.size(); i++) {
            println(config.checkedCustomAdditionInfoList.get(i));
        }
        if (config.checkedCustomAdditionInfoList.size() > 0) printLine();
        if (config.isShowCheckWChatSharePrint) {//分享二维码
            // shareQrcode comes from the parent class and must be non-null when this flag is on,
            // since its width and height are read directly.
            Bitmap shareQrcode1 = BitmapUtil.convertToBMW(shareQrcode, shareQrcode.getWidth(), shareQrcode.getHeight(), 25);
            esc.addOriginRastBitImage(shareQrcode1, 240, 0);
            println("");
        }
        if (config.isShowCheckDefaultPrint) println("指尖进销存APP 提供技术支持", 0);//指尖进销存 APP 提供技术支持
        // Four empty lines end the ticket.
        println("");
        println("");
        println("");
        println("");
    }

    /**
     * One row of an item table: a product model and color, with the quantity per size held in
     * sizelist. Name, prices, amt, unit and description come from the first item seen for that
     * model and color; later items of the same color only add sizes.
     */
    private class ProductMessgae110Params {
        public String product_name;
        public String color_name;
        public String sale_price;
        public String purchase_price;
        /**
         * Unit price. A row's money subtotal is amt × unit ratio × summed quantity.
         */
        public double amt;
        /**
         * Size name to quantity. A repeated size replaces the stored value rather than adding to
         * it.
         */
        public Map<String, Double> sizelist = new HashMap<>();
        public int ordertype;
        public int type;//0:采购or销售 1:退货
        public String unitChooseName;
        /**
         * Parsed with Double.parseDouble wherever it is used. Null or blank means quantities are
         * not converted.
         */
        public String unitChooseRatio;
        public String description;//备注

        ProductMessgae110Params(String product_name, String color_name, String sale_price, String purchase_price, double amt, int ordertype, int type, String unitChooseName, String unitChooseRatio, String description) {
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
     * Merges one item into printMaps, first by model and then by color. If the model and color
     * already exist, the item only sets its size in that color's sizelist. A new color under a
     * known model adds a row. A new model adds a list and records the model in modelList: in the
     * type-0 block for normal items, or at the end for returns.
     */
    private void addMessageToMap(ReceiptPrintMessage.PrintMessage printMessage, Map<String, List<ProductMessgae110Params>> printMaps, int type) {
        if (printMaps.containsKey(printMessage.getProduct_model())) {
            boolean contain = false;
            List<ProductMessgae110Params> pList = printMaps.get(printMessage.getProduct_model());
            for (ProductMessgae110Params params : pList) {
                // Stops at the first matching color; contain ends false only when no stored color
                // matched.
                if (params.color_name.equals(printMessage.getColor_name())) {
                    params.sizelist.put(printMessage.getSize_name(), printMessage.getAmount());
                    contain = true;
                    break;
                } else {
                    contain = false;
                }
            }
            if (!contain) {
                //该货号下还没有这个颜色，新建一条
                ProductMessgae110Params param = new ProductMessgae110Params(printMessage.getProduct_name(), printMessage.getColor_name(), printMessage.getSale_price(), String.valueOf(printMessage.getPurchase_price()), printMessage.getAmt(), receiptPrintMessage.getOrdertype(), type, printMessage.getUnitChooseName(), printMessage.getUnitChooseRatio(), printMessage.getDescription());
                param.sizelist.put(printMessage.getSize_name(), printMessage.getAmount());
                pList.add(param);
            }
        } else {
            //新的货号
            ProductMessgae110Params param = new ProductMessgae110Params(printMessage.getProduct_name(), printMessage.getColor_name(), printMessage.getSale_price(), String.valueOf(printMessage.getPurchase_price()), printMessage.getAmt(), receiptPrintMessage.getOrdertype(), type, printMessage.getUnitChooseName(), printMessage.getUnitChooseRatio(), printMessage.getDescription());
            param.sizelist.put(printMessage.getSize_name(), printMessage.getAmount());
            List<ProductMessgae110Params> params = new ArrayList<>();
            params.add(param);
            printMaps.put(printMessage.getProduct_model(), params);

            // Type-0 models are inserted at indexType0, so they stay ahead of every return model
            // whatever order items arrive in.
            if (type == 0) {
                modelList.add(indexType0, printMessage.getProduct_model());
                indexType0++;
            } else {
                modelList.add(printMessage.getProduct_model());
            }
        }
    }

    /**
     * 打印货号，颜色，尺寸集合
     *
     * @param printMaps 按货号分组的商品
     * @param config    打印配置
     * @param type      单据类型，0 为采购
     * @param isBack    是否为退货
     */
    private void printDataDetails(Map<String, List<ProductMessgae110Params>> printMaps, ReceiptPrintConfig config, int type, boolean isBack) {
        // Each section opens with a divider and an optional 类型 row. The row reads 采购 or 销售 by
        // order type, with 退货 added for returns.
        printLine();
        String typeStr = "";
        if (config.isShowProductType) {
            if (!isBack) {
                typeStr = type == 0 ? "采购" : "销售";
            } else {
                typeStr = type == 0 ? "采购退货" : "销售退货";
            }
            println("类型：" + (typeStr));
        }
        double all = 0, allNum = 0;
        int start = 0, end = 0;
        // Returns read modelList from indexType0 to the end, and normal items read from 0 up to
        // indexType0, matching how addMessageToMap filled it.
        if (isBack) {
            start = indexType0;
            end = modelList.size();
        } else {
            start = 0;
            end = indexType0;
        }
        for (int i = start; i < end; i++) {
            String model = modelList.get(i);
            StringBuilder b = new StringBuilder();
            List<ProductMessgae110Params> modelProducts = printMaps.get(model);
            // Each model prints three kinds of line. First a heading with model, name and unit
            // price, taken from its first color row. Then a column header listing every size found
            // under the model. Then one line per color.
            if (modelProducts.size() >= 1) {
                ProductMessgae110Params pmp = modelProducts.get(0);
                List<String> sizeList = new ArrayList<>();
                if (config.isShowProductModel) {
                    b.append(formatStringWithWidth("货号:" + model, 12));
                }
                if (config.isShowProductName) {
                    b.append(formatStringWithWidth(" 名称:" + pmp.product_name, 12));
                }
                if (config.isShowProductPrice) {
                    if (isManager) {
                        if (config.isShowUnit && pmp.unitChooseName != null && JxcStringUtils.isNotBlank(pmp.unitChooseRatio)) {
                            // With units shown and a ratio set, the heading shows the price per
                            // chosen unit: amt 5 with ratio 12 prints 60. Otherwise the raw amt
                            // prints as a double.
                            double prices = pmp.amt * Double.parseDouble(pmp.unitChooseRatio);
                            b.append(formatStringWithWidth("单价:￥" + amtPrint(prices), 2, 6));
                        } else {
                            b.append(formatStringWithWidth(" 单价:￥" + pmp.amt, 2, 6));
                        }
                    } else {
                        b.append(formatStringWithWidth(" 单价:" + "***", 2, 6));
                    }
                }
                println(b.toString());
                b.delete(0, b.length());
                if (config.isShowProductColor) {
                    b.append(formatStringWithWidth("颜色", 8));
                }
                // Builds the union of size names across all colors. Each new size is inserted
                // before the first entry that compares greater, so the list stays in
                // String.compareTo order: M, L, S gives L, M, S.
                for (int j = 0; j < modelProducts.size(); j++) {
                    ProductMessgae110Params product = modelProducts.get(j);
                    Set<String> set = product.sizelist.keySet();
                    for (Iterator<String> iterator = set.iterator(); iterator.hasNext(); ) {
                        String size = iterator.next();
                        //如果尺寸列表不包含这个尺寸，添加进去
                        if (!sizeList.contains(size)) {
                            boolean isInsert = false;
                            int position = 0;
                            for (Iterator<String> itSizeList = sizeList.iterator(); itSizeList.hasNext(); ) {
                                String listEle = itSizeList.next();
                                if (size.compareTo(listEle) >= 0) {
                                    position++;
                                } else {
                                    sizeList.add(position, size);
                                    isInsert = true;
                                    break;
                                }
                            }
                            if (!isInsert) {
                                //在最后面加
                                sizeList.add(size);
                            }
                        }
                    }
                }
                //判断打印的尺寸是否是衣服尺寸
                boolean isClothSize1 = true;//按小写匹配
                boolean isClothSize2 = true;//按大写匹配
                // The sizes count as clothing sizes only if every one, lowercased (or every one
                // uppercased), is in the parent's clothSize list and has no leading or trailing
                // spaces. The loop stops once both checks have failed.
                for (String size : sizeList) {
                    boolean isNoSpaces = size.trim().length() == size.length();
                    isClothSize1 = isClothSize1 && clothSize.contains(size.trim().toLowerCase()) && isNoSpaces;
                    isClothSize2 = isClothSize2 && clothSize.contains(size.trim().toUpperCase()) && isNoSpaces;
                    //大小写，只要有一个true就好
                    if (!isClothSize1 && !isClothSize2) {
                        break;
                    }
                }
                List<String> newSizeList = new ArrayList<>();
                // Sizes that are not clothing sizes keep string order. Clothing sizes are
                // reordered by the parent's clothSizeSort.
                if (!isClothSize1 && !isClothSize2) {
                    //如果都是false，则默认按照字符串排序
                    Collections.sort(sizeList);
                    newSizeList.addAll(sizeList);
                } else {
                    //如果有一个是true，按照衣服尺寸排序
                    newSizeList.addAll(clothSizeSort(sizeList));
                }
                StringBuilder sbSize = new StringBuilder();
                for (String size : newSizeList) {
                    // One-character sizes get an extra space, so single-letter sizes take the same
                    // width as two-letter ones in the header.
                    if (size.length() == 1) {
                        size += " ";
                    }
                    sbSize.append(size);
                    sbSize.append(" ");
                }
                if (config.isShowProductSize) {
                    b.append(formatStringWithWidth(sbSize.toString(), 8));
                }

                if (config.isShowNumber) {
                    b.append(formatStringWithWidth("数量", 2, 8));
                }
                if (config.isShowUnit) {
                    b.append(formatStringWithWidth("单位", 2, 7));
                }
                formatStringBuilderWithWidth(b, 26);
                if (config.isShowXiaoji) {
                    b.append(formatStringWithWidth("小计", 2, 8));
                }
                formatStringBuilderWithWidth(b, 32);
                println(b.toString());
                // One line per color, with size quantities in the same order as the header's
                // sizes.
                for (int j = 0; j < modelProducts.size(); j++) {
                    ProductMessgae110Params product = modelProducts.get(j);
                    b.delete(0, b.length());
                    if (config.isShowProductColor) {
                        b.append(formatStringWithWidth(product.color_name, 9));
                    }
                    double subTotal = 0;
                    StringBuilder sbSize2 = new StringBuilder();
                    for (String size : newSizeList) {
                        if (product.sizelist.containsKey(size)) {//有
                            double amount = product.sizelist.get(size);
                            // With units shown and a positive ratio, quantities are converted to
                            // chosen units: 24 pieces at ratio 12 print 2 and add 2 to subTotal. A
                            // non-numeric ratio makes parseDouble throw.
                            if (config.isShowUnit && product.unitChooseName != null && JxcStringUtils.isNotBlank(product.unitChooseRatio)) {
                                Double unitType = Double.parseDouble(product.unitChooseRatio);
                                if (unitType > 0) {

                                    amount = amount / unitType;
                                }
                            }
                            sbSize2.append(amountPrint(amount));
                            sbSize2.append("  ");
                            subTotal += amount;
                        } else {
                            // A size this color lacks prints 0, so later cells stay under their
                            // header sizes.
                            sbSize2.append("0  ");
                        }
                    }
                    if (config.isShowProductSize) {
                        b.append(formatStringWithWidth(sbSize2.toString(), 9));
                    }
                    if (config.isShowNumber) {
                        if (config.isShowUnit && (product.unitChooseName != null && JxcStringUtils.isNotBlank(product.unitChooseRatio))) {
                            Double unitType = Double.parseDouble(product.unitChooseRatio);
                            if (unitType > 0) {
                                b.append(formatStringWithWidth(amountPrint(subTotal), 2, 8));

                            } else {
                                b.append(formatStringWithWidth(amountPrint(subTotal), 2, 8));
                            }
                        } else {
                            b.append(formatStringWithWidth(amountPrint(subTotal), 2, 8));
                        }
                    }
                    //单位
                    double subAmt;
                    // The ratio the quantities above were divided by, 1 where they were not.
                    double usedRatio = config.isShowUnit && product.unitChooseName != null && JxcStringUtils.isNotBlank(product.unitChooseRatio)
                            && Double.parseDouble(product.unitChooseRatio) > 0 ? Double.parseDouble(product.unitChooseRatio) : 1;
                    // Multiplying back by usedRatio turns unit quantities into base-unit money.
                    // Example: amt 5, ratio 12 and 2 units gives 5 × 12 × 2 = 120, the same as 24
                    // pieces at 5. Without units shown, usedRatio is 1 and quantities were not
                    // divided.
                    if (config.isShowUnit) {
                        subAmt = product.amt * usedRatio * subTotal;
                        if (product.unitChooseName != null) {
                            b.append(formatStringWithWidth(String.valueOf(product.unitChooseName), 2, 8));
                        } else {
                            // Six spaces stand in for a missing unit name.
                            b.append("      ");
                        }
                    } else {
                        subAmt = product.amt * subTotal;
                    }


                    formatStringBuilderWithWidth(b, 26);
                    if (config.isShowXiaoji) {
                        b.append(formatStringWithWidth(isManager ? "￥" + amtPrint(subAmt) : "***", 2, 10));
                    }
                    formatStringBuilderWithWidth(b, 36);
                    println(b.toString());
                    if (config.isShowProductRemark) {
                        println("备注:" + product.description);
                    }

                    // allNum and all add base-unit quantities and money totals.
                    allNum += subTotal * usedRatio;

                    // Continuing the example, 2 units at ratio 12 add 24 to allNum and 120 to all.
                    all += subAmt;

                }
            }
        }
        // Section summary: the total quantity, labelled as a main-unit count when units are shown,
        // and the money total, which for returns has a minus sign before the amount.
        printLine();
        if (config.isShowNumber) {
            if (config.isShowUnit) {
                println(formatSplitLayout(typeStr + "总数量（主单位）：", amountPrint(allNum)));
            } else {
                println(formatSplitLayout(typeStr + "总数量：", amountPrint(allNum)));
            }
        }
        if (isBack) {
            println(formatSplitLayout(typeStr + "总计：", isManager ? "￥-" + amtPrint(all) : "***"));
        } else {
            println(formatSplitLayout(typeStr + "总计：", isManager ? "￥" + amtPrint(all) : "***"));
        }


    }

    /**
     * Builds a text preview through addString and addLine and returns the parent's center and left
     * text. It lists each item on its own line in message order without grouping, sums quantity
     * and amount × price itself, and prints raw doubles through String.valueOf instead of
     * amtPrint. isManager and size_print come from the last formatMessage call, not from message.
     */
    @Override
    public String[] preview(ReceiptPrintConfig config, ReceiptPrintMessage message) {
        //清空text
        clearText();
        // Same title choice and fallback as formatPrint.
        if (message.getOrdertype() == 0) {
            addString(config.orderTitleName != null && !config.orderTitleName.equals("") ? config.orderTitleName : "采购单", 0);
        } else {
            addString(config.ticketName != null && !config.ticketName.equals("") ? config.ticketName : "销售单", 0);
        }
        addString(config.headerString, 0);
        String companyLeft = "";
        if (config.isShowCompanyName) {
            companyLeft = "店铺名称：" + message.getCompany_name();
        }
        String companyRight = "";
        if (config.isShowDate) {
            companyRight = (message.getOrdertype() == 0 ? "采购时间：" : "销售时间：") + message.getSign_date();
        }
        // Shop name and date share one split line. Either side is empty when its flag is off.
        addString(formatSplitLayout(companyLeft, companyRight));
        addLine();
        StringBuilder sb = new StringBuilder();
        if (config.isShowProductName) {
            sb.append(formatStringWithWidth("名称", 12));
        }
        if (config.isShowProductModel) {
            sb.append(formatStringWithWidth("货号", 12));
        }
        if (config.isShowProductColor) {
            sb.append(formatStringWithWidth("颜色", 8));
        }
        if (config.isShowProductSize) {
            sb.append(formatStringWithWidth(size_print, 4));
        }
        formatStringBuilderWithWidth(sb, 36);//36的位置插个空格
        if (config.isShowProductPrice) {
            sb.append(formatStringWithWidth("单价", 2, 6));
        }
        formatStringBuilderWithWidth(sb, 42);//42的位置插个空格
        sb.append(formatStringWithWidth("数量", 2, 5));
        if (config.isShowProductType) {
            sb.append(formatStringWithWidth("类型", 2, 5));
        }
        formatStringBuilderWithWidth(sb, 52);//52的位置插个空格
        sb.append(formatStringWithWidth("小计", 2, 8));
        addString(sb.toString());
        addString("");

        double count = 0;//总数量
        double all = 0;//总计
        for (int i = 1; i <= message.getProductList().size(); i++) {
            ReceiptPrintMessage.PrintMessage printMessage = message.getProductList().get(i - 1);
            StringBuilder b = new StringBuilder();
            if (config.isShowProductName) {
                b.append(formatStringWithWidth(printMessage.getProduct_name(), 12));
            }
            if (config.isShowProductModel) {
                b.append(formatStringWithWidth(printMessage.getProduct_model(), 12));
            }
            if (config.isShowProductColor) {
                b.append(formatStringWithWidth(printMessage.getColor_name(), 8));
            }
            if (config.isShowProductSize) {
                b.append(formatStringWithWidth(printMessage.getSize_name(), 4));
            }
            formatStringBuilderWithWidth(b, 36);//36的位置插个空格
            if (config.isShowProductPrice) {
                b.append(formatStringWithWidth(isManager ? String.valueOf(printMessage.getAmt()) : "***", 2, 6));
            }
            formatStringBuilderWithWidth(b, 42);//42的位置插个空格
            b.append(formatStringWithWidth(String.valueOf(printMessage.getAmount()), 2, 5));
            if (config.isShowProductType) {
                // Type 0 shows 进货 or 销售 by order type, and type 1 shows 退货. Any other type leaves
                // the cell empty.
                b.append(formatStringWithWidth(printMessage.getType() == 0 ? (message.getOrdertype() == 0 ? "进货" : "销售") : (printMessage.getType() == 1 ? "退货" : ""), 2, 5));
            }
            formatStringBuilderWithWidth(b, 52);//52的位置插个空格
            // Example: 3 at 12.5 gives 37.5 for the cell, which is also added to all.
            double sub = printMessage.getAmount() * printMessage.getAmt();
            b.append(formatStringWithWidth(String.valueOf(sub), 2, 8));
            addString(b.toString());
            addString("");
            count += printMessage.getAmount();
            all += sub;
        }
        addLine();
        if (config.isShowNumber) {
            addString(formatSplitLayout("数量：", String.valueOf(count)));
        }
        addString(formatSplitLayout("总计：", isManager ? "￥" + String.valueOf(all) : "***"));
        addLine();
        // The payable and rebate rows print regardless of flags; only the paid and debt rows
        // depend on config.
        addString(formatSplitLayout("应付：", isManager ? "￥" + String.valueOf(message.getOrder_amt()) : "***"));
        addString(formatSplitLayout("优惠：", isManager ? "￥" + String.valueOf(message.getRebate_amt()) : "***"));
        if (config.isShowTruePay) {
            addString(formatSplitLayout("实付：", isManager ? "￥" + String.valueOf(message.getTruePay()) : "***"));//实付
        }
        if (config.isShowDebtAmt) {
            addString(formatSplitLayout("欠款：", isManager ? "￥" + String.valueOf(message.getDebt_amt()) : "***"));
        }
        addLine();
        List<String> list = new ArrayList<>();
        if (config.isShowDepot) {
            list.add("库房：" + message.getDepot_name());
        }
        if (config.isShowCustomer) {
            list.add((message.getOrdertype() == 0 ? "供应商：" : "客户：") + message.getCustomer_name());
        }
        // The phone row is added straight away, so it appears before the joined line of depot,
        // customer and staff built below.
        if (config.isShowCustomerPhone) {
            if (message.getOrdertype() == 1) {
                addString("客户电话:" + message.getTelePhone());
            }
        }
        if (config.isShowRealName) {
            list.add((message.getOrdertype() == 0 ? "采购员：" : "销售员：") + message.getRealName());
        }
        StringBuilder sb2 = new StringBuilder();
        // Depot, customer and staff are joined by the parent's formatLinearString. If
        // shouldNextLine says so, that text is emitted now and the delivery field starts a fresh
        // line.
        sb2.append(formatLinearString(list.toArray(), 3).toString());
        if (shouldNextLine(sb2)) {
            addString(sb2.toString());
            sb2 = new StringBuilder();
        }
        if (config.isShowSendType) {
            String deliveryTypeMsg = "";
            if (message.getDelivery_type() != null) {
                switch (message.getDelivery_type()) {
                    case "0":
                        deliveryTypeMsg = "自提";
                        break;
                    case "1":
                        deliveryTypeMsg = "快递";
                        break;
                    case "2":
                        deliveryTypeMsg = "物流";
                        break;
                    case "3":
                        deliveryTypeMsg = "送货";
                        break;
                    default:
                        break;
                }
            }
            sb2.append(formatStringWithWidth("发货方式：" + deliveryTypeMsg, 21));
        }
        // Whatever remains in sb2 prints here, with or without the delivery label.
        addString(sb2.toString());
        addLine();
        addString("备注：" + message.getRemark());
        addLine();
        addString("指尖进销存APP 提供技术支持", 0);//指尖进销存 APP 提供技术支持

        addString("");
        addString("");
        addString("");
        // The first element holds the center text and the second the left text, both filled by the
        // addString calls above.
        return new String[]{getCenterText(), getLeftText()};
    }
}
