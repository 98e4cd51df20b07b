/*
 * Marker annotation with no members, kept at runtime so that reflection can see it.
 */
package com.mobile.eris.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RuntimeMarker {
}
