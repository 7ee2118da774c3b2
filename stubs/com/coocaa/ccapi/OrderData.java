package com.coocaa.ccapi;

/**
 * Stands in for Coocaa's (Skyworth TV) pay SDK OrderData (com.coocaa.ccapi): the order handed to
 * CcApi.purchase.
 */
public class OrderData {
    private String appcode;
    private String productName;
    private String productType;
    private String specialType;
    private String tradeId;
    private double amount;

    public void setappcode(String appcode) {
        this.appcode = appcode;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setSpecialType(String specialType) {
        this.specialType = specialType;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public void setamount(double amount) {
        this.amount = amount;
    }

    public String getTradeId() {
        return tradeId;
    }

    public String getProductName() {
        return productName;
    }

    public double getAmount() {
        return amount;
    }
}
