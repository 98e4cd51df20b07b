package com.mobile.eris.model;

import java.io.Serializable;

/**
 * The policy part of AppSettings ("a50"). AppSettings.getPolicy creates an empty one on first
 * access; no key of it is read yet.
 */
public class Policy extends BaseModel implements Serializable {

    public Policy() {
    }
}
