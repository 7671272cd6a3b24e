/*
 * Holds one sales or purchase receipt, as parsed from JSON, for printing and sharing. It carries
 * order totals, parties, delivery data, display flags and a list of line items of the inner
 * PrintMessage class. Gson's @SerializedName annotations bind the JSON keys that differ from the
 * Java field names; the other fields use their own names as keys under Gson's default naming.
 * Apart from plain accessors, two methods compute values. getTotalDebtAmt reads the attached
 * SystemSet to choose the sign of the total debt, so systemSet must be populated before it is
 * called. getWChatShareScene builds a share string from id and company_id.
 */
package com.welrirel.zhijianjxc.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ReceiptPrintMessage {
    private String id;
    private double order_amt;//销售金额
    private double purchase_amt;//采购金额
    private int ordertype;//类型
    private int submit_status;
    private String remark;//备注
    private int integral;//积分

    public boolean isCheckCustomer() {
        return checkCustomer;
    }

    public void setCheckCustomer(boolean checkCustomer) {
        this.checkCustomer = checkCustomer;
    }

    /**
     * Bound to the JSON key is_check_customer; as a primitive it stays false when the key is
     * absent.
     */
    @SerializedName("is_check_customer")
    private boolean checkCustomer;

    public String getDeliveryCompanyName() {
        return deliveryCompanyName;
    }

    public void setDeliveryCompanyName(String deliveryCompanyName) {
        this.deliveryCompanyName = deliveryCompanyName;
    }

    /**
     * The delivery company name and the logistics number below come from snake_case JSON keys and
     * stay null when those keys are missing.
     */
    @SerializedName("delivery_company_name")
    private String deliveryCompanyName;

    public String getLogisticsNumber() {
        return logisticsNumber;
    }

    public void setLogisticsNumber(String logisticsNumber) {
        this.logisticsNumber = logisticsNumber;
    }

    @SerializedName("logistics_number")
    private String logisticsNumber;

    /**
     * These three display settings are kept as raw strings; this class does not parse or interpret
     * them.
     */
    private String size_show;
    private String color_show;
    private String unit_show;
    private String head_name;//负责人
    private String print_address;//地址
    private String account_name;//账号名称
    private double other_cost_price;//其他费用

    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    /**
     * The JSON key is the all-lowercase ordersn, so this annotation is what lets the camel-case
     * field receive it.
     */
    @SerializedName("ordersn")
    private String orderSn;//订单编号

    //系统设置
    @SerializedName("systemSetting")
    private SystemSet systemSet;

    /**
     * Returns the object parsed from the systemSetting key. getTotalDebtAmt dereferences it, so a
     * receipt parsed without that key makes getTotalDebtAmt throw NullPointerException.
     */
    public SystemSet getSystemSet() {
        return systemSet;
    }

    public void setSystemSet(SystemSet systemSet) {
        this.systemSet = systemSet;
    }

    public String getTelePhone() {
        return telePhone;
    }

    public void setTelePhone(String telePhone) {
        this.telePhone = telePhone;
    }

    private String telePhone;//用户手机

    public double getTruePay() {
        return truePay;
    }

    public void setTruePay(double truePay) {
        this.truePay = truePay;
    }

    private double truePay;//实收

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    /**
     * Bound to real_name; the Java field and its accessors use camel case instead.
     */
    @SerializedName("real_name")
    private String realName;//制单人

    /**
     * Boxed Boolean, so this returns null rather than false when the key is absent, and unboxing
     * the result into a boolean then throws NullPointerException.
     */
    public Boolean getIs_manager() {
        return is_manager;
    }

    public void setIs_manager(Boolean is_manager) {
        this.is_manager = is_manager;
    }

    private Boolean is_manager;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * The date is stored as a plain string with no parsing or format check here.
     */
    private String sign_date;
    private String customer_id;
    private String depot_id;
    private double rebate_amt;//抽点
    private double amount;
    private int pay_status;
    private int order_flag;
    private int debt_status;

    public String getSign_date() {
        return sign_date;
    }

    public void setSign_date(String sign_date) {
        this.sign_date = sign_date;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getDepot_id() {
        return depot_id;
    }

    public void setDepot_id(String depot_id) {
        this.depot_id = depot_id;
    }

    public double getRebate_amt() {
        return rebate_amt;
    }

    public void setRebate_amt(double rebate_amt) {
        this.rebate_amt = rebate_amt;
    }

    public double getOrder_amt() {
        return order_amt;
    }

    public void setOrder_amt(double order_amt) {
        this.order_amt = order_amt;
    }

    public double getPurchase_amt() {
        return purchase_amt;
    }

    public void setPurchase_amt(double purchase_amt) {
        this.purchase_amt = purchase_amt;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getOrdertype() {
        return ordertype;
    }

    public void setOrdertype(int ordertype) {
        this.ordertype = ordertype;
    }

    public int getSubmit_status() {
        return submit_status;
    }

    public void setSubmit_status(int submit_status) {
        this.submit_status = submit_status;
    }

    /**
     * Taken as sent in productlistlength; nothing in this class ties it to productList.size(), so
     * the two can disagree.
     */
    @SerializedName("productlistlength")
    private int productListLength;

    public int getProductListLength() {
        return productListLength;
    }

    public void setProductListLength(int productListLength) {
        this.productListLength = productListLength;
    }

    public double getDiscount_amt() {
        return discount_amt;
    }

    public void setDiscount_amt(double discount_amt) {
        this.discount_amt = discount_amt;
    }

    public double getDeductionAmt() {
        return deductionAmt;
    }

    public void setDeductionAmt(double deductionAmt) {
        this.deductionAmt = deductionAmt;
    }

    /**
     * Bound to deduction_amt; like the other doubles it reads 0.0 when the key is missing.
     */
    @SerializedName("deduction_amt")//抵扣金额
    private double deductionAmt;

    /**
     * The JSON key is discount, but the field and its accessors are named discount_amt, so this
     * annotation is the only link between them and must move with any rename.
     */
    @SerializedName("discount")//整单折扣
    private double discount_amt;

    public int getPay_status() {
        return pay_status;
    }

    public void setPay_status(int pay_status) {
        this.pay_status = pay_status;
    }

    public int getOrder_flag() {
        return order_flag;
    }

    public void setOrder_flag(int order_flag) {
        this.order_flag = order_flag;
    }

    public int getDebt_status() {
        return debt_status;
    }

    public void setDebt_status(int debt_status) {
        this.debt_status = debt_status;
    }

    public double getDebt_amt() {
        return debt_amt;
    }

    public void setDebt_amt(double debt_amt) {
        this.debt_amt = debt_amt;
    }

    private double debt_amt;

    // 原订单的欠款金额
    public String getOrg_debt_amt() {
        return org_debt_amt;
    }

    public void setOrg_debt_amt(String org_debt_amt) {
        this.org_debt_amt = org_debt_amt;
    }

    /**
     * Unlike debt_amt and totalDebtAmt this is a String, so any arithmetic on it needs parsing
     * first and a null check for a missing key.
     */
    private String org_debt_amt;

    // 总欠款金额
    public double getTotalDebtAmt() {
        // Show type 2 flips the sign so the stored total debt reads as a balance. With
        // totalDebtAmt 150 and type 2 this returns -150; with type 1 or any other value it returns
        // 150. The field itself is never changed, so repeated calls give the same result and
        // setTotalDebtAmt always stores the raw value.
        if (systemSet.getDebt_amt_show_type() == 2) {//2:余额（取反），其他:总欠款
            return -totalDebtAmt;
        }
        return totalDebtAmt;
    }

    public void setTotalDebtAmt(double totalDebtAmt) {
        this.totalDebtAmt = totalDebtAmt;
    }

    private double totalDebtAmt;

    private int delivery_status;
    /**
     * delivery_type is a String here while SystemSet.delivery_type_setting is an int; nothing in
     * this class relates the two.
     */
    private String delivery_type;
    private String delivery_date;
    private String depot_name;
    private String customer_name;
    private String company_name;
    /**
     * company_id has a setter but no getter, and getWChatShareScene is its only reader in this
     * class.
     */
    private String company_id;
    private String other_cost_name;

    public int getDelivery_status() {
        return delivery_status;
    }

    public void setDelivery_status(int delivery_status) {
        this.delivery_status = delivery_status;
    }

    public String getDelivery_type() {
        return delivery_type;
    }

    public void setDelivery_type(String delivery_type) {
        this.delivery_type = delivery_type;
    }

    public String getDelivery_date() {
        return delivery_date;
    }

    public void setDelivery_date(String delivery_date) {
        this.delivery_date = delivery_date;
    }

    public String getDepot_name() {
        return depot_name;
    }

    public void setDepot_name(String depot_name) {
        this.depot_name = depot_name;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    /**
     * Filled from the productlist key with PrintMessage items; the list is null, not empty, when
     * the key is absent.
     */
    @SerializedName("productlist")
    private ArrayList<PrintMessage> productList;//商品列表

    public ArrayList<PrintMessage> getProductList() {
        return productList;
    }

    public void setProductList(ArrayList<PrintMessage> productList) {
        this.productList = productList;
    }

    public int getChange_interal() {
        return change_interal;
    }

    public void setChange_interal(int change_interal) {
        this.change_interal = change_interal;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    /**
     * Stored separately from integral; neither setter updates the other.
     */
    private int change_interal;

    public String getColor_show() {
        return color_show;
    }

    public void setColor_show(String color_show) {
        this.color_show = color_show;
    }

    public String getSize_show() {
        return size_show;
    }

    public void setSize_show(String size_show) {
        this.size_show = size_show;
    }

    public String getUnit_show() {
        return unit_show;
    }

    public String getOther_cost_name() {
        return other_cost_name;
    }

    public void setOther_cost_name(String other_cost_name) {
        this.other_cost_name = other_cost_name;
    }

    public String getHead_name() {
        return head_name;
    }

    public void setHead_name(String head_name) {
        this.head_name = head_name;
    }

    public String getPrint_address() {
        return print_address;
    }

    public void setPrint_address(String print_address) {
        this.print_address = print_address;
    }

    public String getAccount_name() {
        return account_name;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    public double getOther_cost_price() {
        return other_cost_price;
    }

    public void setOther_cost_price(double other_cost_price) {
        this.other_cost_price = other_cost_price;
    }

    public void setUnit_show(String unit_show) {
        this.unit_show = unit_show;
    }

    private String origin_specification;

    public String getOrigin_specification() {
        return origin_specification;
    }

    public void setOrigin_specification(String origin_specification) {
        this.origin_specification = origin_specification;
    }

    public String getWChatShareScene() {
        // Concatenates id and company_id with no escaping. For example, id 88 and company_id 5
        // give o_id=88;5&c_id=5, and a null id or company_id appears as the text null.
        return "o_id=" + id + ";" + company_id + "&c_id=" + company_id;
    }

    public String getWChatSharePage() {
        // Fixed page path that does not depend on any field; it is paired with the scene string
        // above.
        return "pages/order-info/index";
    }


    /**
     * Non-static inner class for one line item of productList. Built directly, it needs an
     * enclosing receipt, as in receipt.new PrintMessage().
     */
    public class PrintMessage {
        private double amount;//数量
        private double amt;
        private String barcode;
        private String product_name;//商品名称
        private String product_id;
        private String product_model;
        private String description;//描述
        /**
         * sale_price is a String while purchase_price is a double, so the two prices need
         * different handling when formatted or compared.
         */
        private String sale_price;
        private double purchase_price;//采购价格
        private int type;
        private String size_name;
        private String size_id;
        private String color_name;
        private String color_id;
        /**
         * The unit ratio is held as a String and is not parsed or checked here, so a missing value
         * stays null.
         */
        private String unitChooseRatio;
        private String unitChooseName;

        public String getUnitChooseName() {
            return unitChooseName;
        }

        public void setUnitChooseName(String unitChooseName) {
            this.unitChooseName = unitChooseName;
        }

        public String getUnitChooseRatio() {
            return unitChooseRatio;
        }

        public void setUnitChooseRatio(String unitChooseRatio) {
            this.unitChooseRatio = unitChooseRatio;
        }

        public String getProduct_name() {
            return product_name;
        }

        public void setProduct_name(String product_name) {
            this.product_name = product_name;
        }

        public String getProduct_id() {
            return product_id;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public String getProduct_model() {
            return product_model;
        }

        public void setProduct_model(String product_model) {
            this.product_model = product_model;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public double getPurchase_price() {
            return purchase_price;
        }

        public void setPurchase_price(double purchase_price) {
            this.purchase_price = purchase_price;
        }

        public String getSale_price() {
            return sale_price;
        }

        public void setSale_price(String sale_price) {
            this.sale_price = sale_price;
        }

        public double getAmt() {
            return amt;
        }

        public void setAmt(double amt) {
            this.amt = amt;
        }

        public String getColor_id() {
            return color_id;
        }

        public void setColor_id(String color_id) {
            this.color_id = color_id;
        }

        public String getColor_name() {
            return color_name;
        }

        public void setColor_name(String color_name) {
            this.color_name = color_name;
        }

        public String getSize_id() {
            return size_id;
        }

        public void setSize_id(String size_id) {
            this.size_id = size_id;
        }

        public String getSize_name() {
            return size_name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setSize_name(String size_name) {
            this.size_name = size_name;
        }

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public String getBarcode() {
            return barcode;
        }

        public void setBarcode(String barcode) {
            this.barcode = barcode;
        }

    }


}
