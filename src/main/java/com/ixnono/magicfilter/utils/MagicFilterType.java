package com.ixnono.magicfilter.utils;

/**
 * The filters that the camera preview can draw through.
 */
public enum MagicFilterType {
    NONE,
    BEAUTY,
    GRAPHIC
}
