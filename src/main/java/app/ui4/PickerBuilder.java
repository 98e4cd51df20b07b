/*
 * Passes its four arguments straight to Glide's RequestBuilder and adds no behaviour of its own,
 * so its requests behave like plain Glide requests.
 */
package app.ui4;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * The request builder that GlideRequestManager hands out for every resource type.
 */
public class PickerBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private, so only code in app.ui4 can create one.
     */
    PickerBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager,
                  @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }
}
