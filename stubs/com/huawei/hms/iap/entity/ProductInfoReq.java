package com.huawei.hms.iap.entity;

import java.util.List;

/**
 * Stand-in for com.huawei.hms.iap.entity.ProductInfoReq from Huawei In-App Purchases (not served by Maven
 * Central): only the members that this app calls.
 */
public class ProductInfoReq {
    private int priceType;
    private List<String> productIds;

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public List<String> getProductIds() {
        return productIds;
    }

    public void setProductIds(List<String> productIds) {
        this.productIds = productIds;
    }
}
