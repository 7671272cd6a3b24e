/*
 * Lays out a receipt of purchase, sale and return lines as an A4 printer command stream, one
 * product per table row, split across as many pages as needed. formatMessage must run first: it
 * stores the message, decides whether money cells are shown, and sets the 106 line width.
 * formatPrint then copies each product into a ProductMessageA4Params, prints ticket name, image
 * and head once, and loops over pages calling printReceiptForm and printReceiptFooter. Pagination
 * state lives in fields: prPosition marks the next product, pages grows when a page overflows, and
 * totalNumber sums quantities over all pages for the grand total.
 */
package com.welrirel.zhijianjxc.util.factory;

import android.content.Context;

import com.gprinter.command.EscCommand;
import com.welrirel.zhijianjxc.bean.ReceiptPrintConfig;
import com.welrirel.zhijianjxc.bean.ReceiptPrintMessage;
import com.welrirel.zhijianjxc.util.EscCommandUtil;
import com.welrirel.zhijianjxc.util.JxcStringUtils;
import com.welrirel.zhijianjxc.util.factory.format.TableRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceiptPrintFactoryA4 extends NeedleReceiptPrintFactory {

    private final static String TAG = ReceiptPrintFactoryA4.class.getName();
    /**
     * When false, price, amount and uppercase total cells print "***" instead of values.
     */
    private boolean isManager = false;
    private Context ctx;
    private ReceiptPrintMessage receiptPrintMessage;
    //单页的单据，展示的数目多少
    private int ONE_PAGE_MAX_SHOW_NUMBER = 54;
    //中间页的单据，展示的数目多少
    private int MID_PAGE_MAX_SHOW_NUMBER = 61;
    //标记当前页的最大展示数目
    private int max_show_number = ONE_PAGE_MAX_SHOW_NUMBER;
    /**
     * Index of the next product to print; printDataDetails advances it and leaves it on the first
     * product that did not fit, so the next page resumes there. It also gates the one-time heading
     * in formatPrint.
     */
    private int prPosition = 0;
    //记录一共展示了多少页
    private int pages = 1;
    //记录到本页为止，总的展示商品的数目是多少
    private double totalNumber = 0;

    ReceiptPrintFactoryA4(Context ctx) {
        this.ctx = ctx;
    }


    private class ProductMessageA4Params {
        public String product_model;
        public String product_name;
        public String color_name;
        public String size_name;
        public String sale_price;
        public String purchase_price;
        public double amt;
        public int ordertype;
        public int type;
        public double amount;
        public Map<String, Double> sizelist = new HashMap<>();
        public String unitChooseName;
        public String unitChooseRatio;
        public String barcode;
        public String description;


        public ProductMessageA4Params(String product_model, String product_name, String color_name, String size_name,
                                      String sale_price, String purchase_price, double amt, int ordertype, int type, double amount,
                                      String unitChooseName, String unitChooseRatio, String barcode, String description) {
            this.product_model = product_model;
            this.product_name = product_name;
            this.color_name = color_name;
            this.size_name = size_name;
            this.sale_price = sale_price;
            this.purchase_price = purchase_price;
            this.amt = amt;
            this.ordertype = ordertype;
            this.type = type;
            this.amount = amount;
            this.unitChooseName = unitChooseName;
            this.unitChooseRatio = unitChooseRatio;
            this.description = description;
            this.barcode = barcode;
        }
    }

    @Override
    public void formatMessage(ReceiptPrintMessage receiptPrintMessage, ReceiptPrintConfig printConfig) {
        this.receiptPrintMessage = receiptPrintMessage;
        // A non-zero ordertype also grants the manager view, so money is masked only for ordertype
        // 0 messages whose is_manager is false.
        isManager = receiptPrintMessage.getIs_manager() || receiptPrintMessage.getOrdertype() != 0;
        setLineWidth(106);
    }

    @Override
    public void formatPrint(ReceiptPrintConfig printConfig, EscCommand esc) {
        setEscCommand(esc);
        clearText();

        // Built one-to-one from the product list, so index i here matches index i in
        // getProductList(); printDataDetails relies on this when it bounds its loop by
        // getProductList().size() but reads from this list.
        List<ProductMessageA4Params> productMessageA4ParamsList = new ArrayList<>();
        for (int i = 0; i < receiptPrintMessage.getProductList().size(); i++) {
            addMessageToMap(receiptPrintMessage.getProductList().get(i), productMessageA4ParamsList);
        }


        esc.addUserCommand(EscCommandUtil.setUnit(10));
        esc.addUserCommand(EscCommandUtil.setPageLength(86, 15));

        //显示单号或物流单号时，每页少展示一行
        if (printConfig.isShowOrderSn || printConfig.isShowLogisticsNumber) {
            // These limits are only applied after a row has printed; page 0 starts from
            // max_show_number's initial value of 54.
            ONE_PAGE_MAX_SHOW_NUMBER--;
            MID_PAGE_MAX_SHOW_NUMBER--;
        }
        // The heading prints only while no product has been printed yet.
        if (prPosition == 0) {
            printTicketName(printConfig, receiptPrintMessage);
            printImg(printConfig);
            printReceiptHead(printConfig, receiptPrintMessage);
        }
        // pages is re-read on every iteration and printDataDetails increments it when a page
        // overflows, so the loop keeps adding pages until all products fit. Example: 70 one-line
        // products with no order number shown: page 0 prints 54, product 55 overflows and pages
        // becomes 2, page 1 prints the last 16.
        for (int i = 0; i < pages; i++) {
            printReceiptForm(printConfig, esc, productMessageA4ParamsList, i);
            printReceiptFooter(printConfig, receiptPrintMessage, i, pages, isManager, 6);
            // Byte 12 is the ASCII form-feed control, ending each page after its footer.
            esc.addUserCommand(new byte[]{12});
        }


    }

    @Override
    public String[] preview(ReceiptPrintConfig printConfig, ReceiptPrintMessage receiptPrintMessage) {
        // No preview text is produced for A4; an empty array is returned.
        return new String[0];
    }


    private void printReceiptForm(ReceiptPrintConfig printConfig, EscCommand esc,
                                  List<ProductMessageA4Params> productMessageA4ParamsList, int currentPage) {

        esc.addUserCommand(EscCommandUtil.setUnit(10));
        // With an empty product list no table is printed, prPosition stays 0 and pages stays 1, so
        // formatPrint emits a single page with only the heading and footer.
        if (productMessageA4ParamsList.size() > 0) {
            printDataDetails(productMessageA4ParamsList, printConfig, currentPage);
        }
        // ESC 2 (27, 50) selects the ESC/POS default line spacing after the table.
        esc.addUserCommand(new byte[]{27, 50});
        println("");
    }

    private void addMessageToMap(ReceiptPrintMessage.PrintMessage printMessage, List<ProductMessageA4Params> productMessageA4ParamsList) {
        // The purchase price is kept as text via String.valueOf, and the order type comes from the
        // whole message, so every row shares it.
        ProductMessageA4Params productMessageA4Params = new ProductMessageA4Params(printMessage.getProduct_model(), printMessage.getProduct_name(),
                printMessage.getColor_name(), printMessage.getSize_name(), printMessage.getSale_price(), String.valueOf(printMessage.getPurchase_price()),
                printMessage.getAmt(), receiptPrintMessage.getOrdertype(), printMessage.getType(), printMessage.getAmount(), printMessage.getUnitChooseName(),
                printMessage.getUnitChooseRatio(), printMessage.getBarcode(), printMessage.getDescription());
        productMessageA4ParamsList.add(productMessageA4Params);
    }


    /**
     * 打印单据的详情部分
     */
    private void printDataDetails(List<ProductMessageA4Params> printMessageList, ReceiptPrintConfig printConfig, int currentPage) {
        // printContent and printLengthList grow in step: each shown column adds its title and
        // relative width, and the row and totals sections below must add cells in this same order
        // for the widths to line up.
        List<String> printContent = new ArrayList<>();
        List<Integer> printLengthList = new ArrayList<>();

        printContent.add("序号");
        printLengthList.add(12);
        if (printConfig.isShowProductModel) {
            printContent.add("货号");
            printLengthList.add(20);
        }
        if (printConfig.isShowProductName) {
            printContent.add("名称");
            printLengthList.add(32);
        }
        if (printConfig.isShowProductColor) {
            printContent.add("颜色");
            printLengthList.add(16);
        }
        // The title depends on origin_specification: "3" gives 产地, "1" or "2" gives 规格, any other
        // value 尺码; the width is 16 in every case.
        if (printConfig.isShowProductSize) {
            String origin_specification = receiptPrintMessage.getOrigin_specification();
            if (origin_specification.equals("3")) {//产地
                printContent.add("产地");
            } else if (origin_specification.equals("1") || origin_specification.equals("2")) {//规格
                printContent.add("规格");
            } else {
                printContent.add("尺码");
            }
            printLengthList.add(16);
        }
        if (printConfig.isShowProductType) {
            printContent.add("类型");
            printLengthList.add(16);
        }
        if (printConfig.isShowNumber) {
            printContent.add("数量");
            printLengthList.add(16);
        }
        if(printConfig.isShowUnit){
            printContent.add("单位");
            printLengthList.add(16);
        }

        if (printConfig.isShowProductPrice) {
            printContent.add("单价");
            printLengthList.add(16);
        }
        if (printConfig.isShowXiaoji) {
            printContent.add("金额");
            printLengthList.add(16);
        }
        if (printConfig.isShowPrintBarcode) {
            printContent.add("条码");
            printLengthList.add(32);
        }
        if (printConfig.isShowProductRemark) {
            printContent.add("备注");
            printLengthList.add(32);
        }
        // getItemLength turns the relative widths into absoluteResult, which is reused for every
        // row and to build the totals widths.
        List<Integer> absoluteResult = getItemLength(printLengthList);
        printTableLine(absoluteResult, printContent.toArray(), 0);

        printContent.clear();

        // total and IntTotalNumber cover only this page; totalNumber is a field and keeps growing
        // across pages.
        double total = 0;
        double IntTotalNumber = 0;
        int currentRow = 0;
        // realAmount is declared outside the loop and only set when the quantity column is shown,
        // so with isShowNumber false it stays 0 and the quantity totals add nothing.
        double realAmount = 0;

        // The loop starts from prPosition, not 0, so each call continues where the previous page
        // broke off.
        for (; prPosition < receiptPrintMessage.getProductList().size(); prPosition++) {
            ProductMessageA4Params item = printMessageList.get(prPosition);
            // The serial number is 1-based and continues across pages.
            printContent.add(String.valueOf(prPosition + 1));
            if (printConfig.isShowProductModel) {
                printContent.add(item.product_model);
            }
            if (printConfig.isShowProductName) {
                printContent.add(item.product_name);
            }
            if (printConfig.isShowProductColor) {
                printContent.add(item.color_name);
            }
            if (printConfig.isShowProductSize) {
                printContent.add(item.size_name);
            }
            if (printConfig.isShowProductType) {
                // Type 0 reads 采购 for ordertype 0 and 销售 otherwise, type 1 reads 退货, any other
                // type leaves the cell empty.
                printContent.add(item.type == 0 ? (item.ordertype == 0 ? "采购" : "销售") : (item.type == 1 ? "退货" : ""));
            }
            if (printConfig.isShowNumber) {
                /**
                 * 此处加入多单位的数量显示，基本单位数量=实际数量/ratio对应的值
                 * **/
                if (printConfig.isShowUnit && item.unitChooseName != null && JxcStringUtils.isNotBlank(item.unitChooseRatio)) {
                    // Quantity in the chosen unit is the base amount divided by the ratio, e.g. 24
                    // / 12 = 2; a ratio of zero or less leaves the amount as is. Non-numeric ratio
                    // text makes parseDouble throw NumberFormatException.
                    double radio = Double.parseDouble(item.unitChooseRatio);
                    if (radio > 0) {
                        realAmount = item.amount / radio;
                    } else {
                        realAmount = item.amount;
                    }
                } else {
                    realAmount = item.amount;
                }
            }
            if (printConfig.isShowNumber) {
                // Any non-zero type is shown negative; the same sign rule drives the totals below.
                printContent.add((item.type == 0 ? "" : "-") + amountPrint(realAmount));
            }
            if (printConfig.isShowUnit) {
                printContent.add(item.unitChooseName);
            }
            if (printConfig.isShowProductPrice) {
                if (isManager){
                    if (printConfig.isShowUnit && item.unitChooseName!=null&&JxcStringUtils.isNotBlank(item.unitChooseRatio)){
                        // Price per chosen unit is the base price times the ratio, e.g. 1.5 × 12 =
                        // 18. Like the quantity, it is converted only when the unit is shown.
                        printContent.add(amtPrint(item.amt*Double.parseDouble(item.unitChooseRatio)));
                    }else {
                        // Without unit conversion the raw amt is printed with String.valueOf
                        // rather than amtPrint.
                        printContent.add(String.valueOf(item.amt));
                    }
                  }else {
                    printContent.add("***");
                }
            }
            if (printConfig.isShowXiaoji) {
                // The amount is base price times base quantity (amt × amount), not the converted
                // quantity, e.g. 1.5 × 24 = 36.
                printContent.add(isManager ? (item.type == 0 ? "" : "-") + amtPrint(item.amt * item.amount) : "***");
            }
            if (printConfig.isShowPrintBarcode) {
                printContent.add(item.barcode);
            }
            if (printConfig.isShowProductRemark) {
                printContent.add(item.description);
            }

            //计算每一行的Item
            TableRow printData = formatLinearAbsoluteRatioStringLn(absoluteResult, printContent.toArray(), 0);
            List<String> temp = printData.getPrintData();
            // currentRow accumulates the count from getLetPrintMaxCellRow for every row tried,
            // including the one that overflows.
            currentRow += getLetPrintMaxCellRow(temp);
            // A product that would overflow the page is left unprinted and prPosition stays on it,
            // so it becomes the first row of the next page. A page's first product always prints.
            if (currentRow <= max_show_number || currentRow == getLetPrintMaxCellRow(temp)) {
                printTableLineLn(absoluteResult, temp);
                // Type 0 rows add and other types subtract; totals change only for rows actually
                // printed.
                total = item.type == 0 ? total + item.amt * item.amount : total - item.amt * item.amount;
                IntTotalNumber = item.type == 0 ? IntTotalNumber + realAmount : IntTotalNumber - realAmount;
                totalNumber = item.type == 0 ? totalNumber + realAmount : totalNumber - realAmount;
                printContent.clear();
            } else {
                printContent.clear();
                if (prPosition <= receiptPrintMessage.getProductList().size() - 1) {
                    // Inside the loop prPosition is below the list size, so an overflow adds one
                    // page and makes formatPrint's loop run again.
                    pages++;
                }
                break;
            }
            // The limit is reset after each printed row: page 0 then uses
            // ONE_PAGE_MAX_SHOW_NUMBER, later pages MID_PAGE_MAX_SHOW_NUMBER. A page's first row
            // passes anyway through the equality check, so the value carried over from the
            // previous page has no effect.
            if (currentPage == 0) {
                max_show_number = ONE_PAGE_MAX_SHOW_NUMBER;
            } else {
                max_show_number = MID_PAGE_MAX_SHOW_NUMBER;
            }
        }
        // Two totals rows share the widths in absoluteResult2: 合计 for this page in printContent
        // and 总计 for the whole order in printContent2.
        List<Integer> absoluteResult2 = new ArrayList<>();
        List<Object> printContent2 = new ArrayList<>();
        printContent.add("合计");
        printContent2.add("总计");
        absoluteResult2.add(absoluteResult.get(0));
        int index = 1;
        // The descriptive columns collapse into one cell whose width is the sum of theirs, e.g.
        // with model and name shown it is absoluteResult[1] + absoluteResult[2]; index ends on the
        // first column after them.
        if (printConfig.isShowProductModel || printConfig.isShowProductName || printConfig.isShowProductSize || printConfig.isShowProductColor || printConfig.isShowProductType) {
            printContent.add(isManager ? digitUppercase(total) : "***");
            // The grand-total cell uses getTotalAmt of the order amount and other cost, while the
            // 金额 column below shows order_amt alone.
            printContent2.add(isManager ? digitUppercase(getTotalAmt(receiptPrintMessage.getOrder_amt(), receiptPrintMessage.getOther_cost_price())) : "***");
            absoluteResult2.add(0);
            if (printConfig.isShowProductModel) {
                int da = absoluteResult2.get(1);
                absoluteResult2.set(1, da + absoluteResult.get(1));
                index++;
            }
            if (printConfig.isShowProductName) {
                int da = absoluteResult2.get(1);
                absoluteResult2.set(1, da + absoluteResult.get(index));
                index++;
            }
            if (printConfig.isShowProductSize) {
                int da = absoluteResult2.get(1);
                absoluteResult2.set(1, da + absoluteResult.get(index));
                index++;
            }
            if (printConfig.isShowProductColor) {
                int da = absoluteResult2.get(1);
                absoluteResult2.set(1, da + absoluteResult.get(index));
                index++;
            }
            if (printConfig.isShowProductType) {
                int da = absoluteResult2.get(1);
                absoluteResult2.set(1, da + absoluteResult.get(index));
                index++;
            }
        }
        // index walks absoluteResult in header order, so each remaining column keeps the width it
        // had in the table.
        if (printConfig.isShowNumber) {
            printContent.add(amountPrint(IntTotalNumber));
            // The page row shows this page's quantity, the grand row the cumulative totalNumber.
            printContent2.add(amountPrint(totalNumber));
            absoluteResult2.add(absoluteResult.get(index));
            index++;
        }
        if (printConfig.isShowUnit){
            printContent.add("");
            printContent2.add("");
            absoluteResult2.add(absoluteResult.get(index));
            index++;
        }
        if (printConfig.isShowProductPrice) {
            printContent.add("");
            printContent2.add("");
            absoluteResult2.add(absoluteResult.get(index));
            index++;
        }
        if (printConfig.isShowXiaoji) {
            printContent.add(isManager ? amtPrint(total) : "***");
            printContent2.add(isManager ? amtPrint(receiptPrintMessage.getOrder_amt()) : "***");
            absoluteResult2.add(absoluteResult.get(index));
            index++;
        }
        if (printConfig.isShowPrintBarcode) {
            printContent.add("");
            printContent2.add("");
            absoluteResult2.add(absoluteResult.get(index));
            index++;
        }
        if (printConfig.isShowProductRemark) {
            printContent.add("");
            printContent2.add("");
            absoluteResult2.add(absoluteResult.get(index));
        }

        printTableLine(absoluteResult2, printContent.toArray(), 0);
        // The 总计 row prints only on the page that finished the last product.
        if (prPosition == receiptPrintMessage.getProductList().size()) {
            printTableLine(absoluteResult2, printContent2.toArray(), 0);
        }
        printContent2.clear();
        printContent.clear();
        absoluteResult.clear();

    }


}
