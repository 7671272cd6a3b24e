/*
 * Turns one purchase or sales order, held in a ReceiptPrintMessage, into receipt output in two
 * forms: printer commands added to an EscCommand by formatPrint, and a plain-text preview returned
 * by preview. formatMessage must run first, because it stores the message, the isManager flag and
 * the size label that the other two methods read from fields. formatPrint groups the product lines
 * by product model, keeping normal and return lines apart, and prints each group through
 * printDataDetails. It then prints totals, party and delivery details, QR images and footer lines,
 * each only when its ReceiptPrintConfig flag is set. Prices, subtotals and order totals print as
 * *** when isManager is false.
 */
package com.welrirel.zhijianjxc.util.factory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gprinter.command.EscCommand;
import com.welrirel.zhijianjxc.bean.ReceiptPrintConfig;
import com.welrirel.zhijianjxc.bean.ReceiptPrintMessage;
import com.welrirel.zhijianjxc.util.BitmapUtil;
import com.welrirel.zhijianjxc.util.JxcStringUtils;
import com.welrirel.zhijianjxc.util.ToolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes through helpers inherited from ReceiptPrintFactory (println, printLine, addString,
 * addLine, amtPrint, amountPrint and the total calculators), so each line's layout and number
 * format come from the parent.
 */
public class ReceiptPrintFactory58 extends ReceiptPrintFactory {
    private static final int MAX_CHAR_PER_LINE = 17;
    /**
     * Decides whether money values print as digits or as ***; formatMessage sets it, and
     * formatPrint, printDataDetails and preview read it.
     */
    private boolean isManager;
    /**
     * formatPrint takes no message argument and reads this field instead, so it depends on an
     * earlier formatMessage call.
     */
    private ReceiptPrintMessage receiptPrintMessage;
    /**
     * Label for the size column. It is set by formatMessage and read only by preview, where it
     * prefixes each line's size name.
     */
    private String size_print;


    @Override
    public void formatMessage(ReceiptPrintMessage receiptPrintMessage, ReceiptPrintConfig receiptPrintConfig) {
        // Stored so that the later formatPrint call can reach the same message.
        this.receiptPrintMessage = receiptPrintMessage;
        // Any non-zero order type makes this true, so amounts can be masked only on a type-0
        // (purchase) order without the manager flag.
        isManager = receiptPrintMessage.getIs_manager() || receiptPrintMessage.getOrdertype() != 0;
        setLineWidth(32);
        String origin_specification = receiptPrintMessage.getOrigin_specification();

        // equals is called on the received value, so origin_specification must not be null. "3"
        // selects the origin label (产地), "1" or "2" selects the specification label (规格), and any
        // other value, including an empty string, falls back to the size label (尺码).
        if (origin_specification.equals("3")) {
            size_print = "产地";
        } else if (origin_specification.equals("1") || origin_specification.equals("2")) {
            size_print = "规格";
        } else {
            size_print = "尺码";
        }
    }// 格式化小票

    @Override
    public void formatPrint(ReceiptPrintConfig config, EscCommand esc) {
        // The inherited print helpers write to the command object set here, and clearText drops
        // text left over from an earlier receipt before anything new is added.
        setEscCommand(esc);
        clearText();
        // Only the title is printed with the three middle mode flags on; the next
        // addSelectPrintModes call turns every flag off again before the body text.
        esc.addSelectPrintModes(EscCommand.FONT.FONTA,
                EscCommand.ENABLE.ON, EscCommand.ENABLE.ON,
                EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        // Order type 0 is a purchase order and takes orderTitleName with the fallback 采购单. Every
        // other type takes ticketName with the fallback 销售单. A null or empty configured name falls
        // back the same way.
        if (receiptPrintMessage.getOrdertype() == 0) {
            if (config.orderTitleName != null && !config.orderTitleName.equals("")) {
                println(config.orderTitleName, 0);
            } else {
                println("采购单", 0);
            }
        } else {
            if (config.ticketName != null && !config.ticketName.equals("")) {
                println(config.ticketName, 0);
            } else {
                println("销售单", 0);
            }
        }
        esc.addPrintAndLineFeed();
        esc.addSelectPrintModes(EscCommand.FONT.FONTA,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);


        if (config.headerString != null && !config.headerString.isEmpty()) {
            println(config.headerString, 0);
        }
        if (config.isShowOrderSn) {
            // defaultString keeps a null order number from printing as the word "null".
            println("单据号:" + JxcStringUtils.defaultString(receiptPrintMessage.getOrderSn()));
        }

        if (config.isShowCompanyName) {
            println("店铺名称:" + receiptPrintMessage.getCompany_name());
        }


        // HashMap keeps no order, so each map has a companion list that records product models in
        // first-seen order. For example, lines with models A, B, A give the list [A, B] and map A
        // to two entries. Type 0 lines go to the normal pair and every other type to the return
        // pair.
        Map<String, List<ProductMessgae58Params>> prodution_list_product_model_map = new HashMap<>();
        Map<String, List<ProductMessgae58Params>> production_list_return_product_model_map = new HashMap<>();
        List<String> prodution_list_product_model_list = new ArrayList<>();
        List<String> production_list_return_product_model_list = new ArrayList<>();
        // Counts from 1 and reads index i - 1, so each element is visited once and an empty
        // product list adds nothing.
        for (int i = 1; i <= receiptPrintMessage.getProductList().size(); i++) {
            ReceiptPrintMessage.PrintMessage print = receiptPrintMessage.getProductList().get(i - 1);
            if (print.getType() == 0) {
                // The constructor's last-but-four argument marks the line as normal (0) or return
                // (1). Its parameter order differs from the field order, with color before size
                // and amount before the price strings, so arguments must follow the constructor's
                // signature.
                ProductMessgae58Params productMessgae58Params = new ProductMessgae58Params(print.getProduct_name(), print.getColor_name(), print.getSize_name(),
                        print.getAmount(), print.getSale_price(), String.valueOf(print.getPurchase_price()), print.getAmt(),
                        receiptPrintMessage.getOrdertype(), 0, print.getUnitChooseName(), print.getUnitChooseRatio(), print.getBarcode(), print.getDescription());
                // The first line seen for a model creates that model's list and records the model
                // in the order list; later lines with the same model are only appended.
                if (prodution_list_product_model_map.containsKey(print.getProduct_model())) {
                    prodution_list_product_model_map.get(print.getProduct_model()).add(productMessgae58Params);
                } else {
                    List<ProductMessgae58Params> lis = new ArrayList<>();
                    lis.add(productMessgae58Params);
                    prodution_list_product_model_map.put(print.getProduct_model(), lis);
                    prodution_list_product_model_list.add(print.getProduct_model());
                }
            } else {
                ProductMessgae58Params productMessgae58Params = new ProductMessgae58Params(print.getProduct_name(), print.getColor_name(), print.getSize_name(),
                        print.getAmount(), print.getSale_price(), String.valueOf(print.getPurchase_price()), print.getAmt(),
                        receiptPrintMessage.getOrdertype(), 1, print.getUnitChooseName(), print.getUnitChooseRatio(), print.getBarcode(), print.getDescription());
                if (production_list_return_product_model_map.containsKey(print.getProduct_model())) {
                    production_list_return_product_model_map.get(print.getProduct_model()).add(productMessgae58Params);
                } else {
                    List<ProductMessgae58Params> lis = new ArrayList<>();
                    lis.add(productMessgae58Params);
                    production_list_return_product_model_map.put(print.getProduct_model(), lis);
                    production_list_return_product_model_list.add(print.getProduct_model());
                }
            }
        }

        // Normal lines print before return lines. A group with no lines is skipped entirely,
        // together with the separator and the totals printDataDetails would add.
        if (prodution_list_product_model_map.size() > 0) {
            printDataDetails(prodution_list_product_model_list, prodution_list_product_model_map, config, receiptPrintMessage.getOrdertype(), false);
        }
        if (production_list_return_product_model_map.size() > 0) {
            printDataDetails(production_list_return_product_model_list, production_list_return_product_model_map, config, receiptPrintMessage.getOrdertype(), true);
        }

        printLine();

        if (config.isShowTotalAmount) {
            if (isManager) {
                // The printed total comes from the parent's getTotalAmt, given the order amount
                // and the other cost, and not from the line sums printDataDetails shows.
                this.println("总计:￥" + amtPrint(getTotalAmt(receiptPrintMessage.getOrder_amt(), receiptPrintMessage.getOther_cost_price())));

            } else {
                this.println("总计:***");
            }
        }// end isShowTotalAmount
        if (config.isShowRebate) {
            if (isManager) {
                this.println("优惠:￥" + amtPrint(receiptPrintMessage.getRebate_amt()));
            } else {
                this.println("优惠:***");
            }
        }// end isShowRebate
        if (config.isShowDiscount) {
            // Points deduction applies only to order type 1, so for other types this flag prints
            // nothing.
            if (receiptPrintMessage.getOrdertype() == 1) {
                if (isManager) {
                    this.println("积分抵现:￥" + amtPrint(receiptPrintMessage.getDiscount_amt()));
                } else {
                    this.println("积分抵现:***");
                }
            }
        } // end isShowDiscount
        if (config.isShowOtherAmt) {
            if (isManager) {
                // A non-empty custom cost name replaces the default label 其他费用; null and empty
                // names both use the default.
                this.println((receiptPrintMessage.getOther_cost_name() != null && !receiptPrintMessage.getOther_cost_name().isEmpty() ? receiptPrintMessage.getOther_cost_name() + ":￥" : "其他费用:￥") + amtPrint(receiptPrintMessage.getOther_cost_price()));
            } else {
                this.println((receiptPrintMessage.getOther_cost_name() != null && !receiptPrintMessage.getOther_cost_name().isEmpty() ? receiptPrintMessage.getOther_cost_name() + ":***" : "其他费用:***"));
            }
        } // end isShowOtherAmt

        // Computed whether or not the amount is shown, because getTruePay below takes it as an
        // input.
        double orderAmt = getReceiptAndPayAmt(receiptPrintMessage.getOrder_amt(), receiptPrintMessage.getRebate_amt(), receiptPrintMessage.getDiscount_amt());
        if (config.isShowOrderAmt) {
            if (receiptPrintMessage.getOrdertype() == 0) {
                if (isManager) {
                    this.println("应付:￥" + amtPrint(orderAmt));
                } else {
                    this.println("应付:***");
                }
            } else {
                if (isManager) {
                    this.println("应收:￥" + amtPrint(orderAmt));
                } else {
                    this.println("应收:***");
                }
            }
        }// end isShowOrderAmt
        if (config.isShowDeductionAmt) {
            if (isManager) {
                this.println("抵扣金额:￥" + amtPrint(receiptPrintMessage.getDeductionAmt()));
            } else {
                this.println("抵扣金额:***");
            }
        } // end isShowDeductionAmt
        if (config.isShowDebtAmt) {
            // A non-empty org_debt_amt string is preferred over getDebt_amt. It is parsed with
            // Double.parseDouble, so a non-numeric string throws NumberFormatException before
            // anything else is printed.
            if (receiptPrintMessage.getOrg_debt_amt() != null && !receiptPrintMessage.getOrg_debt_amt().equals("")) {
                if (isManager) {
                    this.println("欠款:￥" + amtPrint(Double.parseDouble(receiptPrintMessage.getOrg_debt_amt())));
                } else {
                    this.println("欠款:***");
                }
            } else {
                if (isManager) {
                    this.println("欠款:￥" + amtPrint(receiptPrintMessage.getDebt_amt()));
                } else {
                    this.println("欠款:***");
                }
            }
        } // end isShowDebtAmt
        // The paid amount passed to getTruePay also takes the computed order amount and the debt
        // string, so what prints can differ from the raw getTruePay value.
        double truePay = getTruePay(receiptPrintMessage.getTruePay(), orderAmt, receiptPrintMessage.getOrg_debt_amt());
        if (config.isShowTruePay) {
            if (receiptPrintMessage.getOrdertype() == 0) {
                if (isManager) {
                    this.println("实付:￥" + amtPrint(truePay));
                } else {
                    this.println("实付:***");
                }
            } else {
                if (isManager) {
                    this.println("实收:￥" + amtPrint(truePay));
                } else {
                    this.println("实收:***");
                }
            }
        } // end isShowTruePay
        if (config.isShowSettlementAccount) {
            this.println("结算账户：" +
                    ((receiptPrintMessage.getAccount_name() == null) ? "" : receiptPrintMessage.getAccount_name()));
        } //end isShowSettlementAccount


        // Repeats the conditions of every block above, including the order-type check on the
        // discount line, so the separator appears only when that section printed at least one
        // line. A new block in the section needs its flag added here.
        if (config.isShowTotalAmount || config.isShowRebate || (config.isShowDiscount && receiptPrintMessage.getOrdertype() == 1) || config.isShowOtherAmt || config.isShowOrderAmt || config.isShowDeductionAmt || config.isShowDebtAmt || config.isShowTruePay || config.isShowSettlementAccount) {
            printLine();
        }

        if (config.isShowDepot)
            this.println("库房:" + receiptPrintMessage.getDepot_name());

        if (config.isShowCustomer) {
            // The debt suffix is added only for sales orders (type 1) whose customer is not
            // flagged by isCheckCustomer. Its label comes from the inherited systemSet's
            // debtAmtShowTypeStr.
            this.println((receiptPrintMessage.getOrdertype() == 0 ? "供应商:" : "客户:") + receiptPrintMessage.getCustomer_name() + (
                    config.isShowTotalDebtAmt && receiptPrintMessage.getOrdertype() == 1 && config.isShowCustomer && !receiptPrintMessage.isCheckCustomer() ?
                            ("(" + systemSet.debtAmtShowTypeStr() + ":"
                            + amtPrint(receiptPrintMessage.getTotalDebtAmt()) + ")") : ""));
        }


        if (config.isShowCustomerPhone && receiptPrintMessage.getOrdertype() == 1) {
            this.println("客户电话:" + (receiptPrintMessage.getTelePhone() != null ? receiptPrintMessage.getTelePhone() : ""));
        }
        if (config.isShowCustomerAddre)
            this.println((receiptPrintMessage.getOrdertype() == 0 ? "供应商地址:" : "客户地址:") + receiptPrintMessage.getPrint_address());
        if (receiptPrintMessage.getOrdertype() != 0) {
            if (config.isShowInteral) {
                this.println("本单积分：" + String.valueOf(receiptPrintMessage.getChange_interal()));
            }
            if (config.isShowTotalInteral) {
                this.println("客户总积分：" + String.valueOf(receiptPrintMessage.getIntegral()));
            }
        } //end isShowInteral isShowTotalInteral

        if (config.isShowRealName)
            this.println((receiptPrintMessage.getOrdertype() == 0 ? "采购员:" : "销售员:") + receiptPrintMessage.getRealName());
        if (config.isShowDate)
            this.println((receiptPrintMessage.getOrdertype() == 0 ? "采购时间:" : "销售时间:") + receiptPrintMessage.getSign_date());

        // Delivery codes "0" to "3" map to self-pickup, express, logistics and delivery; a null or
        // unknown code prints the label with nothing after it.
        if (config.isShowSendType) {
            String send_type_str = "";

            if (receiptPrintMessage.getDelivery_type() != null) {
                switch (receiptPrintMessage.getDelivery_type()) {
                    case "0":
                        send_type_str = "自提";
                        break;
                    case "1":
                        send_type_str = "快递";
                        break;
                    case "2":
                        send_type_str = "物流";
                        break;
                    case "3":
                        send_type_str = "送货";
                        break;
                }
            }
            this.println("发货方式:" + send_type_str);
        }
        // The tracking number is skipped for an empty delivery type and for self-pickup ("0"). The
        // carrier name is added in parentheses only when both the number and the carrier name are
        // non-empty.
        if (config.isShowLogisticsNumber && JxcStringUtils.isNotEmpty(receiptPrintMessage.getDelivery_type())) {
            if (!"0".equals(receiptPrintMessage.getDelivery_type())) {
                this.println("快递单号:"
                        + JxcStringUtils.defaultString(receiptPrintMessage.getLogisticsNumber())
                        + (!JxcStringUtils.isEmpty(receiptPrintMessage.getLogisticsNumber())
                        && !JxcStringUtils.isEmpty(receiptPrintMessage.getDeliveryCompanyName())
                        ? "(" + JxcStringUtils.defaultString(receiptPrintMessage.getDeliveryCompanyName()) + ")" : ""));
            }
        }
        if (config.isShowRemark)
            this.println("备注:" + receiptPrintMessage.getRemark());


        // The separator follows this block only when one of the listed flags, with the same
        // order-type checks as the lines above, was set.
        if (config.isShowDepot || config.isShowCustomer
                || (config.isShowCustomerPhone && receiptPrintMessage.getOrdertype() == 1)
                || config.isShowCustomerAddre
                || (receiptPrintMessage.getOrdertype() != 0 && (config.isShowInteral || config.isShowTotalInteral))
                || config.isShowRealName
                || config.isShowDate
                || config.isShowSendType
                || config.isShowRemark
                ) {
            printLine();
        }

        if (config.isCheckedErweima1) {
            //判断二维码文件是否存在
            if (new File(config.erweimafile1).exists()) {  //打印二维码
                this.println((config.ewmname1Str) + ": ");
                Bitmap qcode = BitmapFactory.decodeFile(config.erweimafile1);
                // The decoded bitmap is turned to black and white by BitmapUtil.convertToBMW
                // before being added as raster image data; the empty println after it moves
                // printing past the image.
                esc.addOriginRastBitImage(BitmapUtil.convertToBMW(qcode, qcode.getWidth(), qcode.getHeight(), 25), 196, 0);
                println("");
            }
        }

        // Same steps as the first QR image, using the second file and caption.
        if (config.isCheckedErweima2) {
            if (new File(config.erweimafile2).exists()) {
                this.println((config.ewmname2Str) + ": ");
                Bitmap qcode = BitmapFactory.decodeFile(config.erweimafile2);
                esc.addOriginRastBitImage(BitmapUtil.convertToBMW(qcode, qcode.getWidth(), qcode.getHeight(), 25), 196, 0);
                println("");
            }
        }
        // The separator is printed when either QR option is on, even if neither file existed and
        // no image printed.
        if (config.isCheckedErweima2 || config.isCheckedErweima1) {
            printLine();
        }
        // 加入自定义文本
        for (int i = 0; i < config.checkedCustomAdditionInfoList.size(); i++) {
            // Custom footer lines print in list order, each on its own line; the list must not be
            // null.
            this.println(config.checkedCustomAdditionInfoList.get(i));
        }
        if (config.checkedCustomAdditionInfoList.size() > 0) {
            printLine();
        }
        if (config.isShowCheckWChatSharePrint) {
            // shareQrcode is an inherited field and must hold a bitmap whenever this flag is set.
            esc.addOriginRastBitImage(BitmapUtil.convertToBMW(shareQrcode, shareQrcode.getWidth(), shareQrcode.getHeight(), 25), 240, 0);
            println("");
        }
        // 是否展示底部默认的信息
        if (config.isShowCheckDefaultPrint) {
            this.println("指尖进销存APP 提供技术支持", 0);
        }
        // Four blank lines add paper feed after the last printed text.
        this.println("");
        this.println("");
        this.println("");
        this.println("");
    }


    /**
     * Prints one block of product lines: a separator, an optional type line, numbered model groups
     * with one detail line per product line, then quantity and money totals for the block. type is
     * false for normal lines and true for returns. The totals cover only the lines passed in, so
     * normal and return blocks are summed on their own.
     */
    private void printDataDetails(List<String> product_model_list, Map<String, List<ProductMessgae58Params>> produtct_model_product_map, ReceiptPrintConfig config, int ordertype, boolean type) {

        printLine();
        String typeStr = "";
        // typeStr stays empty when the type option is off, and it also prefixes the block's total
        // lines, which then print without a type label.
        if (config.isShowProductType) {
            if (!type) {
                typeStr = "采购";
                if (ordertype != 0) {
                    typeStr = "销售";
                }
            } else {
                if (ordertype == 0) {
                    typeStr = "采购退货";
                } else {
                    typeStr = "销售退货";
                }
            }
            this.println("类型：" + typeStr);
        }
        double pro_num_sum = 0;
        double pro_all_price = 0;
        int index = 1;
        // Walks the ordered model list rather than the map, so groups print in first-seen order.
        // index numbers groups, not lines: models A, B, A print as "1." and "2.", with both A
        // lines under 1.
        for (String prpdution_model : product_model_list) {
            List<ProductMessgae58Params> productMessgae58ParamsList = produtct_model_product_map.get(prpdution_model);
            StringBuilder print_product_name = new StringBuilder();
            print_product_name.append(index);
            print_product_name.append('.');
            index++;
            // With model and name both shown, the header splits over two lines, the second
            // indented by two spaces. With neither shown, the model is printed anyway so each
            // group keeps a heading.
            if (config.isShowProductModel) {
                print_product_name.append("货号:");
                print_product_name.append(prpdution_model);
                if (config.isShowProductName) {
                    print_product_name.append("\n  ");
                }
            }
            if (config.isShowProductName) {
                print_product_name.append("商品名称:");
                // The product name comes from the group's first line, which assumes every line of
                // one model shares a name.
                print_product_name.append(productMessgae58ParamsList.get(0).product_name_);
            }
            if (!config.isShowProductName && !config.isShowProductModel) {
                print_product_name.append("货号:");
                print_product_name.append(prpdution_model);
            }
            this.println(print_product_name.toString());
            for (ProductMessgae58Params productMessgae58Params : productMessgae58ParamsList) {

                StringBuilder productMsg = new StringBuilder();
                productMsg.append("  ");
                if (config.isShowProductColor) {
                    productMsg.append(ToolUtils.replaceEnter(productMessgae58Params.color_name_)).append(' ');
                }
                if (config.isShowProductSize) {
                    productMsg.append(ToolUtils.replaceEnter(productMessgae58Params.size_name_)).append(' ');
                }
                if (config.isShowProductPrice) {
                    if (isManager) {
                        if (config.isShowUnit && productMessgae58Params.unitChooseName != null && JxcStringUtils.isNotBlank(productMessgae58Params.unitChooseRatio)) {
                            // Where the unit is shown, the unit price is scaled up to the chosen
                            // unit. For example, a base price amt_ of 2.5 with ratio "12" prints
                            // as 30. A ratio that is not numeric makes parseDouble throw
                            // NumberFormatException.
                            productMsg.append("单价:￥" + amtPrint(productMessgae58Params.amt_ * Double.parseDouble(productMessgae58Params.unitChooseRatio))).append(' ');
                        } else {
                            // Without a usable unit, amt_ is appended with StringBuilder's plain
                            // double formatting rather than amtPrint.
                            productMsg.append("单价:￥").append(productMessgae58Params.amt_).append(' ');
                        }
                    } else {
                        productMsg.append("单价:*** ");
                    }
                }
                if (config.isShowNumber) {
                    //用单位换算之后的总数
                    if (config.isShowUnit && productMessgae58Params.unitChooseName != null && JxcStringUtils.isNotBlank(productMessgae58Params.unitChooseRatio)) {
                        // The stored quantity is in the base unit, so it is divided by the ratio:
                        // 24 with ratio "12" shows 2. A ratio of zero or below prints the
                        // unconverted quantity and so avoids dividing by zero. A non-numeric ratio
                        // throws NumberFormatException.
                        double radio = Double.parseDouble(productMessgae58Params.unitChooseRatio);
                        if (radio > 0) {
                            productMsg.append("数量:").append(amountPrint(productMessgae58Params.amount_ / radio)).append(' ');
                        } else {
                            productMsg.append("数量:").append(amountPrint(productMessgae58Params.amount_)).append(' ');
                        }
                    } else {
                        productMsg.append("数量:").append(amountPrint(productMessgae58Params.amount_)).append(' ');
                    }
                }

                if (config.isShowXiaoji) {
                    if (isManager) {
                        // The subtotal uses the base-unit price and quantity, so the unit option
                        // never changes it: 2.5 × 24 gives 60.
                        productMsg.append("小计:￥").append(amtPrint(productMessgae58Params.amt_ * productMessgae58Params.amount_)).append(' ');
                    } else {
                        productMsg.append("小计:*** ");
                    }

                }
                // Unlike the price and quantity conversions, the unit name needs only a non-null
                // name, not a ratio.
                if (config.isShowUnit && productMessgae58Params.unitChooseName != null) { // 展示商品的单位
                    productMsg.append(productMessgae58Params.unitChooseName).append(' ');
                }
                if (config.isShowPrintBarcode) {
                    // The constructor replaces a null barcode with a single space, so this never
                    // prints "null".
                    productMsg.append("条码:").append(productMessgae58Params.barcode);
                }

                if (config.isShowProductRemark) {
                    productMsg.append("备注:").append(productMessgae58Params.description);
                }
                this.println(productMsg.toString());
                // Both sums use base-unit quantities and prices, which is why the total line says
                // 主单位 (main unit) when units are shown.
                pro_num_sum += productMessgae58Params.amount_;
                pro_all_price += productMessgae58Params.amt_ * productMessgae58Params.amount_;
            } //end for productMessgae
        } //end for produtct_model_product_map
        printLine();
        if (config.isShowNumber) {
            if (config.isShowUnit) {
                this.println(typeStr + ("总数量(主单位):" + amountPrint(pro_num_sum)));
            } else {
                this.println(typeStr + ("总数量:" + amountPrint(pro_num_sum)));
            }
        }
        // A return block prints its total with a minus sign placed before the positive sum.
        if (type) {
            if (isManager) {
                this.println(typeStr + ("总金额:￥-" + amtPrint(pro_all_price)));
            } else {
                this.println(typeStr + "总金额:***");
            }
        } else {
            if (isManager) {
                this.println(typeStr + ("总金额:￥" + amtPrint(pro_all_price)));
            } else {
                this.println(typeStr + "总金额:***");
            }
        }


    }


    /**
     * Holds the values of one product line for printDataDetails; sale_price_, purchase_price_,
     * ordertype_ and type_ are stored but not read by the shown printing code.
     */
    private class ProductMessgae58Params {
        public String product_name_;
        public String size_name_;
        public String color_name_;
        public double amt_;
        public double amount_;
        public String sale_price_;
        public String purchase_price_;
        public int ordertype_;
        public int type_;
        public String unitChooseName;
        public String unitChooseRatio;
        public String description;
        public String barcode;


        public ProductMessgae58Params(String product_name_, String color_name_, String size_name_, double amount_, String sale_price_, String purchase_price_, double amt_, int ordertype_, int type_, String unitChooseName, String unitChooseRatio, String barcode, String description) {
            this.product_name_ = product_name_;
            this.size_name_ = size_name_;
            this.color_name_ = color_name_;
            this.amt_ = amt_;
            this.sale_price_ = sale_price_;
            this.purchase_price_ = purchase_price_;
            this.ordertype_ = ordertype_;
            this.amount_ = amount_;
            this.type_ = type_;
            this.unitChooseName = unitChooseName;
            this.unitChooseRatio = unitChooseRatio;
            this.description = description;
            this.barcode = barcode == null ? " " : barcode;
        }
    }

    @Override
    public String[] preview(ReceiptPrintConfig config, ReceiptPrintMessage printMessage) {
        // Unlike formatPrint, the preview does not group lines by model: it lists every product
        // line in its original order. It reads isManager and size_print, so formatMessage must
        // have run first.
        this.clearText();
        // ticketName is tried for both order types here, while formatPrint uses orderTitleName for
        // purchase orders.
        if (config.ticketName != null && !config.ticketName.equals("")) {
            this.addString(config.ticketName, 0);
        } else if (printMessage.getOrdertype() == 0) {
            this.addString("采购单", 0);
        } else {
            this.addString("销售单", 0);
        }
        // Added unconditionally, so a null or empty header still produces a centred entry.
        this.addString(config.headerString, 0);

        if (config.isShowCompanyName) {
            this.addString("店铺名称:" + printMessage.getCompany_name());
        }

        this.addLine();

        StringBuilder printBuild;
        int totalNum = 0;

        for (int i = 1; i <= printMessage.getProductList().size(); i++) {
            printBuild = new StringBuilder();

            // Both branches build the same two lines per product; they differ only in the type
            // word, 进货 for purchase lines and 销售 for sales lines, with 退货 for returns in both.
            if (printMessage.getOrdertype() == 0) {

                ReceiptPrintMessage.PrintMessage print = printMessage
                        .getProductList().get(i - 1);

                printBuild.append(i).append('.');
                if (config.isShowProductName) {
                    printBuild.append("商品名称:").append(print.getProduct_name());
                } else {
                    printBuild.append("货号:").append(print.getProduct_model());
                }
                this.addString(printBuild.toString());
                // The second line starts with the model only when both name and model are shown,
                // since the first line already carries the model when the name is hidden.
                printBuild = new StringBuilder(
                        (config.isShowProductName && config.isShowProductModel) ? ("货号:"
                                + print.getProduct_model()) : "");
                printBuild.append(' ');
                if (config.isShowProductColor) {
                    printBuild.append("颜色:").append(print.getColor_name()).append(' ');
                }
                if (config.isShowProductSize) {
                    printBuild.append(size_print + ":").append(print.getSize_name()).append(' ');
                }
                if (config.isShowProductPrice) {
                    printBuild.append("单价:￥").append(isManager ? print.getAmt() : "***").append(' ');
                }
                // Quantity is always shown here, whatever isShowNumber says; the flag only
                // controls the total line.
                printBuild.append("数量:").append(print.getAmount()).append(' ');
                if (config.isShowProductType) {
                    if (print.getType() == 0) {
                        printBuild.append("进货");
                    } else if (print.getType() == 1) {
                        printBuild.append("退货");
                    }
                }
                this.addString(printBuild.toString());

                totalNum += print.getAmount();
            } else {

                ReceiptPrintMessage.PrintMessage sale = printMessage
                        .getProductList().get(i - 1);

                printBuild.append(i).append('.');
                if (config.isShowProductName) {
                    printBuild.append("商品名称:").append(sale.getProduct_name());
                } else {
                    printBuild.append("货号:").append(sale.getProduct_model());
                }

                this.addString(printBuild.toString());

                printBuild = new StringBuilder(
                        (config.isShowProductName && config.isShowProductModel) ? ("货号:"
                                + sale.getProduct_model()) : "");
                printBuild.append(' ');
                if (config.isShowProductColor) {
                    printBuild.append("颜色:").append(sale.getColor_name()).append(' ');
                }
                if (config.isShowProductSize) {
                    printBuild.append(size_print + ":").append(sale.getSize_name()).append(' ');
                }
                if (config.isShowProductPrice) {
                    printBuild.append("单价:￥").append(isManager ? sale.getAmt() : "***").append(' ');
                }
                printBuild.append("数量:").append(sale.getAmount())
                        .append(' ');
                if (config.isShowProductType) {
                    if (sale.getType() == 0) {
                        printBuild.append("销售");
                    } else if (sale.getType() == 1) {
                        printBuild.append("退货");
                    }
                }
                this.addString(printBuild.toString());

                totalNum += sale.getAmount();
            }
        }

        this.addLine();
        if (config.isShowNumber) {
            this.addString("总数量:" + totalNum);
        }

        // Amounts below come straight from the message, not from the getTotalAmt,
        // getReceiptAndPayAmt or getTruePay calculations formatPrint uses, so preview and receipt
        // can show different figures.
        this.addString("总金额:", 1);
        if (config.isShowOrderAmt) {
            if (printMessage.getOrdertype() == 0) {
                this.addString(isManager ? "应付:￥" + printMessage.getOrder_amt() : "应付:***");
            } else {
                this.addString(isManager ? "应收:￥" + printMessage.getOrder_amt() : "应收:***");
            }
        }

        if (config.isShowRebate) {
            this.addString(isManager ? "优惠:￥" + amtPrint(printMessage.getRebate_amt()) : "优惠:***");
        }
        if (config.isShowTruePay) {
            if (printMessage.getOrdertype() == 0) {
                this.addString(isManager ? "实付:￥" + (printMessage.getTruePay()) : "实付:***");
            } else {
                this.addString(isManager ? "实收:￥" + (printMessage.getTruePay()) : "实收:***");
            }
        }
        if (config.isShowDebtAmt) {
            this.addString((isManager ? "当前欠款:￥" + printMessage.getDebt_amt() : "当前欠款:***"));
        }

        if (config.isShowDiscount && printMessage.getOrdertype() == 1) {
            this.addString((isManager ? "抵扣:￥" + printMessage.getDiscount_amt() : "抵扣:***"));
        }
        if (config.isShowOtherAmt) {
            // The label rule matches formatPrint: a non-empty custom cost name replaces 其他费用, and
            // the value is masked when isManager is false.
            this.addString((isManager ? (printMessage.getOther_cost_name() != null && !printMessage.getOther_cost_name().isEmpty() ? printMessage.getOther_cost_name() + "￥：" : "其他费用：￥") + printMessage.getOther_cost_price() : (printMessage.getOther_cost_name() != null && !printMessage.getOther_cost_name().isEmpty() ? printMessage.getOther_cost_name() + ":***" : "其他费用:***")));
        }
        if (config.isShowSettlementAccount) {
            this.addString("结算账户：" + (printMessage.getAccount_name() == null
                    ? "" : printMessage.getAccount_name()));
        }
        this.addLine();
        if (config.isShowDepot) {
            this.addString("库房:" + printMessage.getDepot_name());
        }
        if (config.isShowCustomer) {
            this.addString((printMessage.getOrdertype() == 0 ? "供应商:" : "客户:") + printMessage.getCustomer_name());
        }


        if (config.isShowCustomerPhone && printMessage.getOrdertype() == 1) {
            // The order-type test inside the label can only take the customer branch, because the
            // outer condition already requires order type 1.
            this.addString((printMessage.getOrdertype() == 0 ? "供应商电话:" : "客户电话:") + (printMessage.getTelePhone() != null ? printMessage.getTelePhone() : ""));
        }
        if (config.isShowCustomerAddre)
            this.addString((printMessage.getOrdertype() == 0 ? "供应商地址:" : "客户地址:") + printMessage.getPrint_address());

        if (printMessage.getOrdertype() != 0) {
            if (config.isShowInteral) {
                this.addString("本单积分：" + String.valueOf(printMessage.getChange_interal()));
            }
            if (config.isShowTotalInteral) {
                this.addString("客户总积分：" + String.valueOf(printMessage.getIntegral()));
            }
        }

        if (config.isShowRealName)
            this.addString((printMessage.getOrdertype() == 0 ? "采购员:" : "销售员:") + printMessage.getRealName());
        if (config.isShowDate)
            this.addString((printMessage.getOrdertype() == 0 ? "采购时间:" : "销售时间:") + printMessage.getSign_date());
        // Uses the same delivery-code mapping as formatPrint; null or unknown codes leave the
        // value empty.
        if (config.isShowSendType) {
            String send_type_str = "";
            //发货方式
            if (printMessage.getDelivery_type() != null) {
                switch (printMessage.getDelivery_type()) {
                    case "0":
                        send_type_str = "自提";
                        break;
                    case "1":
                        send_type_str = "快递";
                        break;
                    case "2":
                        send_type_str = "物流";
                        break;
                    case "3":
                        send_type_str = "送货";
                        break;
                }
            }
            this.addString("发货方式:" + send_type_str);
        }
        // The remark line is always added here, even when isShowRemark is off.
        this.addString("备注:" + printMessage.getRemark());

        this.addLine();
        this.addString("技术支持（全国）：000-12345678", 0);
        this.addString("指尖进销存", 0);
        this.addString("");
        this.addString("");
        this.addString("");
        this.addString("");
        this.addString("");
        // The centred text comes first and the left-aligned text second, so callers must read the
        // array in that order.
        return new String[]{getCenterText(), getLeftText()};
    }

}
