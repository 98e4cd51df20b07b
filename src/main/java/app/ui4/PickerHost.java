package app.ui4;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's request options type: GlideRequestManager keeps its default options as instances of
 * this class, merging any other options into a new one.
 */
public final class PickerHost extends RequestOptions {
}
