/*
 * Holds integer setting flags parsed from a receipt's systemSetting object, each with a default
 * given by its field initializer. Only debt_amt_show_type has logic attached: it drives both the
 * label from debtAmtShowTypeStr and the sign applied in ReceiptPrintMessage.getTotalDebtAmt.
 */
package com.welrirel.zhijianjxc.bean;

public class SystemSet {

    /**
     * The defaults apply when the object is built through its no-argument constructor, which Gson
     * uses when one exists, so a missing key keeps the value shown here instead of 0.
     */
    private int sn_setting = 0;//是否自动生成单据：【0：不生成；1：生成】
    private int pay_setting = 0;//是否用实收计算利润
    private int lastAmt_setting = 1;//是否显示末次成交价
    /**
     * Decimal counts for prices and amounts, both defaulting to 2; this class does no range check
     * on them.
     */
    private int price_decimals_setting = 2;//价格保留几位小数 默认：二位小数
    private int amount_decimals_setting = 2;//数量保留几位小数 默认：二位小数
    private int customer_category_price = 0;//客户分类关联价
    private int stock_warn_setting = 0;//库存预警是否按件包计算
    private int delivery_type_setting = 0;//发货方式设置
    private int priority_name_model = 1;//品名优先模式

    public int getSn_setting() {
        return sn_setting;
    }

    public void setSn_setting(int sn_setting) {
        this.sn_setting = sn_setting;
    }

    public int getPay_setting() {
        return pay_setting;
    }

    public void setPay_setting(int pay_setting) {
        this.pay_setting = pay_setting;
    }

    public int getAmount_decimals_setting() {
        return amount_decimals_setting;
    }

    public void setAmount_decimals_setting(int amount_decimals_setting) {
        this.amount_decimals_setting = amount_decimals_setting;
    }

    public int getPrice_decimals_setting() {
        return price_decimals_setting;
    }

    public void setPrice_decimals_setting(int price_decimals_setting) {
        this.price_decimals_setting = price_decimals_setting;
    }

    public int getLastAmt_setting() {
        return lastAmt_setting;
    }

    public void setLastAmt_setting(int lastAmt_setting) {
        this.lastAmt_setting = lastAmt_setting;
    }

    public int getCustomer_category_price() {
        return customer_category_price;
    }

    public void setCustomer_category_price(int customer_category_price) {
        this.customer_category_price = customer_category_price;
    }

    public int getStock_warn_setting() {
        return stock_warn_setting;
    }

    public void setStock_warn_setting(int stock_warn_setting) {
        this.stock_warn_setting = stock_warn_setting;
    }

    public int getDelivery_type_setting() {
        return delivery_type_setting;
    }

    public void setDelivery_type_setting(int delivery_type_setting) {
        this.delivery_type_setting = delivery_type_setting;
    }

    public int getPriority_name_model() {
        return priority_name_model;
    }

    public void setPriority_name_model(int priority_name_model) {
        this.priority_name_model = priority_name_model;
    }

    /**
     * Only the value 2 is special; 0, 1 or any other number all mean total debt.
     */
    private int debt_amt_show_type = 1;//2:余额，其他:总欠款 默认总欠款

    public int getDebt_amt_show_type() {
        return debt_amt_show_type;
    }

    public void setDebt_amt_show_type(int debt_amt_show_type) {
        this.debt_amt_show_type = debt_amt_show_type;
    }

    public String debtAmtShowTypeStr() {
        // Uses the same test as getTotalDebtAmt, so the label and the sign agree. Type 2 gives the
        // balance label alongside a negated amount, and any other value gives the total-debt label
        // with the amount unchanged.
        return debt_amt_show_type != 2 ? "总欠款" : "余额";
    }

}
