package com.huawei.hms.iap.entity;

/**
 * Stand-in for com.huawei.hms.iap.entity.ProductInfo from Huawei In-App Purchases (not served by Maven
 * Central): only the members that this app calls.
 */
public class ProductInfo {
    private final String productId;
    private final String productName;
    private final String productDesc;
    private final String price;
    private final String currency;

    public ProductInfo(String productId, String productName, String productDesc, String price, String currency) {
        this.productId = productId;
        this.productName = productName;
        this.productDesc = productDesc;
        this.price = price;
        this.currency = currency;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }
}
