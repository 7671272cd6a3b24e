/*
 * Two JSON print jobs kept as constants: an array of two labels and one sale receipt object with a
 * single product line.
 */
package com.welrirel.zhijianjxc;

/**
 * Print jobs as the web page sends them: two labels, and one sale receipt.
 */
public class PrintJobs {

    /**
     * Only the first label carries systemSetting and otherAttrList, so code that reads this array
     * meets both a label with those keys and one without them.
     */
    public static final String LABELS = "[{\"model\":\"T-101\",\"color\":\"白色\",\"size\":\"M\",\"material\":\"棉\",\"barcode\":\"6901234567892\",\"num\":2,\"systemSetting\":{},"
            + "\"otherAttrList\":[{\"additional_key_name\":\"产地\",\"additional_value\":\"浙江\"}]},"
            + "{\"model\":\"J-202\",\"color\":\"蓝色\",\"size\":\"L\",\"material\":\"牛仔布\",\"barcode\":\"6909876543210\",\"num\":1}]";
    /**
     * The product line's amount 2 at amt 59 gives the 118 in order_amt and truePay; color_show,
     * size_show and unit_show are all "1".
     */
    public static final String RECEIPT = "{\"id\":\"17\",\"company_id\":\"5\",\"ordertype\":1,\"ordersn\":\"XS001\","
            + "\"customer_name\":\"张三\",\"depot_name\":\"总仓\",\"company_name\":\"测试商行\",\"order_amt\":118,\"truePay\":118,"
            + "\"origin_specification\":\"\",\"systemSetting\":{},\"size_show\":\"1\",\"color_show\":\"1\",\"unit_show\":\"1\",\"is_manager\":true,"
            + "\"productlist\":[{\"product_name\":\"纯棉T恤\",\"product_model\":\"T-101\",\"color_name\":\"白色\",\"size_name\":\"M\","
            + "\"amount\":2,\"amt\":59,\"sale_price\":\"59\",\"type\":0,\"unitChooseRatio\":\"1\",\"unitChooseName\":\"件\"}]}";
}
