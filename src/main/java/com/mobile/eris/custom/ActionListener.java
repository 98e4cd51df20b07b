package com.mobile.eris.custom;

/**
 * A listener type that R.GameCallbacks declares; no caller reaches it through this type, so it
 * names no method here.
 */
public interface ActionListener {
}
