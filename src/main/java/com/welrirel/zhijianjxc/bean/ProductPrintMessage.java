package com.welrirel.zhijianjxc.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One product label as the page sends it for printing: the product's texts, its other attributes,
 * the picture for the picture layouts, the number of copies (num) and the system settings that
 * format its prices.
 */
public class ProductPrintMessage implements Cloneable {

    private String name;
    private String model;
    private String color;
    private String size;
    private String barcode;
    private String material;
    private String origin_specification;
    private String sale_price;
    private String sale_price_b;
    private int num;
    private String pic_url;
    private String pic_name;
    private List<AdditionalInfo> otherAttrList;

    @SerializedName("systemSetting")
    private SystemSet systemSet;

    public String getName() {
        return name;
    }

    public String getModel() {
        return model;
    }

    public String getColor() {
        return color;
    }

    public String getSize() {
        return size;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getMaterial() {
        return material;
    }

    public String getOrigin_specification() {
        return origin_specification;
    }

    public String getSale_price() {
        return sale_price;
    }

    public String getSale_price_b() {
        return sale_price_b;
    }

    public int getNum() {
        return num;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getPic_name() {
        return pic_name;
    }

    public List<AdditionalInfo> getOtherAttrList() {
        return otherAttrList;
    }

    public SystemSet getSystemSet() {
        return systemSet;
    }

    /**
     * A shallow copy: each label thread formats its own copy.
     */
    @Override
    public ProductPrintMessage clone() {
        try {
            return (ProductPrintMessage) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * One of the product's other attributes, such as 产地:浙江.
     */
    public static class AdditionalInfo {
        private String additional_key_name;
        private String additional_value;

        public String getAdditional_key_name() {
            return additional_key_name;
        }

        public String getAdditional_value() {
            return additional_value;
        }
    }
}
