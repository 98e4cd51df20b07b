/*
 * Declares no members, so implementing it adds nothing but the type.
 */
package com.mobile.eris.profile;

public interface ProfileMarker {
}
