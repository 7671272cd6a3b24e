/*
 * Turns one purchase or sales order into a receipt, either as printer commands through an
 * EscCommand or as a two-part text preview. formatMessage has to run first: it stores the order,
 * decides whether money values are visible, sets the line width and picks the heading of the size
 * column, and both other public methods read those fields. formatPrint prints the title image, the
 * header and the order details, then splits the products into normal and return groups and prints
 * each group through printDataDetails with its own subtotal. After that it prints the order-level
 * amounts, the party and delivery lines, up to three QR images, custom lines and a footer. preview
 * builds a simpler layout with addString and addLine and returns the centred and left-aligned
 * text.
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
import com.welrirel.zhijianjxc.util.ToolUtils;

import java.io.File;
import java.util.ArrayList;

public class ReceiptPrintFactory116new extends ReceiptPrintFactory {

    /**
     * Used only to render the title text into a bitmap in formatPrint.
     */
    private Context ctx;
    /**
     * Set by formatMessage and read by formatPrint; preview takes its own message argument but
     * still relies on isManager and size_print from the last formatMessage call.
     */
    private ReceiptPrintMessage receiptPrintMessage;

    /**
     * Heading of the size column, chosen in formatMessage from the order's origin specification
     * code.
     */
    private String size_print;
    /**
     * When false, every money value on the receipt is replaced by "***"; quantities, names and
     * points still print.
     */
    private boolean isManager;

    /**
     * Package-private, so only code in the factory package can create this layout.
     */
    ReceiptPrintFactory116new(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public void formatMessage(ReceiptPrintMessage receiptPrintMessage, ReceiptPrintConfig receiptPrintConfig) {
        // Amounts are visible when the message is flagged as manager or when the order type is
        // anything but 0. For example, is_manager false with ordertype 1 gives true, and false
        // with ordertype 0 gives false, so purchase receipts hide prices from non-managers.
        this.receiptPrintMessage = receiptPrintMessage;
        // 是否显示金额
        isManager = receiptPrintMessage.getIs_manager() ? true : (receiptPrintMessage.getOrdertype() != 0 ? true : false);

        setLineWidth(68); // 一行字体总共横向最多34个汉字

        String origin_specification = receiptPrintMessage.getOrigin_specification();
        // equals is called on the value itself, so it must not be null. "3" selects the origin
        // heading, "1" or "2" the specification heading, and any other value, including an empty
        // string, falls back to the size heading.
        if (origin_specification.equals("3")) {
            size_print = "产地";
        } else if (origin_specification.equals("1") || origin_specification.equals("2")) {
            size_print = "规格";
        } else {
            size_print = "尺码";
        }
    }

    @Override
    public void formatPrint(ReceiptPrintConfig config, EscCommand esc) {
        // The command object goes to the base class before any output, because this method mixes
        // direct esc calls with inherited println calls and both must build up one command
        // sequence.
        setEscCommand(esc);
        clearText();
        // The title is printed with font A and the first three mode flags on; the mode is then
        // reset to all OFF before the header, so only the title gets these flags.
        esc.addSelectPrintModes(EscCommand.FONT.FONTA,
                EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON,
                EscCommand.ENABLE.OFF);
        // Order type 0 uses orderTitleName and every other type uses ticketName. A null or empty
        // name falls back to the built-in purchase or sales label.
        String title = receiptPrintMessage.getOrdertype() == 0 ?
                (config.orderTitleName != null && !config.orderTitleName.equals("") ? config.orderTitleName
                        : "采购单") :
                (config.ticketName != null && !config.ticketName.equals("") ? config.ticketName : "销售单");
        // The title is drawn as a bitmap through ctx and sent as a raster image with width
        // argument 800, rather than as text.
        esc.addOriginRastBitImage(BitmapUtil.StringtoBitmap(ctx, title), 800, 0);
        esc.addPrintAndLineFeed();

        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        println(config.headerString, 0);
        println("");


        // defaultString keeps the label on its own when the order number is missing.
        if (config.isShowOrderSn) {
            println("单据号:" + JxcStringUtils.defaultString(receiptPrintMessage.getOrderSn()));
        }

        // 打印公司信息，打印时间
        String companyName = config.isShowCompanyName ? "店铺名称：" + receiptPrintMessage.getCompany_name() : "";
        // Each half becomes an empty string when its flag is off, and the split line is printed
        // even when both are off.
        String signDate = config.isShowDate ? (receiptPrintMessage.getOrdertype() == 0 ? "采购时间：" : "销售时间：") + receiptPrintMessage.getSign_date() : "";
        println(formatSplitLayout(companyName, signDate));

        // 筛选数据
        ReceiptPrintMessage normalReceiptPrintMessage = new ReceiptPrintMessage();
        // Two holders split the single product list, so normal and return items can be printed as
        // separate sections with separate totals.
        normalReceiptPrintMessage.setProductList(new ArrayList());

        ReceiptPrintMessage returnReceiptPrintMessage = new ReceiptPrintMessage();
        returnReceiptPrintMessage.setProductList(new ArrayList());

        // The loop counts from 1 and reads index i - 1. Type 0 goes to the normal group and any
        // other type goes to the return group.
        for (int i = 1; i <= receiptPrintMessage.getProductList().size(); i++) {
            ReceiptPrintMessage.PrintMessage message = receiptPrintMessage.getProductList().get(i - 1);
            if (message.getType() == 0) {
                normalReceiptPrintMessage.getProductList().add(message);
            } else {
                returnReceiptPrintMessage.getProductList().add(message);
            }
        }

        // A group is printed only if it has items. An order made only of returns therefore prints
        // just the return section, and the normal section always comes first.
        if (normalReceiptPrintMessage.getProductList().size() > 0) {
            printDataDetails(normalReceiptPrintMessage.getProductList(), receiptPrintMessage.getOrdertype(), false, config);
        }
        if (returnReceiptPrintMessage.getProductList().size() > 0) {
            printDataDetails(returnReceiptPrintMessage.getProductList(), receiptPrintMessage.getOrdertype(), true, config);
        }

        printLine();

        // 总计
        if (config.isShowTotalAmount) {
            // Before formatting, the grand total is worked out from the order amount and the
            // other-cost price by the inherited getTotalAmt.
            println(formatSplitLayout("总计：", isManager ? ("￥" + amtPrint(Double.valueOf(getTotalAmt(receiptPrintMessage.getOrder_amt(), receiptPrintMessage.getOther_cost_price())))) : "***"));
        }
        // 优惠
        if (config.isShowRebate) {
            println(formatSplitLayout("优惠：", isManager ? ("￥" + amtPrint(Double.valueOf(receiptPrintMessage.getRebate_amt()))) : "***"));
        }
        // 积分抵现
        if (config.isShowDiscount && receiptPrintMessage.getOrdertype() == 1) {
            println(formatSplitLayout("积分抵现:", isManager ? ("￥" + amtPrint(Double.valueOf(receiptPrintMessage.getDiscount_amt()))) : "***"));
        }
        // 其他费用
        if (config.isShowOtherAmt) {
            // A custom other-cost name, when present, becomes the label with a full-width colon;
            // otherwise the default label is used.
            println(formatSplitLayout(receiptPrintMessage.getOther_cost_name() != null && !receiptPrintMessage.getOther_cost_name().isEmpty() ? (receiptPrintMessage.getOther_cost_name() + "：") : "其他费用：", isManager ? ("￥" + amtPrint(Double.valueOf(receiptPrintMessage.getOther_cost_price()))) : "***"));
        }

        // The payable amount comes from order amount, rebate and discount. It is computed once and
        // used both for the payable line and as input to the actual-paid figure.
        double payReceiptAmt = getReceiptAndPayAmt(receiptPrintMessage.getOrder_amt(), receiptPrintMessage.getRebate_amt(), receiptPrintMessage.getDiscount_amt());

        // 应付/应收
        if (config.isShowOrderAmt) {
            if (receiptPrintMessage.getOrdertype() == 0) {
                println(formatSplitLayout("应付：", isManager ? ("￥" + CommonConst.df.format(payReceiptAmt)) : "***"));
            } else {
                println(formatSplitLayout("应收：", isManager ? ("￥" + CommonConst.df.format(payReceiptAmt)) : "***"));
            }
        }

        // 抵扣金额
        if (config.isShowDeductionAmt) {
            println(formatSplitLayout("抵扣金额:", isManager ? ("￥" + CommonConst.df.format(receiptPrintMessage.getDeductionAmt())) : "***"));
        }

        // 欠款
        if (config.isShowDebtAmt) {
            // When the org_debt_amt string is non-empty it is parsed and printed in place of
            // debt_amt; a non-numeric string makes parseDouble throw NumberFormatException.
            if (receiptPrintMessage.getOrg_debt_amt() == null || receiptPrintMessage.getOrg_debt_amt().equals("")) {
                println(formatSplitLayout("欠款：", isManager ? "￥" + CommonConst.df.format(receiptPrintMessage.getDebt_amt()) : "***"));
            } else {
                println(formatSplitLayout("欠款：", isManager ? "￥" + CommonConst.df.format(Double.parseDouble(receiptPrintMessage.getOrg_debt_amt())) : "***"));
            }
        }

        // Computed even when the actual-paid line is hidden. It combines the recorded true pay,
        // the payable amount and the org debt string.
        double trueReceiptAmt = getTruePay(receiptPrintMessage.getTruePay(), payReceiptAmt, receiptPrintMessage.getOrg_debt_amt());
        // 实收/实付
        if (config.isShowTruePay) {
            if (receiptPrintMessage.getOrdertype() == 0) {
                println(formatSplitLayout("实付：", isManager ? ("￥" + CommonConst.df.format(trueReceiptAmt)) : "***"));
            } else {
                println(formatSplitLayout("实收：", isManager ? ("￥" + CommonConst.df.format(trueReceiptAmt)) : "***"));
            }
        }

        // 结算账户
        if (config.isShowSettlementAccount) {
            println(formatSplitLayout("结算账户：", receiptPrintMessage.getAccount_name() == null ? "" : receiptPrintMessage.getAccount_name()));
        }

        // Repeats every condition of the amount block, including the ordertype 1 test for points
        // redemption, so the divider appears only if at least one amount line above was printed.
        if (config.isShowTotalAmount ||
                config.isShowRebate ||
                (config.isShowDiscount && receiptPrintMessage.getOrdertype() == 1) ||
                config.isShowOtherAmt ||
                config.isShowOrderAmt ||
                config.isShowDeductionAmt ||
                config.isShowDebtAmt ||
                config.isShowTruePay ||
                config.isShowSettlementAccount)
            printLine();

        // 库房、客户等信息
        if (config.isShowDepot) {
            println("库房：" + receiptPrintMessage.getDepot_name());
        }
        if (config.isShowCustomer) {
            //总欠款 状态
            String totalDebtAmt = ((config.isShowTotalDebtAmt && receiptPrintMessage.getOrdertype() == 1) && (config.isShowCustomer) && !receiptPrintMessage.isCheckCustomer()) ?
                    ("(" + systemSet.debtAmtShowTypeStr() + ":" + CommonConst.df.format(receiptPrintMessage.getTotalDebtAmt()) + ")") : "";
            println((receiptPrintMessage.getOrdertype() == 0 ? "供应商：" : "客户：") + receiptPrintMessage.getCustomer_name() + totalDebtAmt);
        }
        if (config.isShowCustomerPhone && receiptPrintMessage.getOrdertype() == 1) {
            println("客户电话:" + (receiptPrintMessage.getTelePhone() != null ? receiptPrintMessage.getTelePhone() : ""));
        }
        // Order points and customer total points print for any non-zero order type.
        if (receiptPrintMessage.getOrdertype() != 0) {
            // 本单积分
            if (config.isShowInteral) {
                println("本单积分：" + receiptPrintMessage.getChange_interal());
            }
            // 客户总积分
            if (config.isShowTotalInteral) {
                println("客户总积分：" + receiptPrintMessage.getIntegral());
            }
        }
        if (config.isShowRealName) {
            println((receiptPrintMessage.getOrdertype() == 0 ? "采购员：" : "销售员：") + receiptPrintMessage.getRealName());
        }
        if (config.isShowSendType) {
            String delivery_type = "";
            // Codes "0" to "3" map to pickup, express, logistics and delivery. A null or unknown
            // code leaves the label with an empty value.
            if (receiptPrintMessage.getDelivery_type() != null) {
                switch (receiptPrintMessage.getDelivery_type()) {
                    case "0":
                        delivery_type = "自提";
                        break;
                    case "1":
                        delivery_type = "快递";
                        break;
                    case "2":
                        delivery_type = "物流";
                        break;
                    case "3":
                        delivery_type = "送货";
                        break;
                }
            }
            println("发货方式：" + delivery_type);
        }

        // The tracking line needs a non-empty delivery type other than "0". The company name is
        // added in parentheses only when both the tracking number and the company name are
        // non-empty.
        if (config.isShowLogisticsNumber && JxcStringUtils.isNotEmpty(receiptPrintMessage.getDelivery_type()) && !"0".equals(receiptPrintMessage.getDelivery_type())) {
            println("快递单号:" + JxcStringUtils.defaultString(receiptPrintMessage.getLogisticsNumber())
                    + ((JxcStringUtils.isEmpty(receiptPrintMessage.getLogisticsNumber()) || JxcStringUtils.isEmpty(receiptPrintMessage.getDeliveryCompanyName())) ? "" : ("(" + JxcStringUtils.defaultString(receiptPrintMessage.getDeliveryCompanyName()) + ")")));
        }

        if (config.isShowRemark) {
            println("备注：" + receiptPrintMessage.getRemark());
        }

        //打印分割线，是否开启配置
        if (config.isShowDepot ||
                config.isShowCustomer ||
                (config.isShowCustomerPhone && receiptPrintMessage.getOrdertype() == 1) ||
                config.isShowCustomerAddre ||
                (receiptPrintMessage.getOrdertype() != 0) && (config.isShowInteral || config.isShowTotalInteral) ||
                config.isShowRealName ||
                config.isShowDate ||
                config.isShowSendType ||
                config.isShowRemark)
            printLine();

        // Each of the three QR images stays null unless its box is checked and its file exists. A
        // loaded image is passed through convertToBMW with argument 25 before printing.
        Bitmap erweima1 = null;
        Bitmap erweima2 = null;
        Bitmap erweima3 = null;

        if (config.isCheckedErweima1) {
            if (new File(config.erweimafile1).exists()) {
                Bitmap qrCodeBitmap1 = BitmapFactory.decodeFile(config.erweimafile1);
                erweima1 = BitmapUtil.convertToBMW(qrCodeBitmap1, qrCodeBitmap1.getWidth(), qrCodeBitmap1.getHeight(), 25);
            }
        }

        if (config.isCheckedErweima2) {
            if (new File(config.erweimafile2).exists()) {
                Bitmap qrCodeBitmap2 = BitmapFactory.decodeFile(config.erweimafile2);
                erweima2 = BitmapUtil.convertToBMW(qrCodeBitmap2, qrCodeBitmap2.getWidth(), qrCodeBitmap2.getHeight(), 25);
            }
        }

        if (config.isCheckedErweima3) {
            if (new File(config.erweimafile3).exists()) {
                Bitmap qrCodeBitmap3 = BitmapFactory.decodeFile(config.erweimafile3);
                erweima3 = BitmapUtil.convertToBMW(qrCodeBitmap3, qrCodeBitmap3.getWidth(), qrCodeBitmap3.getHeight(), 25);
            }
        }

        // The chain picks the largest set of loaded images: all three combined with width 640, any
        // pair combined with width 480, or one image alone with width 240. For example, with boxes
        // 1 and 3 checked and file 1 missing, only image 3 is printed. Each caption row uses runs
        // of spaces to place the names over their images.
        if (config.isCheckedErweima2 && config.isCheckedErweima1 && config.isCheckedErweima3
                && erweima1 != null && erweima2 != null && erweima3 != null) {
            println(config.ewmname1Str + ":             " + config.ewmname2Str + ":            " + config.ewmname3Str + ":");
            esc.addOriginRastBitImage(BitmapUtil.mergeBitmap(BitmapUtil.mergeBitmap(erweima1, erweima2), erweima3), 640, 0);
            println("");
        } else if (config.isCheckedErweima2 && config.isCheckedErweima1 && erweima1 != null && erweima2 != null) {
            println(config.ewmname1Str + ":               " + config.ewmname2Str + ":");
            esc.addOriginRastBitImage(BitmapUtil.mergeBitmap(erweima1, erweima2), 480, 0);
            println("");
        } else if (config.isCheckedErweima1 && config.isCheckedErweima3 && erweima1 != null && erweima3 != null) {
            println(config.ewmname1Str + ":               " + config.ewmname3Str + ":");
            esc.addOriginRastBitImage(BitmapUtil.mergeBitmap(erweima1, erweima3), 480, 0);
            println("");
        } else if (config.isCheckedErweima2 && config.isCheckedErweima3 && erweima2 != null && erweima3 != null) {
            println(config.ewmname2Str + ":               " + config.ewmname3Str + ":");
            esc.addOriginRastBitImage(BitmapUtil.mergeBitmap(erweima2, erweima3), 480, 0);
            println("");
        } else if (config.isCheckedErweima1 && erweima1 != null) {
            println(config.ewmname1Str + ":");
            esc.addOriginRastBitImage(erweima1, 240, 0);
            println("");
        } else if (config.isCheckedErweima2 && erweima2 != null) {
            println(config.ewmname2Str + ":");
            esc.addOriginRastBitImage(erweima2, 240, 0);
            println("");
        } else if (config.isCheckedErweima3 && erweima3 != null) {
            println(config.ewmname3Str + ":");
            esc.addOriginRastBitImage(erweima3, 240, 0);
            println("");
        }

        // The divider depends only on the checkboxes, so it is printed even when no QR file could
        // be loaded.
        if (config.isCheckedErweima2 || config.isCheckedErweima1 || config.isCheckedErweima3)
            printLine();

        //打印自定义打印附加信息
        for (int i = 0; i < config.checkedCustomAdditionInfoList.size(); i++) {
            println(config.checkedCustomAdditionInfoList.get(i));
        }
        if (config.checkedCustomAdditionInfoList.size() > 0)
            printLine();

        if (config.isShowCheckWChatSharePrint) {
            // The share image goes through the same convertToBMW call as the QR images and prints
            // at width 240.
            esc.addOriginRastBitImage(BitmapUtil.convertToBMW(shareQrcode, shareQrcode.getWidth(), shareQrcode.getHeight(), 25), 240, 0);
            println("");
        }

        if (config.isShowCheckDefaultPrint) {
            // The fixed credit line is printed with the same second argument, 0, as the header
            // string.
            println("指尖进销存APP 提供技术支持", 0);
        }

        // 四个空行
        println("");
        println("");
        println("");
        println("");
    }

    /**
     * 商品种类打印
     *
     * @param productList 商品种类信息
     * @param orderType   单据类型 0 采购单 1 销售单
     * @param isReturn    是否为退货单 true为是 false为否
     * @param config      小票配置项
     */
    private void printDataDetails(ArrayList<ReceiptPrintMessage.PrintMessage> productList,
                                  int orderType, boolean isReturn, ReceiptPrintConfig config) {
        // Every section opens with a divider, so the normal and return sections are visually
        // separated.
        printLine();
        String orderTypeUse = ""; // 销售采购类型
        // orderTypeUse stays empty when the type line is off, so the section total labels then
        // carry no type prefix.
        if (config.isShowProductType) {
            if (!isReturn) { // 普通销售采购
                if (orderType == 0) {
                    orderTypeUse = "采购";
                } else {
                    orderTypeUse = "销售";
                }
            } else { // 销售退货采购退货
                if (orderType == 0) {
                    orderTypeUse = "采购退货";
                } else {
                    orderTypeUse = "销售退货";
                }
            }
            println("类型:" + orderTypeUse);
        }

        // 标题
        StringBuilder builder = new StringBuilder();
        // width adds up the header widths of the enabled columns and is passed with every row cell
        // to formatRelativeAlignLeft. For example, with only name, price and number enabled it is
        // 18 + 9 + 6 = 33.
        int width = 0;
        if (config.isShowProductName) {
            builder.append(formatStringWithWidth("名称", 18));
            width += 18;
        }
        if (config.isShowProductModel) {
            builder.append(formatStringWithWidth("货号", 14));
            width += 14;
        }
        if (config.isShowProductColor) {
            builder.append(formatStringWithWidth("颜色", 8));
            width += 8;
        }
        if (config.isShowProductSize) {
            builder.append(formatStringWithWidth(size_print, 8));
            width += 8;
        }
        if (config.isShowProductPrice) {
            builder.append(formatStringWithWidth("单价", 9));
            width += 9;
        }
        if (config.isShowNumber) {
            builder.append(formatStringWithWidth("数量", 6));
            width += 6;
        }
        if (config.isShowUnit) {
            builder.append(formatStringWithWidth("单位", 6));
            width += 6;
        }
        //打印商品条码
        if (config.isShowPrintBarcode) {
            builder.append(formatStringWithWidth("条码", 20));
            width += 20;
        }
        if (config.isShowXiaoji) {
            // The header is padded out to column 50 before the subtotal heading, while width grows
            // by only 5 for this column.
            formatStringBuilderWithWidth(builder, 50);
            builder.append(formatStringWithWidth("小计", 5));
            width += 5;
        }
        println(builder.toString());
        println("");
        System.out.println(builder.toString());

        double totalQuantity = 0; //产品总台数
        double totalAmount = 0; //产品总金额
        for (int i = 1; i <= productList.size(); i++) {
            builder = new StringBuilder();
            // index tracks where the next cell starts and grows by the same widths as the header,
            // so each value lines up under its heading.
            int index = 0;

            ReceiptPrintMessage.PrintMessage item = productList.get(i - 1);
            if (config.isShowProductName) {
                builder.append(formatStringWithWidthBlank(item.getProduct_name(), 18));
                index += 18;
                // A name longer than 18 units, measured by getStrLength, flushes the row so far as
                // its own line. The row then restarts with 18 spaces, keeping the later columns in
                // place.
                if (ToolUtils.getStrLength(item.getProduct_name()) > 18) {
                    println(builder.toString());
                    builder.delete(0, builder.length());
                    builder.append("                  ");
                }
            }
            if (config.isShowProductModel) {
                builder.append(formatStringWithWidthBlank(item.getProduct_model(), 14));
                index += 14;
                // When the model wraps, the restarted row is indented 14 spaces, plus 18 more if
                // the name column is shown; with both shown that is 32.
                if (ToolUtils.getStrLength(item.getProduct_model()) > 14) {
                    println(builder.toString());
                    builder.delete(0, builder.length());
                    builder.append("              ");
                    if (config.isShowProductName) {
                        builder.append("                  ");
                    }
                }
            }
            if (config.isShowProductColor) {
                builder.append(formatStringWithWidthBlank(ToolUtils.replaceEnter(item.getColor_name()), 8));
                index += 8;
            }
            if (config.isShowProductSize) {
                builder.append(formatStringWithWidthBlank(ToolUtils.replaceEnter(item.getSize_name()), 8));
                index += 8;
            }
            // Size is checked only after color and size are appended, so a long size flushes name,
            // model, color and size together. The new row is indented by the widths of all enabled
            // columns up to and including size, 48 spaces when all four are on.
            if (config.isShowProductSize) {
                if (ToolUtils.getStrLength(item.getSize_name()) > 8) {
                    println(builder.toString());
                    builder.delete(0, builder.length());
                    builder.append("        ");
                    if (config.isShowProductName) {
                        builder.append("                  ");
                    }
                    if (config.isShowProductModel) {
                        builder.append("              ");
                    }
                    if (config.isShowProductColor) {
                        builder.append("        ");
                    }
                }
            }
            if (config.isShowProductPrice) {
                if (isManager) {
                    // With a chosen unit and a non-blank ratio, the unit price is amt × ratio. For
                    // example, amt 10 with ratio "12" prints ￥ followed by 120 in df's format;
                    // without a unit, amt prints as is.
                    if (item.getUnitChooseName() != null && JxcStringUtils.isNotBlank(item.getUnitChooseRatio())) {
                        formatRelativeAlignLeft(index, width, builder, "￥" + CommonConst.df.format(item.getAmt() * Double.parseDouble(item.getUnitChooseRatio())));
                    } else {
                        formatRelativeAlignLeft(index, width, builder, "￥" + CommonConst.df.format(item.getAmt()));
                    }
                } else {
                    formatRelativeAlignLeft(index, width, builder, "***");
                }
                // The price column always advances by 9, even when "***" is printed, so later
                // columns keep their offsets.
                index += 9;
            }
            if (config.isShowNumber) {
                // When the unit column is shown, quantity is given in the chosen unit as amount ÷
                // ratio; 24 with ratio "12" prints 2. A ratio of zero or less falls back to the
                // raw amount, which avoids dividing by zero.
                if (config.isShowUnit && item.getUnitChooseName() != null && JxcStringUtils.isNotBlank(item.getUnitChooseRatio())) {
                    Double amt = Double.parseDouble(item.getUnitChooseRatio());
                    if (amt > 0) {
                        formatRelativeAlignLeft(index, width, builder, amountPrint((item.getAmount() / amt)));
                    } else {
                        formatRelativeAlignLeft(index, width, builder, amountPrint(item.getAmount()));
                    }
                } else {
                    formatRelativeAlignLeft(index, width, builder, amountPrint(item.getAmount()));
                }
                index += 6;
            }
            if (config.isShowUnit) {
                // An empty cell is still placed when there is no unit name, so later columns keep
                // their alignment.
                if (item.getUnitChooseName() != null) {
                    formatRelativeAlignLeft(index, width, builder, item.getUnitChooseName());
                } else {
                    formatRelativeAlignLeft(index, width, builder, "");
                }
                index += 6;
            }
            if (config.isShowPrintBarcode) {
                if (item.getUnitChooseName() != null) {
                    formatRelativeAlignLeft(index, width, builder, item.getBarcode());
                } else {
                    formatRelativeAlignLeft(index, width, builder, "");
                }
                index += 20;
            }
            //商品小计
            double subtotalTemp = item.getAmount() * item.getAmt();
            if (config.isShowXiaoji) {
                // The subtotal starts at column 50 at the earliest, matching the header padding;
                // if earlier columns already reach past 50, it follows them.
                index = index >= 50 ? index : 50;
                formatRelativeAlignLeft(index, width, builder, isManager ? ("￥" + CommonConst.df.format(subtotalTemp)) : "***");
            }
            println(builder.toString());

            if (config.isShowProductRemark) {
                println("备注:" + item.getDescription());
            }


            // Totals add raw base-unit amounts, which is why the label says main unit when the
            // unit column is shown.
            totalQuantity += item.getAmount();
            totalAmount += subtotalTemp;
            System.out.println(builder.toString());
        }
        printLine();
        // 总计
        if (config.isShowNumber) {
            if (config.isShowUnit) {
                println(formatSplitLayout(orderTypeUse + "总数量(主单位)：", amountPrint(totalQuantity)));
            } else {
                println(formatSplitLayout(orderTypeUse + "总数量：", amountPrint(totalQuantity)));
            }
        }
        // The return total keeps a positive value and only gets a minus sign in front of the
        // formatted number; a 240 return prints as "￥-" followed by 240 in df's format.
        if (isReturn) {
            println(formatSplitLayout(orderTypeUse + "总计：", isManager ? "￥" + "-" + CommonConst.df.format(totalAmount) : "***"));
        } else {
            println(formatSplitLayout(orderTypeUse + "总计：", isManager ? "￥" + CommonConst.df.format(totalAmount) : "***"));
        }

    }

    @Override
    public String[] preview(ReceiptPrintConfig config, ReceiptPrintMessage receiptPrintMessage) {
        // preview collects its text through addString and addLine rather than esc, and returns it
        // as a centred part and a left-aligned part.
        clearText();
        StringBuilder builder;

        // A set ticketName is used for both order types; only when it is empty does the title
        // depend on the order type.
        if (config.ticketName != null && !config.ticketName.equals(""))
            addString(config.ticketName, 0);
        else {
            if (receiptPrintMessage.getOrdertype() == 0)
                addString("采购单", 0);
            else
                addString("销售单", 0);
        }

        addString(config.headerString, 0);

        // 店铺名称 日期
        String m_companyname = config.isShowCompanyName ? "店铺名称：" + receiptPrintMessage.getCompany_name() : "";
        String m_createtime = config.isShowDate ? ((receiptPrintMessage.getOrdertype() == 0 ? "采购时间：" : "销售时间：") + receiptPrintMessage.getSign_date()) : "";

        addString(m_companyname);
        addString(m_createtime);

        addLine();

        // The preview uses narrower text columns (12, 12, 8, 4) and pads to fixed stops at 24, 30
        // and 40, so price, quantity, type and subtotal start at the same column on every row.
        builder = new StringBuilder();
        if (config.isShowProductName) {
            builder.append(formatStringWithWidth("名称", 12));
        }
        if (config.isShowProductModel) {
            builder.append(formatStringWithWidth("货号", 12));
        }
        if (config.isShowProductColor) {
            builder.append(formatStringWithWidth("颜色", 8));
        }
        if (config.isShowProductSize) {
            builder.append(formatStringWithWidth(size_print, 4));
        }

        formatStringBuilderWithWidth(builder, 24);

        if (config.isShowProductPrice) {
            builder.append(formatStringWithWidth("单价", 2, 6));
        }
        formatStringBuilderWithWidth(builder, 30);
        builder.append(formatStringWithWidth("数量", 2, 5));
        if (config.isShowProductType) {
            builder.append(formatStringWithWidth("类型", 2, 5));
        }
        formatStringBuilderWithWidth(builder, 40);
        builder.append(formatStringWithWidth("小计", 2, 5));
        addString(builder.toString());
        addString("");
        double count = 0;
        double totalamount = 0;
        // Unlike formatPrint, all items go into one list, and returns are neither separated nor
        // subtracted.
        for (int i = 1; i <= receiptPrintMessage.getProductList().size(); i++) {
            ReceiptPrintMessage.PrintMessage item = receiptPrintMessage.getProductList().get(i - 1);
            StringBuilder rowBuilder = new StringBuilder();
            if (config.isShowProductName) {
                rowBuilder.append(formatStringWithWidth(item.getProduct_name(), 12));
            }
            if (config.isShowProductModel) {
                rowBuilder.append(formatStringWithWidth(item.getProduct_model(), 12));
            }
            if (config.isShowProductColor) {
                rowBuilder.append(formatStringWithWidth(item.getColor_name(), 8));
            }
            if (config.isShowProductSize) {
                rowBuilder.append(formatStringWithWidth(item.getSize_name(), 4));
            }
            formatStringBuilderWithWidth(rowBuilder, 24);

            if (config.isShowProductPrice) {
                // The raw double is printed through string concatenation, without df formatting or
                // unit-ratio conversion.
                rowBuilder.append(formatStringWithWidth((isManager ? item.getAmt() + "" : "***"), 2, 6));
            }

            formatStringBuilderWithWidth(rowBuilder, 30);
            rowBuilder.append(formatStringWithWidth((item.getAmount() + ""), 2, 5));
            if (config.isShowProductType) {
                // Type 0 shows a purchase or sale label depending on the order type, type 1 shows
                // return, and any other type leaves the cell empty.
                rowBuilder.append(formatStringWithWidth(item.getType() == 0 ? (receiptPrintMessage.getOrdertype() == 0 ? "进货" : "销售") : (item.getType() == 1 ? "退货" : ""), 2, 5));
            }
            formatStringBuilderWithWidth(rowBuilder, 40);
            // The subtotal is shown with String.valueOf rather than df, so 2 × 1.5 appears as 3.0.
            double amt = item.getAmount() * item.getAmt();
            rowBuilder.append(formatStringWithWidth(String.valueOf(amt), 2, 6));

            addString(rowBuilder.toString());
            addString("");
            count += item.getAmount();
            totalamount += amt;
        }
        addLine();

        if (config.isShowNumber) {
            addString(formatSplitLayout("数量：", String.valueOf(count)));
        }
        addString(formatSplitLayout("总计：", isManager ? ("￥" + String.valueOf(totalamount)) : "***"));

        addLine();
        // The payable line is always added, using the raw order_amt with the payable label for
        // both order types.
        addString(formatSplitLayout("应付：", isManager ? ("￥" + String.valueOf(receiptPrintMessage.getOrder_amt())) : "***"));

        if (config.isShowRebate) {
            addString(formatSplitLayout("优惠：", isManager ? ("￥" + String.valueOf(receiptPrintMessage.getRebate_amt())) : "***"));
        }
        if (config.isShowTruePay) {
            addString(formatSplitLayout("实付：", isManager ? ("￥" + String.valueOf(receiptPrintMessage.getTruePay())) : "***"));
        }

        if (config.isShowDebtAmt) {
            addString(formatSplitLayout("欠款：", isManager ? ("￥" + String.valueOf(receiptPrintMessage.getDebt_amt())) : "***"));
        }
        addLine();
        // Depot, party, salesperson and remark lines are added whatever the config flags say.
        addString("库房：" + receiptPrintMessage.getDepot_name());
        addString((receiptPrintMessage.getOrdertype() == 0 ? "供应商：" : "客户：") + receiptPrintMessage.getCustomer_name());
        if (receiptPrintMessage.getOrdertype() != 0) {
            if (config.isShowInteral) {
                addString(formatSplitLayout("本单积分：", String.valueOf(receiptPrintMessage.getChange_interal())));
            }
            if (config.isShowTotalInteral) {
                addString(formatSplitLayout("客户总积分：", String.valueOf(receiptPrintMessage.getIntegral())));
            }
        }
        addString((receiptPrintMessage.getOrdertype() == 0 ? "采购员：" : "销售员：") + receiptPrintMessage.getRealName());
        if (config.isShowSendType) {
            String delivery_type = "";
            if (receiptPrintMessage.getDelivery_type() != null) {
                switch (receiptPrintMessage.getDelivery_type()) {
                    case "0":
                        delivery_type = "自提";
                        break;
                    case "1":
                        delivery_type = "快递";
                        break;
                    case "2":
                        delivery_type = "物流";
                        break;
                    case "3":
                        delivery_type = "送货";
                        break;
                }
            }
            addString("发货方式：" + delivery_type);
        }

        // The remark always sits between two divider lines.
        addLine();
        addString("备注：" + receiptPrintMessage.getRemark());
        addLine();

        //打印自定义打印附加信息
        for (int i = 0; i < config.checkedCustomAdditionInfoList.size(); i++) {
            addString(config.checkedCustomAdditionInfoList.get(i));
        }

        if (config.checkedCustomAdditionInfoList.size() > 0)
            addLine();

        // A fixed footer line and two blank strings close the preview.
        addString(formatSplitLayout("技术支持（全国）：000-00000000", "指尖进销存"));

        addString("");
        addString("");
        // Index 0 holds the centred text and index 1 the left-aligned text.
        return new String[]{getCenterText(), getLeftText()};
    }

    /**
     * Plain holder for one product's print fields, all public and set only through the
     * constructor.
     */
    private class ProductMessgae80Params {
        // 商品名称，个数，金额
        public String product_name_, size_name_, color_name_, sale_price_, purchase_price_;
        public double amt_;
        public int ordertype_;
        public int amount_;
        public int type_; // 0 销售 1 退货
        public String unitChooseName; // 单位名称
        public String unitChooseRatio; // 单位比例
        public String description; // 备注

        /**
         * The constructor takes color before size, while the fields list size before color, so
         * arguments must follow the parameter order.
         */
        public ProductMessgae80Params(String name, String color, String size, int amount,
                                      String sale_price, String purchase_price, double amt, int ordertype,
                                      int type, String unitChooseName, String unitChooseRatio, String description) {
            this.product_name_ = name; // 商品名称
            this.size_name_ = size; // 尺码属性
            this.color_name_ = color; // 颜色
            this.sale_price_ = sale_price; // 打印售价
            this.purchase_price_ = purchase_price; // 进货价
            this.amt_ = amt; // 商品金额
            this.ordertype_ = ordertype; // 0 进货 1 销售
            this.amount_ = amount; // 商品数量
            this.type_ = type; // 0 销售 1 退货
            this.unitChooseName = unitChooseName; // 单位名称
            this.unitChooseRatio = unitChooseRatio; // 单位比例
            this.description = description; // 商品备注
        }
    }

}
