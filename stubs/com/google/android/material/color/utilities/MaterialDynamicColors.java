package com.google.android.material.color.utilities;

/**
 * Stand-in for the shrinker-merged colour lambdas of Material's
 * com.google.android.material.color.utilities.MaterialDynamicColors, under the short names
 * app.bubble.ColorFunction calls (no served Material has them: 1.4.0 has no colour utilities, and
 * later versions name them differently and don't link against the build's framework-res). No
 * scheme colours are computed here: each returns null.
 */
public final class MaterialDynamicColors {
    private MaterialDynamicColors() {
    }

    public static Object n1(DynamicScheme scheme) {
        return null;
    }

    public static Object b2(DynamicScheme scheme) {
        return null;
    }

    public static Object N(DynamicScheme scheme) {
        return null;
    }

    public static Object l(DynamicScheme scheme) {
        return null;
    }

    public static Object n(DynamicScheme scheme) {
        return null;
    }

    public static Object n0(DynamicScheme scheme) {
        return null;
    }

    public static Object s(DynamicScheme scheme) {
        return null;
    }

    public static Object e(DynamicScheme scheme) {
        return null;
    }

    public static Object G(DynamicScheme scheme) {
        return null;
    }

    public static Object b0(DynamicScheme scheme) {
        return null;
    }

    public static Object e0(DynamicScheme scheme) {
        return null;
    }

    public static Object F0(DynamicScheme scheme) {
        return null;
    }

    public static Object i(DynamicScheme scheme) {
        return null;
    }

    public static Object E0(DynamicScheme scheme) {
        return null;
    }

    public static Object e2(DynamicScheme scheme) {
        return null;
    }

    public static Object C0(DynamicScheme scheme) {
        return null;
    }

    public static Object V(DynamicScheme scheme) {
        return null;
    }

    public static Object a2(DynamicScheme scheme) {
        return null;
    }

    public static Object r0(DynamicScheme scheme) {
        return null;
    }

    public static Object p(DynamicScheme scheme) {
        return null;
    }

    public static Object t1(DynamicScheme scheme) {
        return null;
    }

    public static Object T1(DynamicScheme scheme) {
        return null;
    }

    public static Object g0(DynamicScheme scheme) {
        return null;
    }

    public static Object z0(DynamicScheme scheme) {
        return null;
    }

    public static Object Y(DynamicScheme scheme) {
        return null;
    }

    public static Object W0(DynamicScheme scheme) {
        return null;
    }

    public static Object I(DynamicScheme scheme) {
        return null;
    }

    public static Object H(DynamicScheme scheme) {
        return null;
    }

    public static Object w(DynamicScheme scheme) {
        return null;
    }
}
