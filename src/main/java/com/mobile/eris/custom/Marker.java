/*
 * Declares an empty interface with no methods.
 */
package com.mobile.eris.custom;

public interface Marker
{
}
