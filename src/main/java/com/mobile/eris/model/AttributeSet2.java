/*
 * Pairs a key string with a map of string attributes, both bound by Gson to the JSON keys in their
 * @SerializedName.
 */
package com.mobile.eris.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

public class AttributeSet2 extends BaseModel implements Serializable {

    @SerializedName("a1")
    String key;

    @SerializedName("a2")
    Map<String, String> attributes;

    public AttributeSet2() {
        super();
    }

    public final Map getAttributes() {
        return this.attributes;
    }

    public final String getKey() {
        return this.key;
    }

    /**
     * Takes a raw TreeMap, so a map set here iterates in key order, and the compiler does not
     * check that its entries are strings.
     */
    public final void setAttributes(TreeMap attributes) {
        this.attributes = attributes;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public AttributeSet2(int i) {
    }

}
