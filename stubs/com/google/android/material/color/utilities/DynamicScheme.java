package com.google.android.material.color.utilities;

/**
 * Stand-in for com.google.android.material.color.utilities.DynamicScheme (Material's dynamic colour
 * scheme). The served Material (1.4.0) has no colour utilities, and the versions that do bring
 * resources that don't link against the build's framework-res (API 29). Only the type is needed:
 * app.bubble.ColorFunction maps a scheme through MaterialDynamicColors.
 */
public class DynamicScheme {
}
