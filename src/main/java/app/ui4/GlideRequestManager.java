/*
 * Glide request manager that makes every request builder a PickerBuilder and keeps default options
 * as PickerHost. The as override creates the builder; the other as, load and download overrides
 * call the base method, which in Glide builds through as, and only cast the result to the subclass
 * type. Methods that change default options or listeners return the base result, this manager,
 * cast to GlideRequestManager, and the ones changing options do so holding this manager's lock.
 */
package app.ui4;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public final class GlideRequestManager extends RequestManager {

    public GlideRequestManager(
            Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @Override
    public <ResourceType> RequestBuilder<ResourceType> as(
            @NonNull Class<ResourceType> resourceClass) {
        // Every typed builder starts here, so this is where PickerBuilder instances are created
        // with glide, this manager and context.
        return new PickerBuilder<>(glide, this, resourceClass, context);
    }

    @NonNull
    @Override
    public RequestBuilder<Drawable> asDrawable() {
        // The base asDrawable calls as(Drawable.class), so the cast to PickerBuilder holds.
        return (PickerBuilder<Drawable>) super.asDrawable();
    }

    @NonNull
    @Override
    public RequestBuilder<Bitmap> asBitmap() {
        return (PickerBuilder<Bitmap>) super.asBitmap();
    }

    @NonNull
    @Override
    public RequestBuilder<GifDrawable> asGif() {
        return (PickerBuilder<GifDrawable>) super.asGif();
    }

    // Default options are always kept as PickerHost instances.
    @Override
    public void setRequestOptions(@NonNull RequestOptions toSet) {
        if (toSet instanceof PickerHost) {
            super.setRequestOptions(toSet);
        } else {
            // A plain RequestOptions is copied onto a new PickerHost through apply, so its
            // settings are kept while the stored type changes.
            super.setRequestOptions(new PickerHost().apply(toSet));
        }
    }

    @NonNull
    @Override
    public RequestManager addDefaultRequestListener(RequestListener<Object> requestListener) {
        // The base method returns this manager after adding the listener, so the cast keeps the
        // subclass type.
        return (GlideRequestManager) super.addDefaultRequestListener(requestListener);
    }

    @NonNull
    @Override
    public RequestManager applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        synchronized (this) {
            // Merges the given options into the current defaults under this manager's lock;
            // setDefaultRequestOptions below replaces them instead.
            return (GlideRequestManager) super.applyDefaultRequestOptions(requestOptions);
        }
    }

    @NonNull
    @Override
    public RequestManager setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        synchronized (this) {
            return (GlideRequestManager) super.setDefaultRequestOptions(requestOptions);
        }
    }

    @NonNull
    @Override
    @CheckResult
    public RequestBuilder<Drawable> load(@Nullable Bitmap bitmap) {
        // Each load overload delegates to the base, which builds a Drawable request through
        // asDrawable and so through as.
        return (PickerBuilder<Drawable>) super.load(bitmap);
    }

    @NonNull
    @Override
    @CheckResult
    public RequestBuilder<Drawable> load(@Nullable Drawable drawable) {
        return (PickerBuilder<Drawable>) super.load(drawable);
    }

    @NonNull
    @Override
    @CheckResult
    public RequestBuilder<Drawable> load(@Nullable String string) {
        return (PickerBuilder<Drawable>) super.load(string);
    }

    @NonNull
    @Override
    @CheckResult
    public RequestBuilder<Drawable> load(@Nullable Uri uri) {
        return (PickerBuilder<Drawable>) super.load(uri);
    }

    @NonNull
    @Override
    @CheckResult
    public RequestBuilder<Drawable> load(@Nullable File file) {
        return (PickerBuilder<Drawable>) super.load(file);
    }

    @NonNull
    @Override
    @CheckResult
    public RequestBuilder<Drawable> load(@RawRes @DrawableRes @Nullable Integer resourceId) {
        // The Integer is a raw or drawable resource id.
        return (PickerBuilder<Drawable>) super.load(resourceId);
    }

    @Deprecated
    @CheckResult
    @Override
    public RequestBuilder<Drawable> load(@Nullable URL url) {
        // URL loads return a PickerBuilder through the same cast.
        return (PickerBuilder<Drawable>) super.load(url);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    @CheckResult
    public RequestBuilder<Drawable> load(@Nullable byte[] model) {
        return (PickerBuilder<Drawable>) super.load(model);
    }

    @NonNull
    @Override
    @CheckResult
    public RequestBuilder<Drawable> load(@Nullable Object model) {
        return (PickerBuilder<Drawable>) super.load(model);
    }

    @NonNull
    @CheckResult
    @Override
    public RequestBuilder<File> downloadOnly() {
        // downloadOnly and download build File requests through as, so these builders are
        // PickerBuilders too.
        return (PickerBuilder<File>) super.downloadOnly();
    }

    @NonNull
    @CheckResult
    @Override
    public RequestBuilder<File> download(@Nullable Object model) {
        return (PickerBuilder<File>) super.download(model);
    }

    @Override
    @NonNull
    @CheckResult
    public RequestManager clearOnStop() {
        synchronized (this) {
            // The base returns this manager, cast here while holding its lock.
            return (GlideRequestManager) super.clearOnStop();
        }
    }

    @NonNull
    @Override
    public RequestBuilder<File> asFile() {
        // asFile builds through as(File.class) as well.
        return (PickerBuilder<File>) super.asFile();
    }
}
