package com.huawei.hms.iap.entity;

import java.util.List;

/**
 * Stand-in for com.huawei.hms.iap.entity.ProductInfoResult from Huawei In-App Purchases (not served by Maven
 * Central): only the members that this app calls.
 */
public class ProductInfoResult {
    private final List<ProductInfo> productInfoList;

    public ProductInfoResult(List<ProductInfo> productInfoList) {
        this.productInfoList = productInfoList;
    }

    public List<ProductInfo> getProductInfoList() {
        return productInfoList;
    }
}
