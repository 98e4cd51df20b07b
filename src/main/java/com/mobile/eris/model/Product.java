package com.mobile.eris.model;

import java.io.Serializable;

/**
 * A product of the shop's list (ProductListAdapter): its id, name and price, which a buy click
 * copies into a PurchaseRequest. No parser fills one yet.
 */
public class Product extends BaseModel implements Serializable {

    /** A product's price; its value goes to the purchase request. */
    public static class Price implements Serializable {
        Integer value;
        public final Integer getValue() { return value; }
        public final void setValue(Integer value) { this.value = value; }
    }

    Long id;
    String name;
    Price price = new Price();

    public final Long getId() { return id; }
    public final void setId(Long id) { this.id = id; }
    public final String getName() { return name; }
    public final void setName(String name) { this.name = name; }
    public final Price getPrice() { return price; }
    public final void setPrice(Price price) { this.price = price; }
}
