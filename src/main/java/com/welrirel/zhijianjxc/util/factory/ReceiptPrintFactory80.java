/*
 * Builds an order receipt for a 47-character line, either as printer commands on a gprinter
 * EscCommand or as preview text. formatMessage must run first: it stores the message, works out
 * whether money may be shown (isManager) and picks the label for the size column. formatPrint
 * reads that stored state and writes the title image, the header, one product table for sales
 * items and another for returns (through printDataDetails), the money summary, the party and
 * delivery block, optional QR images and a footer. preview reads isManager and size_print from the
 * same state, but takes its own message and writes lines into the inherited text buffers instead
 * of ESC output.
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
import com.welrirel.zhijianjxc.util.LogUtil;
import com.welrirel.zhijianjxc.util.ToolUtils;

import java.io.File;
import java.util.ArrayList;

public class ReceiptPrintFactory80 extends ReceiptPrintFactory
{
    /**
     * Context used only to render the title text into a bitmap in formatPrint.
     */
    private Context ctx;

    /**
     * Message stored by formatMessage and read by formatPrint and printDataDetails; it stays null
     * until formatMessage has run, so calling formatPrint first throws a NullPointerException at
     * the first getter.
     */
    private ReceiptPrintMessage receiptPrintMessage;
    /**
     * When false, money cells and money summary rows print "***" instead of amounts; the customer
     * total-debt suffix is not masked by it.
     */
    private boolean isManager;
    /**
     * Header label for the size column, set in formatMessage from origin_specification and used by
     * both the printed table and the preview.
     */
    private String size_print;

    /**
     * Package-private, so only code in this package can create this factory.
     */
    ReceiptPrintFactory80(Context context)
    {
        ctx = context;
    }


    @Override
    public void formatMessage(ReceiptPrintMessage printMessage, ReceiptPrintConfig config)
    {
        this.receiptPrintMessage = printMessage;
        // True for any order type other than 0, so only type-0 (purchase) receipts can be masked.
        // For example, ordertype 1 with is_manager false still gives true.
        isManager = receiptPrintMessage.getIs_manager() || printMessage.getOrdertype() != 0;
        // Width handed to the inherited layout helpers; the column widths in printDataDetails are
        // laid out against it.
        setLineWidth(47);
        // origin_specification must not be null, because equals is called on it directly. "3"
        // selects "产地", "1" or "2" selects "规格", and any other value selects "尺码".
        String origin_specification = printMessage.getOrigin_specification();
        if (origin_specification.equals("3"))
        {
            size_print = "产地";
        } else
        {
            if (origin_specification.equals("1")
                    || origin_specification.equals("2"))
            {
                size_print = "规格";
            } else
            {
                size_print = "尺码";
            }
        }
    }

    @Override
    public void formatPrint(ReceiptPrintConfig config, EscCommand esc)
    {
        // esc is registered and the inherited text is cleared before the first println below.
        setEscCommand(esc);
        clearText();
        // Font A with bold, double height, double width and underline all off.
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        String ticketName = "";
        // Order type 0 takes its title from orderTitleName and other types from ticketName, each
        // with a fixed default when null or empty. For example, ordertype 1 with an empty
        // ticketName gets "销售单".
        if (receiptPrintMessage.getOrdertype() == 0)
        {
            if (config.orderTitleName == null ||
                    config.orderTitleName.equals(""))
                ticketName = "采购单";
            else
                ticketName = config.orderTitleName;
        } else
        {

            if (config.ticketName == null ||
                    config.ticketName.equals(""))
                ticketName = "销售单";
            else
                ticketName = config.ticketName;
        }

        // The title is drawn as a raster image, made by BitmapUtil.StringtoBitmap, rather than as
        // text, with width 550.
        esc.addOriginRastBitImage(BitmapUtil.StringtoBitmap(ctx, ticketName), 550, 0);

        esc.addText("                                              \n");
        LogUtil.i("zhijianprint", "config.headerString prepare: " + config.headerString);
        // A missing header prints a line of spaces instead. A header under 14 characters is padded
        // with four spaces on each side; for example, "Shop" becomes "    Shop    ".
        if (config.headerString == null || config.headerString.isEmpty()){
            esc.addText("                               \n");
        }else {
            LogUtil.i("zhijianprint", "config.headerString print: " + config.headerString);
            if (config.headerString.length() < 14) {
                println("    " + config.headerString + "    ", 0);
            } else {
                println(config.headerString, 0);
            }
        }
        println("");

        if (config.isShowOrderSn)
        {
            String receiptSn = JxcStringUtils.defaultString(receiptPrintMessage.getOrderSn());
            println("单据号:" + receiptSn);
        }
        String shopName = config.isShowCompanyName == true ? "店铺名称：" + receiptPrintMessage.getCompany_name() : "";
        // The date label depends on the order type. println(printDate) below runs even when dates
        // are hidden, and then prints an empty string.
        String printDate = config.isShowDate == true ? (receiptPrintMessage.getOrdertype() == 0 ? "采购时间：" : "销售时间：") + receiptPrintMessage.getSign_date() : "";

        if (config.isShowCompanyName) println(shopName);
        println(printDate);

        // Products are split into two fresh lists, type 0 into sales and every other type into
        // returns, so each group gets its own table and subtotal.
        ReceiptPrintMessage salesMessage = new ReceiptPrintMessage();
        salesMessage.setProductList(new ArrayList<ReceiptPrintMessage.PrintMessage>());

        ReceiptPrintMessage returnsMessage = new ReceiptPrintMessage();
        returnsMessage.setProductList(new ArrayList<ReceiptPrintMessage.PrintMessage>());

        //            商品
        for (int i = 1; i <= receiptPrintMessage.getProductList().size(); i++)
        {
            //行数
            ReceiptPrintMessage.PrintMessage m = receiptPrintMessage.getProductList().get(i - 1);
            //type=0 正常商品; type=1 退货商品
            if (m.getType() == 0)
            {
                salesMessage.getProductList().add(m);
            } else
                returnsMessage.getProductList().add(m);
        }
        // A group with no items prints no table; the returns call passes true, which switches
        // labels and puts a minus sign in that group's total.
        if (salesMessage.getProductList().size() > 0)
            printDataDetails(salesMessage.getProductList(), receiptPrintMessage.getOrdertype(), false, config);

        if (returnsMessage.getProductList().size() > 0)
            printDataDetails(returnsMessage.getProductList(), receiptPrintMessage.getOrdertype(), true, config);

        printLine();

        String total = config.isShowTotalAmount ? "总计:" : "";

        // The total row combines order_amt and other_cost_price through the inherited getTotalAmt.
        if (config.isShowTotalAmount)
            println(formatSplitLayout(
                    total,
                    isManager ? ("￥" + amtPrint(getTotalAmt(receiptPrintMessage.getOrder_amt(),receiptPrintMessage.getOther_cost_price()) )) : "***"));

        String rebate = (config.isShowRebate == true ? "优惠：" : "");
        if (config.isShowRebate)
        {
            println(formatSplitLayout(
                    rebate,
                    isManager ? ("￥" + amtPrint(receiptPrintMessage.getRebate_amt()) ): "***"));
        }

        // The points-redeemed row exists only for order type 1.
        if (config.isShowDiscount && receiptPrintMessage.getOrdertype() == 1)
        {
            println(formatSplitLayout("积分抵现:",
                    isManager ? ("￥" + amtPrint(receiptPrintMessage.getDiscount_amt())): "***"));
        }
        if(config.isShowOtherAmt) {

            // A custom cost name gets a full-width colon appended; a null or empty name falls back
            // to the generic label.
            String otherCostPrice=receiptPrintMessage.getOther_cost_name()==null||receiptPrintMessage.getOther_cost_name().isEmpty() ? "其他费用：" : receiptPrintMessage.getOther_cost_name() + "：";
            println(formatSplitLayout(otherCostPrice,
                    isManager ? ("￥" + amtPrint(receiptPrintMessage.getOther_cost_price())): "***"));

        }

        // The payable/receivable amount comes from order, rebate and discount amounts via the
        // inherited getReceiptAndPayAmt, and it feeds both this row and getTruePay below.
        double yingfuAmt = getReceiptAndPayAmt(receiptPrintMessage.getOrder_amt(), receiptPrintMessage.getRebate_amt(),
                receiptPrintMessage.getDiscount_amt());


        // Order type 0 is labelled payable ("应付"), all other types receivable ("应收").
        if (config.isShowOrderAmt){
            if (receiptPrintMessage.getOrdertype() == 0)
            {
                println(formatSplitLayout("应付：",
                        isManager ? ("￥" + amtPrint(yingfuAmt)): "***"));
            } else
            {
                println(formatSplitLayout("应收：",
                        isManager ? ("￥" + amtPrint(yingfuAmt)) : "***"));
            }
        }

        if(config.isShowDeductionAmt)println(formatSplitLayout("抵扣金额:",
                isManager ? ("￥" + amtPrint(receiptPrintMessage.getDeductionAmt())): "***"));

        if (config.isShowDebtAmt)
        {
            // A non-empty org_debt_amt string takes priority over the numeric debt_amt; it goes
            // through Double.parseDouble, so a non-numeric string throws NumberFormatException
            // here.
            if (receiptPrintMessage.getOrg_debt_amt() != null && !receiptPrintMessage.getOrg_debt_amt().equals(""))
                println(formatSplitLayout("欠款：",
                        isManager ? ("￥" + amtPrint(Double.parseDouble(receiptPrintMessage.getOrg_debt_amt()))) : "***"));
            else
                println(formatSplitLayout("欠款：",
                        isManager ? ("￥" + amtPrint(receiptPrintMessage.getDebt_amt())): "***"));
        }

       // Computed even when the row is hidden, from the message's truePay, the payable amount and
       // org_debt_amt.
       double truePay = getTruePay(receiptPrintMessage.getTruePay(),yingfuAmt,receiptPrintMessage.getOrg_debt_amt());
        if (config.isShowTruePay){
        if (receiptPrintMessage.getOrdertype() == 0)
        {
            println(formatSplitLayout("实付：",
                    isManager ? ("￥" + amtPrint(truePay)): "***"));
        } else
        {
            println(formatSplitLayout("实收：",
                    isManager ? ("￥" + amtPrint(truePay)): "***"));
        }
        }

        if (config.isShowSettlementAccount)
        {
        // A null account name prints as an empty value after the label.
        String accountName = receiptPrintMessage.getAccount_name() == null ? "" : receiptPrintMessage.getAccount_name();
        println(formatSplitLayout("结算账户：", accountName));
        }
        // A separator follows the money block when any of its rows is enabled; the condition
        // repeats each row's own condition, including the type-1 test for the discount row.
        if (config.isShowTotalAmount || config.isShowRebate || (config.isShowDiscount && receiptPrintMessage.getOrdertype() == 1) || config.isShowOtherAmt || config.isShowOrderAmt || config.isShowDeductionAmt || config.isShowDebtAmt || config.isShowTruePay || config.isShowSettlementAccount){
            printLine();
        }

        String depot = (config.isShowDepot ? "库房：" + receiptPrintMessage.getDepot_name() : "");
        if (config.isShowDepot)
            println(depot);

        // The supplier or customer label follows the order type. A total-debt suffix is added only
        // on type-1 orders with the customer shown and isCheckCustomer false; its label comes from
        // systemSet and its amount is not masked.
        String customer = config.isShowCustomer == true ? (receiptPrintMessage.getOrdertype() == 0 ? "供应商：" : "客户：") + receiptPrintMessage.getCustomer_name() : "";
        if (config.isShowTotalDebtAmt && receiptPrintMessage.getOrdertype() == 1 && config.isShowCustomer)
        {
            if (!receiptPrintMessage.isCheckCustomer())
                customer += "(" + systemSet.debtAmtShowTypeStr() + ":" + amtPrint(receiptPrintMessage.getTotalDebtAmt()) + ")";
        }
        if (config.isShowCustomer) println(customer);

        // The phone row appears on type-1 orders only, and a null phone prints as empty.
        if (config.isShowCustomerPhone && receiptPrintMessage.getOrdertype() == 1)
        {
            String telePhone = "";
            if (receiptPrintMessage.getTelePhone() != null)
                telePhone = receiptPrintMessage.getTelePhone();
            println("客户电话:" + telePhone);
        }
        String customerAddress = config.isShowCustomerAddre == true ? (receiptPrintMessage.getOrdertype() == 0 ? "供应商地址:" : "客户地址:") + receiptPrintMessage.getPrint_address() : "";
        if (config.isShowCustomerAddre)
        {
            println(customerAddress);
        }

        // The points rows appear only on orders whose type is not 0.
        if (receiptPrintMessage.getOrdertype() != 0)
        {
            String selfIntegral = config.isShowInteral == true ? "本单积分：" + String.valueOf(receiptPrintMessage.getChange_interal()) : "";
            if (config.isShowInteral) println(selfIntegral);

            String totalIntegral = config.isShowTotalInteral == true ? "客户总积分：" + String.valueOf(receiptPrintMessage.getIntegral()) : "";
            if (config.isShowTotalInteral) println(totalIntegral);
        }

        String realName = (config.isShowRealName ? (receiptPrintMessage.getOrdertype() == 0 ? "采购员：" : "销售员：") + receiptPrintMessage.getRealName() : "");
        if (config.isShowRealName) println(realName);

        if (config.isShowSendType)
        {
            String send = "";
            // Codes "0" to "3" map to pickup, express, logistics and delivery; null, empty or any
            // other code prints the label with an empty value.
            if (receiptPrintMessage.getDelivery_type() != null && !receiptPrintMessage.getDelivery_type().equals(""))
            {
                switch (receiptPrintMessage.getDelivery_type())
                {
                    case "0":
                        send = "自提";
                        break;
                    case "1":
                        send = "快递";
                        break;
                    case "2":
                        send = "物流";
                        break;
                    case "3":
                        send = "送货";
                        break;
                }
            }
            println("发货方式：" + send);
        }

        // The tracking row is skipped when the delivery type is empty or "0" (pickup). The company
        // name is appended in parentheses only when both the number and the company name are
        // non-empty; for example, number "A1" with company "B" prints "A1(B)".
        if (config.isShowLogisticsNumber && JxcStringUtils.isNotEmpty(receiptPrintMessage.getDelivery_type()) && !"0".equals(receiptPrintMessage.getDelivery_type())){
            String logisticsNumber = JxcStringUtils.defaultString(receiptPrintMessage.getLogisticsNumber());

            String value = JxcStringUtils.isEmpty(receiptPrintMessage.getLogisticsNumber()) || JxcStringUtils.isEmpty(receiptPrintMessage.getDeliveryCompanyName()) ?
                    "" : "(" + JxcStringUtils.defaultString(receiptPrintMessage.getDeliveryCompanyName()) + ")";
            logisticsNumber += value;
            println("快递单号:" + logisticsNumber);
        }

        if(config.isShowRemark) println("备注：" + receiptPrintMessage.getRemark());

        // A separator follows when any flag of the block above is on; the logistics flag counts
        // even when the delivery-type test kept its row from printing.
        if (config.isShowDepot || config.isShowCustomer || (config.isShowCustomerPhone && receiptPrintMessage.getOrdertype() == 1) || config.isShowCustomerAddre || (receiptPrintMessage.getOrdertype() != 0 && (config.isShowInteral || config.isShowTotalInteral)) || config.isShowRealName || config.isShowLogisticsNumber || config.isShowSendType || config.isShowRemark)
            printLine();
        Bitmap znearBitmap1 = null, znearBitmap2 = null;
        // A QR image is loaded only when its flag is on and its file exists, then passed through
        // BitmapUtil.convertToBMW before printing.
        if (config.isCheckedErweima1 && new File(config.erweimafile1).exists())
        {
            Bitmap qrCodeBitmap1 = BitmapFactory.decodeFile(config.erweimafile1);//原图
            znearBitmap1 = BitmapUtil.convertToBMW(qrCodeBitmap1, qrCodeBitmap1.getWidth(), qrCodeBitmap1.getHeight(), 25);
        }
        if (config.isCheckedErweima2 && new File(config.erweimafile2).exists())
        {
            Bitmap qrCodeBitmap2 = BitmapFactory.decodeFile(config.erweimafile2);//原图
            znearBitmap2 = BitmapUtil.convertToBMW(qrCodeBitmap2, qrCodeBitmap2.getWidth(), qrCodeBitmap2.getHeight(), 25);
        }
        // When both images loaded, their labels share one line and the two bitmaps are merged into
        // one image at width 480; a single image prints at width 240.
        if (config.isCheckedErweima2 && config.isCheckedErweima1 && znearBitmap1 != null && znearBitmap2 != null)
        {
            println(config.ewmname1Str + ":               " + config.ewmname2Str + ":");

            esc.addOriginRastBitImage(BitmapUtil.mergeBitmap(znearBitmap1, znearBitmap2), 480, 0);
            println("");
        } else if (config.isCheckedErweima1 && znearBitmap1 != null)
        {
            println(config.ewmname1Str + ":");
            esc.addOriginRastBitImage(znearBitmap1, 240, 0);
            println("");
        } else if (config.isCheckedErweima2 && znearBitmap2 != null)
        {
            println(config.ewmname2Str + ":");
            esc.addOriginRastBitImage(znearBitmap2, 240, 0);
            println("");
        }
        // The separator depends only on the flags, so it prints even when neither image file
        // existed.
        if (config.isCheckedErweima2 || config.isCheckedErweima1)
        {
            printLine();
        }

        // Each checked custom line prints on its own, with a separator only when the list is
        // non-empty.
        for (int i = 0; i < config.checkedCustomAdditionInfoList.size(); i++)
        {
            println(config.checkedCustomAdditionInfoList.get(i));
        }
        if (config.checkedCustomAdditionInfoList.size() > 0)
            printLine();

        if (config.isShowCheckWChatSharePrint)
        {
            // shareQrcode is an inherited bitmap, converted the same way as the QR files and
            // printed at width 240.
            esc.addOriginRastBitImage(BitmapUtil.convertToBMW(shareQrcode, shareQrcode.getWidth(), shareQrcode.getHeight(), 25),
                    240, 0);
            println("");
        }
        if (config.isShowCheckDefaultPrint){
            println("指尖进销存APP 提供技术支持", 0);
        }

        // Four trailing empty lines finish the receipt with blank space.
        println("");
        println("");
        println("");
        println("");
    }

    //产品明细
    private void printDataDetails(ArrayList<ReceiptPrintMessage.PrintMessage> list,
                                  int ordertype, boolean type, ReceiptPrintConfig config)
    {
        // Prints one product group: a separator, an optional type line, a header built from the
        // enabled columns, one or more lines per product, then quantity and amount totals. type
        // false means normal items and true means returns.
        printLine();
        //        商品内容
        String typestring = "";
        // The type label combines order type and the return flag; for example, ordertype 1 with
        // type true gives "销售退货". It also prefixes the group totals and stays empty when the type
        // row is off.
        if (config.isShowProductType)
        {
            if (!type)
                if (ordertype == 0)
                    typestring = "采购";
                else
                    typestring = "销售";
            else
            {
                if (ordertype == 0)
                    typestring = "采购退货";
                else
                    typestring = "销售退货";
            }
            println("类型:" + typestring);
        }

        StringBuilder out = new StringBuilder();
        // totalLength adds up the header column widths and is passed to formatRelativeAlignLeft
        // for every cell. For example, serial, name, price (plain layout) and quantity give
        // 3+12+9+6 = 30.
        int totalLength = 0;
        if (config.isShowSerialNumber)
        {
            out.append(formatStringWithWidth("序", 3));
            totalLength = 3 + totalLength;
        }
        if (config.isShowProductName)
        {
            out.append(formatStringWithWidth("名称", 12));
            totalLength += 12;
        }
        if (config.isShowProductModel)
        {
            out.append(formatStringWithWidth("货号", 12));
            totalLength += 12;
        }
        if (config.isShowProductColor)
        {
            out.append(formatStringWithWidth("颜色", 8));
            totalLength += 8;
        }
        if (config.isShowProductSize)
        {
            out.append(formatStringWithWidth(size_print, 5));
            totalLength += 5;
        }
        if (config.isShowProductPrice)
        {
            // In the name/size/price/quantity/subtotal-only layout, the price and quantity headers
            // are wider (12 and 8 instead of 9 and 6), and the rows shift by 3 and 2 to match.
            if (isPrintFormat(config))
            {
                out.append(formatStringWithWidth("   单价", 12));
                totalLength += 12;
            } else
            {
                out.append(formatStringWithWidth(" 单价", 9));
                totalLength += 9;
            }
        }
        if (config.isShowNumber)
        {
            if (isPrintFormat(config))
            {
                out.append(formatStringWithWidth("  数量", 8));
                totalLength += 8;
            } else
            {
                out.append(formatStringWithWidth(" 数量", 6));
                totalLength += 6;
            }
        }
        if (config.isShowUnit)
        {
            out.append(formatStringWithWidth(" 单位", 5));
            totalLength += 5;
        }
        if (config.isShowPrintBarcode)
        {
            out.append(formatStringWithWidth(" 条码", 20));
            totalLength += 20;
        }
        if (config.isShowXiaoji)
        {
            // The subtotal header is padded out to column 38 first, matching the minimum start of
            // 38 used for subtotal cells in the rows.
            formatStringBuilderWithWidth(out, 38);
            out.append(formatStringWithWidth("  小计", 5));
            totalLength += 7;
        }
        println(out.toString());
        println("");
        // The header is also echoed to standard output; nothing reads that echo.
        System.out.println(out.toString());
        double dataCounts = 0;
        double dataTotals = 0;
        // i starts at 1 so it can print directly as the serial number.
        for (int i = 1; i <= list.size(); i++)
        {
            // counts is the column where the next cell starts, rising by each enabled column's
            // width.
            int counts = 0;
            //行数
            ReceiptPrintMessage.PrintMessage m = list.get(i - 1);
            StringBuilder line = new StringBuilder();
            if (config.isShowSerialNumber)
            {
                counts += 3;
                line.append(formatStringWithWidthBlank("" + i, 3));
            }

            if (config.isShowProductName)
            {
                counts += 12;
                line.append(formatStringWithWidthBlank(m.getProduct_name(), 12));
                // A name longer than 12 characters, as measured by ToolUtils.getStrLength, prints
                // the line so far. A new line is then started with counts spaces, so the remaining
                // columns continue under their headers on a second line.
                if (ToolUtils.getStrLength(m.getProduct_name()) > 12)
                {
                    println(line.toString());
                    line.delete(0, line.length());
                    line.append(formatStringWithWidthBlank("", counts));
                }
            }
            if (config.isShowProductModel)
            {
                counts += 12;
                line.append(formatStringWithWidthBlank(m.getProduct_model(), 12));
                // Same overflow wrap as the name column, for model numbers over 12 characters.
                if (ToolUtils.getStrLength(m.getProduct_model()) > 12)
                {
                    println(line.toString());
                    line.delete(0, line.length());
                    line.append(formatStringWithWidthBlank("", counts));
                }
            }
            if (config.isShowProductColor)
            {
                counts += 8;
                // Color and size pass through ToolUtils.replaceEnter before padding, but the
                // overflow test measures the unmodified value.
                line.append(formatStringWithWidthBlank(ToolUtils.replaceEnter(m.getColor_name()), 8));
                if (ToolUtils.getStrLength(m.getColor_name()) > 8)
                {
                    println(line.toString());
                    line.delete(0, line.length());
                    line.append(formatStringWithWidthBlank("", counts));
                }


            }
            if (config.isShowProductSize)
            {
                counts += 5;
                line.append(formatStringWithWidthBlank(ToolUtils.replaceEnter(m.getSize_name()), 5));
                if (ToolUtils.getStrLength(m.getSize_name()) > 5)
                {
                    println(line.toString());
                    line.delete(0, line.length());
                    line.append(formatStringWithWidthBlank("", counts));
                }
            }
            if (config.isShowProductPrice)
            {
                // The shift of 3 matches the wider price header of the special layout.
                if (isPrintFormat(config))
                    counts += 3;
                if (isManager)
                {
                    // With the unit shown and a chosen unit and ratio, the unit price is amt times
                    // the ratio. For example, 2.5 at ratio 12 prints 30. A ratio that is not
                    // numeric makes parseDouble throw.
                    if (config.isShowUnit && m.getUnitChooseName() != null && JxcStringUtils.isNotBlank(m.getUnitChooseRatio()))
                    {
                        formatRelativeAlignLeft(counts, totalLength, line, "￥" + amtPrint(m.getAmt() *
                                Double.parseDouble(m.getUnitChooseRatio())));
                    }
                    else
                        formatRelativeAlignLeft(counts, totalLength, line, "￥" + String.valueOf(m.getAmt()));
                } else
                formatRelativeAlignLeft(counts, totalLength, line, "***");
                // counts advances by 9 for the price column, even in the special layout where the
                // header is 12 wide; the extra 3 was already added above.
                counts += 9;
            }
            if (config.isShowNumber)
            {
                if (isPrintFormat(config))
                    counts += 2;

                // With a chosen unit and ratio, the quantity is shown in that unit: amount 24 at
                // ratio 12 prints 2. A ratio of zero or less prints the raw amount instead, and a
                // non-numeric ratio throws NumberFormatException.
                if (config.isShowUnit && m.getUnitChooseName() != null && JxcStringUtils.isNotBlank(m.getUnitChooseRatio()))
                {
                    Double dd = Double.parseDouble(m.getUnitChooseRatio());
                    if (dd > 0f)
                    {
                        formatRelativeAlignLeft(counts, totalLength, line, amountPrint(m.getAmount() / dd));
                    } else
                    {
                        formatRelativeAlignLeft(counts, totalLength, line, amountPrint(m.getAmount()));
                    }
                } else
                {
                    formatRelativeAlignLeft(counts, totalLength, line, amountPrint(m.getAmount()));
                }
                counts += 6;
            }
            if (config.isShowUnit)
            {
                // A null unit name leaves the cell blank but still advances counts by 5.
                if (m.getUnitChooseName() != null)
                    formatRelativeAlignLeft(counts, totalLength, line, m.getUnitChooseName());
                else
                    formatRelativeAlignLeft(counts, totalLength, line, "");
                counts += 5;
            }
            if (config.isShowPrintBarcode)
            {
                if (m.getBarcode() != null)
                    formatRelativeAlignLeft(counts, totalLength, line, m.getBarcode());
                else
                    formatRelativeAlignLeft(counts, totalLength, line, "");
                counts += 20;
            }

            //总金额
            double total = m.getAmount() * m.getAmt();

            if (config.isShowXiaoji)
            {
                // A subtotal never starts before column 38; when earlier columns pass 38, it
                // starts at counts instead.
                if (counts <= 38) counts = 38;
                formatRelativeAlignLeft(counts, totalLength, line, (isManager ?
                        "￥" + amtPrint(total) : "***"));
            }
            println(line.toString());
            if (config.isShowProductRemark)
            {
                println("备注:" + m.getDescription());
            }

            // The sums use the raw amount, not the unit-converted quantity, so the group total
            // quantity is in the main unit.
            dataCounts += m.getAmount();
            dataTotals += total;
            System.out.println(line.toString());
        }
        printLine();
        if (config.isShowNumber)
        {
            // "(主单位)" is added when the unit column is on, because row quantities may be converted
            // while this total is not.
            if (config.isShowUnit)
                println(formatSplitLayout(typestring + "总数量(主单位)：", amountPrint(dataCounts)));
            else
                println(formatSplitLayout(typestring + "总数量：", amountPrint(dataCounts)));
        }
        if (config.isShowTotalAmount)
        {
            // For returns, a minus sign is placed between "￥" and the amount.
            if (type)
                println(formatSplitLayout(typestring + "总计：",
                        isManager ? "￥-" + amtPrint(dataTotals) : "***"));
            else
                println(formatSplitLayout(typestring + "总计：",
                        isManager ? "￥" + amtPrint(dataTotals) : "***"));
        }
    }

    private boolean isPrintFormat(ReceiptPrintConfig config)
    {
        // True only for exactly this column set: name, size, price, quantity and subtotal on, with
        // model, color and unit off; serial number, barcode and the other flags are not checked.
        return config.isShowProductName && config.isShowProductSize && config.isShowProductPrice && config.isShowNumber &&
                config.isShowXiaoji && !config.isShowProductModel && !config.isShowProductColor && !config.isShowUnit;
    }

    @Override
    public String[] preview(ReceiptPrintConfig config, ReceiptPrintMessage printMessage)
    {
        // Builds preview lines in the inherited buffers through addString and addLine and returns
        // the centre and left text; it sends nothing to a printer. It depends on isManager and
        // size_print from the last formatMessage call. The title falls back by order type only
        // when ticketName is empty and does not read orderTitleName.
        clearText();

        if (config.ticketName == null ||
                config.ticketName.equals(""))
            if (printMessage.getOrdertype() == 0)
                addString("采购单", 0);
            else
                addString("销售单", 0);
        else
            addString(config.ticketName, 0);

        // Title and header are added with the extra 0 argument; later lines use the one-argument
        // form.
        addString(config.headerString, 0);

        String shopName = config.isShowCompanyName == true ? "店铺名称：" + printMessage.getCompany_name() : "";
        String printDate = config.isShowDate == true ? (printMessage.getOrdertype() == 0 ? "采购时间：" : "销售时间：") + printMessage.getSign_date() : "";

        // Hidden fields are still added, as empty strings.
        addString(shopName);
        addString(printDate);

        addLine();

//        商品内容
        StringBuilder out = new StringBuilder();
        if (config.isShowProductName)
            out.append(formatStringWithWidth("名称", 12));
        if (config.isShowProductModel)
            out.append(formatStringWithWidth("货号", 12));
        if (config.isShowProductColor)
            out.append(formatStringWithWidth("颜色", 8));
        if (config.isShowProductSize)
            out.append(formatStringWithWidth(size_print, 4));
        // Product columns are padded to fixed positions 24, 30 and 40, so price, quantity and
        // subtotal line up whatever earlier columns are on; the quantity and subtotal headers are
        // always present.
        formatStringBuilderWithWidth(out, 24);

        if (config.isShowProductPrice)
            out.append(formatStringWithWidth("单价", 2, 6));
        formatStringBuilderWithWidth(out, 30);

        out.append(formatStringWithWidth("数量", 2, 5));
        if (config.isShowProductType)
            out.append(formatStringWithWidth("类型", 2, 5));
        formatStringBuilderWithWidth(out, 40);
        out.append(formatStringWithWidth("小计", 2, 5));
        addString(out.toString());
        addString("");
        double dataCounts = 0;
        double dataTotal = 0;
        for (int i = 1; i <= printMessage.getProductList().size(); i++)
        {
            //行数
            ReceiptPrintMessage.PrintMessage m = printMessage.getProductList().get(i - 1);
            StringBuilder line = new StringBuilder();
            if (config.isShowProductName)
                line.append(formatStringWithWidth(m.getProduct_name(), 12));
            if (config.isShowProductModel)
                line.append(formatStringWithWidth(m.getProduct_model(), 12));
            if (config.isShowProductColor)
                line.append(formatStringWithWidth(m.getColor_name(), 8));
            if (config.isShowProductSize)
                line.append(formatStringWithWidth(m.getSize_name(), 4));
            // Rows pad to the same positions 24, 30 and 40 as the header above.
            formatStringBuilderWithWidth(line, 24);

            if (config.isShowProductPrice)
            {
                line.append(formatStringWithWidth(isManager ? String.valueOf(m.getAmt()) : "***", 2, 6));
            }
            formatStringBuilderWithWidth(line, 30);
            String amount = String.valueOf(m.getAmount());
            line.append(formatStringWithWidth(amount, 2, 5));

            if (config.isShowProductType)
            {
                String type = "";
                // Type 0 reads "进货" or "销售" by order type, type 1 reads "退货", and any other type
                // leaves the cell blank.
                if (m.getType() == 0)
                {
                    if (printMessage.getOrdertype() == 0)
                    {
                        type = "进货";
                    } else
                    {
                        type = "销售";
                    }
                } else if (m.getType() == 1)
                {
                    type = "退货";
                }
                line.append(formatStringWithWidth(type, 2, 5));
            }
            formatStringBuilderWithWidth(line, 40);

            // The subtotal is printed unformatted and unmasked; for example, quantity 2 at 2.5
            // prints "5.0".
            double total = m.getAmount() * m.getAmt();
            String price = String.valueOf(total);
            line.append(formatStringWithWidth(price, 2, 6));
            addString(line.toString());
            addString("");
            dataCounts += m.getAmount();
            dataTotal += total;
        }
        addLine();
        if (config.isShowNumber)
        {
            // The total quantity prints as a raw double, for example "3.0".
            String count = String.valueOf(dataCounts);
            addString(formatSplitLayout("数量：", count));
        }
        addString(formatSplitLayout("总计：", isManager ? "￥" + String.valueOf(dataTotal) : "***"));
        addLine();

        // Payable shows order_amt directly, whatever the order type.
        addString(formatSplitLayout("应付：", isManager ? "￥" + String.valueOf(printMessage.getOrder_amt()) : "***"));

        addString(formatSplitLayout("优惠：", isManager ? "￥" + String.valueOf(printMessage.getRebate_amt()) : "***"));

        if (config.isShowTruePay)
        {
            addString(formatSplitLayout("实付：", isManager ? "￥" + String.valueOf(printMessage.getTruePay()) : "***"));
        }
        if (config.isShowDebtAmt)
        {
            addString(formatSplitLayout("欠款：", isManager ? "￥" + String.valueOf(printMessage.getDebt_amt()) : "***"));
        }
        addLine();
        LogUtil.e("80000", "preview: " + printMessage.getCustomer_name());
        // Depot, customer and staff lines are added whatever their flags are. The total-debt
        // suffix here checks only isShowTotalDebtAmt and isCheckCustomer, not the order type.
        String depot = "库房：" + printMessage.getDepot_name();
        addString(depot);
        String customer = (printMessage.getOrdertype() == 0 ? "供应商：" : "客户：") + printMessage.getCustomer_name();
        if (config.isShowTotalDebtAmt)
        {
            if (!printMessage.isCheckCustomer())
                customer += "(" + systemSet.debtAmtShowTypeStr() + ":" + amtPrint(printMessage.getTotalDebtAmt()) + ")";
        }
        addString(customer);
        String realName = (printMessage.getOrdertype() == 0 ? "采购员：" : "销售员：") + printMessage.getRealName();
        addString(realName);
        if (config.isShowSendType)
        {
            String send = "";
            // Only null is guarded, because a switch on a null string throws; an empty or unknown
            // code leaves the value blank.
            if (printMessage.getDelivery_type() != null)
            {
                switch (printMessage.getDelivery_type())
                {
                    case "0":
                        send = "自提";
                        break;
                    case "1":
                        send = "快递";
                        break;
                    case "2":
                        send = "物流";
                        break;
                    case "3":
                        send = "送货";
                        break;
                }
            }
            addString("发货方式：" + send);
        }
        String remark = "备注：" + printMessage.getRemark();
        // The remark sits between two separators.
        addLine();
        addString(remark);
        addLine();
        for (int i = 0; i < config.checkedCustomAdditionInfoList.size(); i++)
        {
            addString(config.checkedCustomAdditionInfoList.get(i));
        }
        if (config.checkedCustomAdditionInfoList.size() > 0)
            addLine();
        // Fixed support text split across the line width closes the preview.
        String technicalSupport = "技术支持（全国）：010-55550100";
        String strSupport = "指尖进销存";
        addString(formatSplitLayout(technicalSupport, strSupport));
        addString("");
        addString("");
        addString("");
        addString("");
        addString("");

        // Element 0 is the centred text and element 1 the left-aligned text.
        return new String[]{getCenterText(), getLeftText()};

    }

    /**
     * Holds one product's print fields as public fields.
     */
    private class ProductMessgae80Params
    {
        public String product_name_;
        public String size_name_;
        public String color_name_;
        public String sale_price_;
        public String purchase_price_;
        public double amt_;
        public int ordertype_;
        public int amount_;
        public int type_;
        public String unitChooseName;
        public String unitChooseRatio;
        public String description;

        /**
         * The constructor takes color before size, but each argument is stored in the field of the
         * same meaning; quantity is an int here.
         */
        public ProductMessgae80Params(String product_name, String color_name, String size_name, int amount, String salePrice,
                                      String purchasePrice, double amt, int ordertype, int type,
                                      String unitChooseName, String unitChooseRatio, String description)
        {
            this.product_name_ = product_name;
            this.size_name_ = size_name;
            this.color_name_ = color_name;
            this.sale_price_ = salePrice;
            this.purchase_price_ = purchasePrice;
            this.amt_ = amt;
            this.ordertype_ = ordertype;
            this.amount_ = amount;
            this.type_ = type;
            this.unitChooseName = unitChooseName;
            this.unitChooseRatio = unitChooseRatio;
            this.description = description;
        }
    }
}
