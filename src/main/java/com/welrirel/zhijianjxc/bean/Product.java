/*
 * Plain data holder for one product record: identity and texts, colour, size, unit and depot ids,
 * stock figures, prices, an order type and serial-number fields. Only barcode, depot, amount,
 * stock, the two prices, ordertype and the two lists have setters. The other fields have getters
 * only, so from Java code they stay null or zero unless something fills them by reflection.
 */
package com.welrirel.zhijianjxc.bean;

import java.util.List;

/**
 * A product as the barcode lookup (qryOpByBarcode.json) returns it, with the depot's stock as
 * amount. A serial-number lookup also carries productSn and its stockStatus; the scan lists
 * collect them in productSnList and stockStatusList.
 */
public class Product {

    private String id;
    private String name;
    private String model;
    private String barcode;
    private String color;
    private String color_id;
    private String size;
    private String size_id;
    private String main_unit;
    private String main_unit_name;
    private String depot_id;
    /**
     * amount and stock are separate floats with separate setters; nothing here keeps one in step
     * with the other.
     */
    private float amount;
    private float stock;
    private float purchase_price;
    private float sale_price;
    /**
     * Defaults to 0 until setOrdertype is called.
     */
    private int ordertype;
    private String productSn;
    /**
     * A boxed Integer, so a missing status stays null instead of 0; unboxing a null into an int
     * throws NullPointerException.
     */
    private Integer stockStatus;
    /**
     * Both lists start as null and this class never creates them. A caller must set a list before
     * adding to it, and the list it sets is the one stored, so later changes to it show here.
     */
    private List<String> productSnList;
    private List<Integer> stockStatusList;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getModel() {
        return model;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getColor() {
        return color;
    }

    public String getColor_id() {
        return color_id;
    }

    public String getSize() {
        return size;
    }

    public String getSize_id() {
        return size_id;
    }

    public String getMain_unit() {
        return main_unit;
    }

    public String getMain_unit_name() {
        return main_unit_name;
    }

    public String getDepot_id() {
        return depot_id;
    }

    public void setDepot_id(String depot_id) {
        this.depot_id = depot_id;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public float getStock() {
        return stock;
    }

    public void setStock(float stock) {
        this.stock = stock;
    }

    public float getPurchase_price() {
        return purchase_price;
    }

    public void setPurchase_price(float purchase_price) {
        this.purchase_price = purchase_price;
    }

    public float getSale_price() {
        return sale_price;
    }

    public void setSale_price(float sale_price) {
        this.sale_price = sale_price;
    }

    public int getOrdertype() {
        return ordertype;
    }

    public void setOrdertype(int ordertype) {
        this.ordertype = ordertype;
    }

    public String getProductSn() {
        return productSn;
    }

    public Integer getStockStatus() {
        return stockStatus;
    }

    public List<String> getProductSnList() {
        return productSnList;
    }

    public void setProductSnList(List<String> productSnList) {
        this.productSnList = productSnList;
    }

    public List<Integer> getStockStatusList() {
        return stockStatusList;
    }

    public void setStockStatusList(List<Integer> stockStatusList) {
        this.stockStatusList = stockStatusList;
    }
}
