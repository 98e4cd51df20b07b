/*
 * Plain holder filled piece by piece: each field is a boxed value or string with a getter and
 * setter and no checks, so any field never set stays null.
 */
package com.mobile.eris.model;

import java.io.Serializable;

/**
 * What a buy click of the shop's list sends: the product, its price, the buyer, the payment type
 * and the item bought.
 */
public class PurchaseRequest extends BaseModel implements Serializable {

    Long productId;
    Integer price;
    Long userId;
    String paymentType;
    Long itemId;
    String itemName;

    public PurchaseRequest() {
    }

    /**
     * The int argument is not read; the object comes out the same as with the no-argument
     * constructor.
     */
    public PurchaseRequest(int i) {
    }

    public final Long getProductId() { return productId; }
    public final void setProductId(Long productId) { this.productId = productId; }
    public final Integer getPrice() { return price; }
    public final void setPrice(Integer price) { this.price = price; }
    public final Long getUserId() { return userId; }
    public final void setUserId(Long userId) { this.userId = userId; }
    public final String getPaymentType() { return paymentType; }
    public final void setPaymentType(String paymentType) { this.paymentType = paymentType; }
    public final Long getItemId() { return itemId; }
    public final void setItemId(Long itemId) { this.itemId = itemId; }
    public final String getItemName() { return itemName; }
    public final void setItemName(String itemName) { this.itemName = itemName; }
}
