/*
 * Gson exclusion rule that keeps every class but drops any field carrying the RuntimeMarker
 * annotation. LocationCache installs it when it sets up the JSON cache.
 */
package app.deviceinfo;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.mobile.eris.model.RuntimeMarker;

public final class PrivateFieldExclusionStrategy implements ExclusionStrategy {

    @Override
    public final boolean shouldSkipClass(Class cls) {
        return false;
    }

    @Override
    public final boolean shouldSkipField(FieldAttributes fieldAttributes) {
        // A field is skipped exactly when the annotation is present.
        return fieldAttributes.getAnnotation(RuntimeMarker.class) != null;
    }
}
