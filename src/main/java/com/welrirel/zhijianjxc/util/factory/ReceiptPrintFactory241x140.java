/*
 * Lays out a needle-printer receipt as ESC commands, with a product table split across as many
 * pages as its rows need. formatMessage must run first: it stores the message, decides whether
 * prices are shown and sets the line width. formatPrint then copies the message's products into
 * ProductMessage241x140Params rows and loops over pages, printing the ticket name, image, header,
 * a slice of the table, the footer and a form feed on each. printDataDetails resumes at
 * prPosition, prints rows until the height limit is reached, and raises pages when rows remain,
 * which makes the page loop run once more.
 */
package com.welrirel.zhijianjxc.util.factory;

import android.content.Context;

import com.gprinter.command.EscCommand;
import com.welrirel.zhijianjxc.bean.ReceiptPrintConfig;
import com.welrirel.zhijianjxc.bean.ReceiptPrintMessage;
import com.welrirel.zhijianjxc.util.CommonConst;
import com.welrirel.zhijianjxc.util.EscCommandUtil;
import com.welrirel.zhijianjxc.util.JxcStringUtils;
import com.welrirel.zhijianjxc.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceiptPrintFactory241x140 extends NeedleReceiptPrintFactory {

    private static final String TAG=ReceiptPrintFactory241x140.class.getName();
    private Context ctx;
    /**
     * Index of the next product to print; printDataDetails advances it row by row and it carries
     * from page to page, so each page resumes where the last one stopped.
     */
    private int prPosition=0;    //页面订单数据索引
    /**
     * Starts at one and is raised by printDataDetails each time a row is held back; formatPrint's
     * loop rereads it on every pass.
     */
    private int pages=1;     //总页数
    /**
     * Signed running quantity over all pages printed so far, used for the whole-order total row;
     * the per-page subtotal uses a local variable instead.
     */
    private double totalNumber=0;  //总数量
    private ReceiptPrintMessage receiptPrintMessage;
    /**
     * When false, unit prices, line amounts and money totals print as *** instead of figures.
     */
    private boolean isManager;   //是否是管理员

    /**
     * Package-private, so instances are created by code in this factory package.
     */
    ReceiptPrintFactory241x140(Context context){
        ctx=context;
    }

    @Override
    public void formatMessage(ReceiptPrintMessage message, ReceiptPrintConfig config) {
        receiptPrintMessage=message;
        // Any order whose ordertype is not 0 shows prices even to a non-manager account.
        isManager=message.getIs_manager()||message.getOrdertype()!=0;
        setLineWidth(106);
    }

    @Override
    public void formatPrint(ReceiptPrintConfig config, EscCommand escCommand) {
        // The command sink must be set and old text cleared before any print call below writes to
        // it.
        setEscCommand(escCommand);
        clearText();
        // Both height limits for a page's table start at 20 cell rows, and are set before
        // dealMaxMinPrintLine is called with the config and message.
        minShow=maxShow=20;
        // Rows are built once up front; printDataDetails indexes this list with the same position
        // as the message's product list, so the two keep the same length and order.
        List<ProductMessage241x140Params> productList=new ArrayList<>();
        for(int i=0;i<receiptPrintMessage.getProductList().size();i++){
            addMessageToMap((ReceiptPrintMessage.PrintMessage) receiptPrintMessage.getProductList().get(i),productList);
        }
        dealMaxMinPrintLine(config,receiptPrintMessage);
        escCommand.addUserCommand(EscCommandUtil.setUnit(10));
        escCommand.addUserCommand(EscCommandUtil.setPageLength(193, 7));
        //页数在打印明细时可能增加，每次循环重新判断
        for(int page=0;page<(pages==0?1:pages);page++){
            //打印小票名字
            printTicketName(config,receiptPrintMessage);
            //打印图片
            printImg(config);
            printReceiptHead(config,receiptPrintMessage);
            // Prints only the slice of rows that fits on this page, continuing from prPosition.
            printReceiptForm(config,escCommand,productList,page);
            //打印小票尾
            printReceiptFooter(config,receiptPrintMessage,page,pages,isManager,6);
            //换页
            escCommand.addUserCommand(new byte[]{0x0C});
        }
    }

    @Override
    public String[] preview(ReceiptPrintConfig config, ReceiptPrintMessage message) {
        // No text preview is produced for this layout; callers get an empty array.
        return new String[0];
    }

    private void printReceiptForm(ReceiptPrintConfig config, EscCommand escCommand, List<ProductMessage241x140Params> productList,int page) {
        escCommand.addUserCommand(EscCommandUtil.setUnit(10));
        // With no products, neither the table header nor the totals are printed, and pages stays
        // at one.
        if(productList.size()>0){
            printDataDetails(productList,config,page); //商品行
        }
        // ESC 2 sets the printer back to its default line spacing after the table.
        escCommand.addUserCommand(new byte[]{0x1B,0x32});
        //打印空行
        println("");
    }

    /**
     * Despite the name, the row is appended to the list, keeping the product's position; the order
     * type comes from the whole message, not the item, and the purchase price is kept in string
     * form.
     */
    private void addMessageToMap(ReceiptPrintMessage.PrintMessage printMessage, List<ProductMessage241x140Params> products) {
        ProductMessage241x140Params productMessage241x140Params=new ProductMessage241x140Params(
                printMessage.getProduct_model(),
                printMessage.getProduct_name(),
                printMessage.getColor_name(),
                printMessage.getSize_name(),
                printMessage.getSale_price(),
                String.valueOf(printMessage.getPurchase_price()),
                printMessage.getAmt(),
                receiptPrintMessage.getOrdertype(),
                printMessage.getType(),
                printMessage.getAmount(),
                printMessage.getUnitChooseName(),
                printMessage.getUnitChooseRatio(),
                printMessage.getBarcode(),
                printMessage.getDescription()
        );
        products.add(productMessage241x140Params);
    }

    private void printDataDetails(List<ProductMessage241x140Params> products, ReceiptPrintConfig config, int page) {
        List<String> printCells =new ArrayList<>();
        List<Integer> printWidth=new ArrayList<>();
        //序号
        printCells.add("序号");
        // The serial-number column is always present, so itemLength always has index 0, which the
        // totals rows reuse for their first cell.
        printWidth.add(12);
        //打印货号
        if(config.isShowProductModel){
            printCells.add("货号");
            printWidth.add(20);
        }
        if(config.isShowProductName){
            printCells.add("名称");
            printWidth.add(32);
        }
        if(config.isShowProductColor){
            printCells.add("颜色");
            printWidth.add(16);
        }
        if(config.isShowProductSize){
            // An origin_specification of 3 titles the column origin, 1 or 2 titles it
            // specification, and anything else titles it size; the width is 16 in every case.
            String specification=receiptPrintMessage.getOrigin_specification();
            if(specification.equals("3")){
                printCells.add("产地");
            }else if(specification.equals("1")||specification.equals("2")){
                printCells.add("规格");
            }else {
                printCells.add("尺码");
            }
            printWidth.add(16);
        }
        if(config.isShowProductType){
            printCells.add("类型");
            printWidth.add(16);
        }
        if(config.isShowNumber){
            printCells.add("数量");
            printWidth.add(16);
        }
        if(config.isShowUnit){
            printCells.add("单位");
            printWidth.add(16);
        }
        if(config.isShowProductPrice){
            printCells.add("单价");
            printWidth.add(16);
        }
        if(config.isShowXiaoji){
            printCells.add("金额");
            printWidth.add(16);
        }
        if(config.isShowPrintBarcode){
            printCells.add("条码");
            printWidth.add(32);
        }
        if(config.isShowProductRemark){
            printCells.add("备注");
            printWidth.add(32);
        }
        // The row and totals code below walk itemLength by position, so any column added here must
        // be added in the same order in the row section and the totals section.
        List<Integer> itemLength = getItemLength(printWidth);
        printTableLine(itemLength,printCells.toArray(),0);
        printCells.clear();

        // total and totalNum cover only rows printed on this page; height counts the cell rows
        // used so far on it.
        double total=0;
        double totalNum=0;
        int height=0;
        // Starts from prPosition so a later page continues after the rows already printed; the
        // label lets the overflow case leave the loop.
        need_judge:for (int i=prPosition;i<receiptPrintMessage.getProductList().size();i++) {
            ProductMessage241x140Params productMessage=products.get(i);
            //序号
            printCells.add(String.valueOf(prPosition+1));
            if(config.isShowProductModel){
                //货号
                printCells.add(productMessage.product_model);
            }
            if(config.isShowProductName){
                printCells.add(productMessage.product_name);
            }
            if(config.isShowProductColor){
                //颜色
                printCells.add(productMessage.color_name);
            }
            if(config.isShowProductSize){
                //尺码
                printCells.add(productMessage.size_name);
            }
            if(config.isShowProductType){
                //类型
                printCells.add(productMessage.type==0?(productMessage.ordertype==0?"采购":"销售"):(productMessage.type==1?"退货":""));
            }
            // number stays 0 when the quantity column is hidden, so the quantity totals are then 0
            // as well.
            double number=0;
            if(config.isShowNumber){
                //数量
                if(config.isShowUnit&&productMessage.unitChooseName!=null&& JxcStringUtils.isNotBlank(productMessage.unitChooseRatio)){
                    //按选择单位换算
                    double unitChooseRatio= Double.parseDouble(productMessage.unitChooseRatio);
                    // With a chosen unit and a positive ratio the quantity is shown in that unit:
                    // amount 24 with ratio 12 prints 2. A ratio of zero or less falls back to the
                    // raw amount.
                    if(unitChooseRatio>0){
                        number=productMessage.amount/unitChooseRatio;
                    }else {
                        number=productMessage.amount;
                    }
                }else {
                    number=productMessage.amount;
                }
                // Any type other than 0 gets a leading minus, matching how the totals below
                // subtract it.
                printCells.add((productMessage.type==0?"":"-")+CommonConst.df.format(number));
            }
            if(config.isShowUnit){
                //单位
                printCells.add(productMessage.unitChooseName);
            }
            if(config.isShowProductPrice){
                if(isManager){
                    // Where the unit is shown, the unit price is scaled up by the same ratio, so amt
                    // 1.5 with ratio 12 prints 18. The subtotal stays amt*amount (1.5*24 = 36),
                    // which matches 18*2.
                    if(config.isShowUnit&&productMessage.unitChooseName!=null&&JxcStringUtils.isNotBlank(productMessage.unitChooseRatio)){
                        //单价显示选择单位
                        printCells.add(CommonConst.df.format(productMessage.amt* Double.parseDouble(productMessage.unitChooseRatio)));
                    }else {
                        //单价
                        printCells.add(String.valueOf(productMessage.amt));
                    }
                }else {
                    printCells.add("***");
                }
            }
            if(config.isShowXiaoji){
                //小计
                printCells.add(isManager?((productMessage.type==0?"":"-")+CommonConst.df.format(productMessage.amt*productMessage.amount)):"***");
            }
            if(config.isShowPrintBarcode){
                //条码
                printCells.add(productMessage.barcode);
            }
            if(config.isShowProductRemark){
                //备注
                printCells.add(productMessage.description);
            }

            List<String> oneItemPrint;
            LogUtil.e(TAG, "printDataDetails: "+itemLength.size()+":"+printCells.size());
            // The row is formatted first so that its height in printer lines is known before
            // deciding whether it fits.
            oneItemPrint=formatLinearAbsoluteRatioStringLn(itemLength, printCells.toArray(), 0).getPrintData();
            height+=getLetPrintMaxCellRow(oneItemPrint);
            // The second test holds only when earlier rows were already printed on this page, so a
            // single tall row always prints. With minShow 20 and maxShow 30, a middle row bringing
            // height to 25 prints, but the last product at height 25 is held back for the next
            // page.
            if(height>minShow&&height>getLetPrintMaxCellRow(oneItemPrint)){
                // When minShow equals maxShow, any row that pushes height past the limit is held
                // back, unless it is the first on its page. It is not printed and prPosition is not
                // advanced. pages grows, so the outer loop in formatPrint runs once more and that
                // page starts with this same product.
                if(prPosition==receiptPrintMessage.getProductList().size()-1||(prPosition<receiptPrintMessage.getProductList().size()&&height>maxShow)){
                    //本页放不下，剩余商品行打印到下一页
                    printCells.clear();
                    pages++;
                    break need_judge ;
                }
            }
            // Only rows that fit reach this point; the totals and prPosition are updated after
            // printing.
            printTableLineLn(itemLength,oneItemPrint);
            //计算总合金额
            if(productMessage.type==0){
                total+=productMessage.amt*productMessage.amount;
            }else {
                total-=productMessage.amt*productMessage.amount;
            }
            //合计中的数量
            if(productMessage.type==0){
                totalNum+=number;
            }else{
                totalNum-=number;
            }
            // Keeps the same signed sum as totalNum, but across all pages.
            totalNumber=productMessage.type==0?totalNumber+number:totalNumber-number;
            printCells.clear();
            prPosition++;
        }

        //合计
        List<Integer> printTotalWidth=new ArrayList<>();
        // tableWidth is the index in printTotalWidth of the merged text column; i walks itemLength
        // past the columns already used.
        int tableWidth=1;
        List<String> printTotalCells=new ArrayList<>();
        // Two rows share one width list: this page's subtotal and the whole-order total.
        printCells.add("合计");
        printTotalCells.add("总计");
        printTotalWidth.add(itemLength.get(0));
        int i=1;
        //货号/名称/颜色/尺码合并
        if(config.isShowProductModel||config.isShowProductName||config.isShowProductSize||config.isShowProductColor||config.isShowProductType){
            //合计金额
            printCells.add(isManager?digitUppercase(total):"***");
            // The total row uses the order amount combined with the other cost through
            // getTotalAmt, not the sum of the printed rows.
            printTotalCells.add(isManager?digitUppercase(getTotalAmt(receiptPrintMessage.getOrder_amt(),receiptPrintMessage.getOther_cost_price())):"***");
            //合并列的宽度
            printTotalWidth.add(0);
            //货号
            if(config.isShowProductModel){
                printTotalWidth.set(tableWidth, printTotalWidth.get(tableWidth)+itemLength.get(i++));
            }
            //名称
            if(config.isShowProductName){
                printTotalWidth.set(tableWidth, printTotalWidth.get(tableWidth)+itemLength.get(i++));
            }
            //尺码/规格/产地
            if(config.isShowProductSize){
                printTotalWidth.set(tableWidth, printTotalWidth.get(tableWidth)+itemLength.get(i++));
            }
            //颜色
            if(config.isShowProductColor){
                printTotalWidth.set(tableWidth, printTotalWidth.get(tableWidth)+itemLength.get(i++));
            }
            //类型
            if(config.isShowProductType){
                printTotalWidth.set(tableWidth, printTotalWidth.get(tableWidth)+itemLength.get(i++));
            }
        }

        if(config.isShowNumber){
            //合计数量
            printCells.add(CommonConst.df.format(totalNum));
            printTotalCells.add(CommonConst.df.format(totalNumber));
            printTotalWidth.add(itemLength.get(i++));
        }
        if(config.isShowUnit){
            printCells.add("");
            printTotalCells.add("");
            printTotalWidth.add(itemLength.get(i++));
        }
        if(config.isShowProductPrice){
            printCells.add("");
            printTotalCells.add("");
            printTotalWidth.add(itemLength.get(i++));
        }
        if(config.isShowXiaoji){
            printCells.add(isManager?CommonConst.df.format(total):"***");
            printTotalCells.add(isManager?CommonConst.df.format(getTotalAmt(receiptPrintMessage.getOrder_amt(),receiptPrintMessage.getOther_cost_price())):"***");
            printTotalWidth.add(itemLength.get(i++));
        }
        if(config.isShowPrintBarcode){
            //条码
            printCells.add("");
            printTotalCells.add("");
            printTotalWidth.add(itemLength.get(i++));
        }
        if(config.isShowProductRemark){
            //备注
            printCells.add("");
            printTotalCells.add("");
            // This is the last possible column, so i is not advanced.
            printTotalWidth.add(itemLength.get(i));
        }
        // The subtotal row prints on every page.
        printTableLine(printTotalWidth,printCells.toArray(),0);
        // The whole-order total prints only once every product has been printed, which is on the
        // last page.
        if(prPosition==receiptPrintMessage.getProductList().size()){
            printTableLine(printTotalWidth,printTotalCells.toArray(),0);
        }
        printTotalCells.clear();
        printCells.clear();
        itemLength.clear();
    }

    /**
     * Flat copy of one product line for the table: amt is the unit price and amount the quantity
     * before unit conversion. A type of 0 adds to the totals, while any other type subtracts.
     */
    private class ProductMessage241x140Params{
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
        public String unitChooseName;
        /**
         * Kept as text and parsed when used; a null or blank value means no unit conversion.
         */
        public String unitChooseRatio;
        public String barcode;
        public Map<String, Double> sizelist=new HashMap<>();
        public String description;

        public ProductMessage241x140Params(String product_model, String product_name, String color_name, String size_name, String sale_price, String purchase_price, double amt, int ordertype, int type, double amount, String unitChooseName, String unitChooseRatio, String barcode, String description) {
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
            this.barcode = barcode;
            this.description = description;
        }

    }
}
