/*
 * Write-only data holder for one scanned product: every field has a setter and none has a getter,
 * so the values leave the object only through reflection, such as JSON serialization. The
 * top-level fields describe the product, its prices and the chosen unit, and list holds one Item
 * per line.
 */
package com.welrirel.zhijianjxc.bean;

import java.util.ArrayList;

/**
 * One scanned product as the scan screens return it to the page (json_result): the product and
 * its price and unit, with one Item per serial number or colour/size line.
 */
public class ScanResult {

    private String productName;
    /**
     * productName and name are separate fields set independently; setting one does not fill the
     * other.
     */
    private String name;
    private String model;
    private String id;
    private String depotId;
    private float purchasePrice;
    private float salePrice;
    private float amt;
    private String unitChooseName;
    private String unitChooseId;
    private String unitMinName;
    /**
     * The ratio is a double while the prices and amounts are floats.
     */
    private double unitChooseRatio;
    private ArrayList<Item> list;

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDepotId(String depotId) {
        this.depotId = depotId;
    }

    public void setPurchasePrice(float purchasePrice) {
        this.purchasePrice = purchasePrice;
    }

    public void setSalePrice(float salePrice) {
        this.salePrice = salePrice;
    }

    public void setAmt(float amt) {
        this.amt = amt;
    }

    public void setUnitChooseName(String unitChooseName) {
        this.unitChooseName = unitChooseName;
    }

    public void setUnitChooseId(String unitChooseId) {
        this.unitChooseId = unitChooseId;
    }

    public void setUnitMinName(String unitMinName) {
        this.unitMinName = unitMinName;
    }

    public void setUnitChooseRatio(double unitChooseRatio) {
        this.unitChooseRatio = unitChooseRatio;
    }

    /**
     * Stores the caller's list itself, so items the caller adds afterwards are part of this result
     * too.
     */
    public void setList(ArrayList<Item> list) {
        this.list = list;
    }

    /**
     * One line of a scanned product. It has fields for both a colour/size line and a serial-number
     * line, and nothing here requires either set to be filled.
     */
    public static class Item {
        private String colorName;
        private String sizeName;
        private String colorId;
        private String sizeId;
        /**
         * amt and count are independent floats; neither is computed from the other.
         */
        private float amt;
        private float count;
        private int ordertype;
        private float stock;
        private int type;
        private String barcode;
        /**
         * Boxed like Product.stockStatus, so it can stay null when no status was given.
         */
        private Integer stockStatus;
        private String productSn;

        public void setColorName(String colorName) {
            this.colorName = colorName;
        }

        public void setSizeName(String sizeName) {
            this.sizeName = sizeName;
        }

        public void setColorId(String colorId) {
            this.colorId = colorId;
        }

        public void setSizeId(String sizeId) {
            this.sizeId = sizeId;
        }

        public void setAmt(float amt) {
            this.amt = amt;
        }

        public void setCount(float count) {
            this.count = count;
        }

        public void setOrdertype(int ordertype) {
            this.ordertype = ordertype;
        }

        public void setStock(float stock) {
            this.stock = stock;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setBarcode(String barcode) {
            this.barcode = barcode;
        }

        public void setStockStatus(Integer stockStatus) {
            this.stockStatus = stockStatus;
        }

        public void setProductSn(String productSn) {
            this.productSn = productSn;
        }
    }
}
