/*
 * Supplies drawables for image tags when HTML is turned into text for a TextView. Each getDrawable
 * call creates a ChatImageDrawable for the URL, starts an asynchronous load through ImageLoader
 * and returns the drawable at once. The public fields pass the same activity, view and callback to
 * every drawable. updateLayoutHeight later sizes the view from the drawables gathered in the
 * drawables list.
 */
package app.callback;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.streaming.mux.TaskHandler;
import app.ui.MessageAdapter;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A getter class used to load the images of HTML TextView items
 */
public final class HtmlImageGetter implements Html.ImageGetter {

    public BaseActivity activity;
    public TextView view;
    public String baseUrl;
    public int maxWidth;
    public int loadCount;
    public int spanWidth;
    public ArrayList drawables;
    public ImageCallback callback;
    public Integer placeholderId;

    /**
     * The height is maxWidth times 45dp plus the height of every collected drawable, and the width
     * becomes that of the widest one. Example: maxWidth 2 at 2x density gives 180, plus heights
     * 300 and 200 makes 680; widths 400 and 600 set the width to 600. drawables must be non-null
     * and hold only ChatImageDrawable.
     */
    public static void updateLayoutHeight(HtmlImageGetter htmlImageGetter) {

        int contentHeight;

        Drawable drawable;

        if(htmlImageGetter.view != null) {

            int maxImageSize = MessageAdapter.maxImageSize;

            contentHeight = htmlImageGetter.maxWidth * AppUtils.dpToPx(htmlImageGetter.view.getContext(), 45);
            int contentWidth = 0;

            Iterator iterator = htmlImageGetter.drawables.iterator();
            while (iterator.hasNext()) {
                drawable = (ChatImageDrawable) iterator.next();
                contentHeight += drawable.getBounds().height();
                if(drawable.getBounds().width() > contentWidth)
                    contentWidth = drawable.getBounds().width();
            }

            if(contentWidth > 0) {
                htmlImageGetter.view.getLayoutParams().width = contentWidth;
            }

            htmlImageGetter.view.getLayoutParams().height = contentHeight;
            htmlImageGetter.view.setLayoutParams(htmlImageGetter.view.getLayoutParams());
        }
    }

    /**
     * Returns the drawable that receives the loaded image
     *
     * @param url The image URL to load
     * @return The image drawable, or null on failure
     */
    @Override
    public final Drawable getDrawable(String url) {

        try {
            // Images in a live broadcast load at 20dp; everywhere else -1 is passed.
            int sizeInDP = (activity instanceof LiveVideoBroadcastActivity)? 20 : -1;
            // loadCount becomes the drawable's position, maxWidth its chatIndex, spanWidth its
            // liveIndex and baseUrl its caption.
            ChatImageDrawable chatImageDrawable = new ChatImageDrawable(activity, view, url, loadCount, maxWidth, spanWidth, baseUrl, callback);

            MainActivity mainActivity = (MainActivity)TaskHandler.getInstance().context ;

            ImageLoader imageLoader = ImageLoader.getInstance();
            ImageCallback2 imageCallback = new ImageCallback2(imageLoader,  chatImageDrawable,  placeholderId, 0);

            imageLoader.loadUrl(url, null, sizeInDP,  chatImageDrawable,  placeholderId,   imageCallback);



            // Incremented only once the load has started without throwing, so positions follow the
            // order of the image tags.
            loadCount++;
            return chatImageDrawable;

        } catch (Throwable e) {

            CrashReporter.instance.logError(e, true);

            return null;

        }
    }

}
