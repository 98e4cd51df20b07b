/*
 * Shows the current user's photos in a grid inside the user-editing screen and keeps that grid and
 * the session user's photo list in step with the server. onCreateView builds the grid from the
 * session user's links, starts task 11 to fetch the photos and may ask for camera and storage
 * permission. onPostExecute receives task results, and onPreExecute builds request URLs for task
 * ids 11, 55, 56, 71 and 140. updateEmptyState shows a placeholder whenever the user has no
 * photos. showPhotosDialog is a separate helper that lists image URLs in a scrolling dialog and
 * wires each thumbnail to a click handler.
 */
package com.mobile.eris.profile;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;

import app.callback.FileChooser;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.LocationCache;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;
import app.dialog.ClickHandler;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.text.StringConcat;
import app.ui.MediaListAdapter;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import app.ui4.LoadCallback;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.UpdateUserActivity;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.UserProfile3;

import java.net.URLEncoder;

import org.json.JSONException;

public class ProfilePhotosFragment extends UpdateUserFragment
{

    /**
     * Created lazily by getAdapterHelper over gridAdapter. If it is first requested before
     * onCreateView, it wraps a null adapter and keeps that value.
     */
    public FileChooser adapterHelper;
    public MainActivity activity;
    /**
     * Holds the last photo array parsed from task 11 and is reset to null each time the view is
     * created.
     */
    public UserProfile3 profiles[];
    public MediaListAdapter gridAdapter = null;
    public View rootView = null;

    public ProfilePhotosFragment()
    {
    }

    /**
     * Builds a dialog whose scroll area is 80% of the screen height and adds a 120dp square
     * thumbnail for each string in the array. Each thumbnail's click handler gets the thumbnail,
     * the dialog and the caller's image view.
     */
    public static void showPhotosDialog(ProfilePhotosFragment fragment, ImageView imageview, String as[])
    {
        try
        {
            String s = UiUtils.getSessionToken();
            LayoutInflater layoutinflater = fragment.updateUserActivity.getLayoutInflater();
            AlertDialog dialog = null;
            View view = layoutinflater.inflate(2131558818, null);
            View scrollView = (ScrollView)view.findViewById(2131364298);
            Point point = AppUtils.getScreenSize(fragment.updateUserActivity);
            LinearLayout linearlayout = (LinearLayout)view.findViewById(2131364297);
            // For a 2000 px tall screen the scroll area is round(1600.0) = 1600 px high; its width
            // is wrap_content (-2).
            int height = Math.round(point.y * 0.8F);
            scrollView.setLayoutParams(new RelativeLayout.LayoutParams(-2, height));
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.updateUserActivity, 2132017571);
            builder.setView(view);
            builder.setPositiveButton(AppUtils.getString(2131952469), new DismissDialogListener(14));
            // If the activity is finishing, no dialog is created. The thumbnails are still built,
            // and each click handler receives a null dialog.
            if(!fragment.updateUserActivity.isFinishing())
            {
                dialog = builder.create();
                dialog.show();
            }
            int size = AppUtils.dpToPx(fragment.updateUserActivity, 120);
            int margin = AppUtils.dpToPx(fragment.updateUserActivity, 8);
            for(String url : as)
            {
                ImageView imageview1 = new ImageView(fragment.updateUserActivity);
                ViewGroup.MarginLayoutParams layoutparams = new LinearLayout.LayoutParams(size, size);
                // Margins are 8dp on the left, right and bottom and 16dp on top, converted to
                // pixels.
                layoutparams.setMargins(margin, margin * 2, margin, margin);
                imageview1.setLayoutParams(layoutparams);
                // The tag holds the file name without its extension
                imageview1.setTag(url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".")));
                // A URL with no '.' after its last '/' makes the tag substring throw. The error is
                // logged and the remaining URLs get no thumbnails. Any URL not starting with
                // "http" is prefixed with the UiUtils.getSessionToken() value read at the start.
                if(!url.startsWith("http"))
                    url = s + url;
                ((MainActivity)TaskHandler.getInstance().context).getClass();
                app.callback.ImageLoader.getInstance().loadWithOptions(url, imageview1, "loadAsBitmap");
                imageview1.setOnClickListener(new ClickHandler(imageview1, dialog, imageview));
                ViewHelper.addViewQuietly(linearlayout, imageview1);
            }
        }
        catch(Exception exception)
        {
            CrashReporter.instance.logError(exception, true);
        }
    }

    /**
     * Requests camera and storage permissions only when the activity's tab index is 2 and the
     * signed-in user has no links. The result callback is a ShowAvatarRunnable bound to this
     * fragment and that activity. In every other case it does nothing.
     */
    public final void requestPermissionIfNeeded()
    {
        try
        {
            UpdateUserActivity updateuseractivity = getUpdateUserActivity();
            if(updateuseractivity != null && updateuseractivity.activeTabIndex == 2)
            {
                AppSession session = AppSession.instance;
                Order order = session.currentUser;
                // A null link array and an empty one are treated alike. A null current user skips
                // the request.
                if(order != null && (order.getLinks() == null || session.currentUser.getLinks().length == 0))
                {
                    String permissions[] = new String[2];
                    permissions[0] = "android.permission.CAMERA";
                    permissions[1] = "android.permission.READ_EXTERNAL_STORAGE";
                    updateuseractivity.requestPermission(permissions, new ShowAvatarRunnable(this, updateuseractivity));
                    return;
                }
            }
        }
        catch(Throwable throwable)
        {
            CrashReporter.instance.logError(throwable, true);
        }
    }

    public final FileChooser getAdapterHelper()
    {
        if(adapterHelper == null)
            adapterHelper = new FileChooser(gridAdapter, null);
        return adapterHelper;
    }

    /**
     * Hides the placeholder when the session user has at least one link. Otherwise it loads the
     * user's image into the placeholder and makes it clickable through ActionClickListener2 with
     * kind 4. It needs rootView from onCreateView; an earlier call hits a null root, and that
     * error is logged.
     */
    public final void updateEmptyState()
    {
        try
        {
            View view = rootView.findViewById(2131364295);
            AppSession session = AppSession.instance;
            if(session.currentUser.getLinks() != null && session.currentUser.getLinks().length != 0)
            {
                view.setVisibility(View.GONE);
                return;
            }
            ImageView imageview = (ImageView)rootView.findViewById(2131364299);
            ((MainActivity)TaskHandler.getInstance().context).getClass();
            app.callback.ImageLoader.getInstance().loadImage(session.currentUser, "mobileApp=true", imageview, "loadAsBitmap");
            view.setOnClickListener(new ActionClickListener2(this, imageview, 4));
            view.setVisibility(View.VISIBLE);
        }
        catch(Exception exception)
        {
            CrashReporter.instance.logError(exception, true);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        try
        {
            rootView = layoutinflater.inflate(2131558873, viewgroup, false);
            activity = (MainActivity)TaskHandler.getInstance().context;
            AppSession session = AppSession.instance;
            // The grid starts from the links already in the session, so those photos show before
            // task 11 returns.
            MediaListAdapter adapter = new MediaListAdapter(session.currentUser.getLinks(), 1);
            adapter.target = this;
            // The adapter's source is looked up through ActivityTracker. The default branch of
            // SettingsChangeListener2.onAction later reads it back as an UpdateUserActivity to
            // launch the picker.
            adapter.source = (UpdateUserActivity)ActivityTracker.findActivity(UpdateUserActivity.class);
            gridAdapter = adapter;
            ((GridView)rootView.findViewById(2131363654)).setAdapter(gridAdapter);
            profiles = null;
            activity.getClass();
            ((ImageLoader)MainActivity.appState.imageLoader).execute(this, 11, true, String.valueOf(session.currentUser.getUserId()), null);
            requestPermissionIfNeeded();
        }
        catch(Throwable throwable)
        {
            CrashReporter.instance.logError(throwable, true);
        }
        return rootView;
    }

    @Override
    public final void onPostExecute(MainActivity mainactivity, int i, ItemPayload itempayload)
        throws JSONException
    {
        // A payload that is not enabled is ignored for every task id.
        if(itempayload.isEnabled())
        {
            if(i == 11)
            {
                // The parsed array replaces profiles even when it is null or empty, but the
                // session and the grid change only for a non-empty result. An empty response
                // therefore leaves earlier photos in place. updateEmptyState runs in both cases.
                UserProfile3 photos[] = app.json.AppUtils.parseMediaFileArray(itempayload.getData());
                profiles = photos;
                if(photos != null && photos.length > 0)
                {
                    AppSession session = AppSession.instance;
                    session.currentUser.setLinks(photos);
                    // Level is set to the photo count; for example, three parsed photos give level
                    // 3.
                    session.currentUser.setLevel(profiles.length);
                    gridAdapter.setItems(profiles);
                    gridAdapter.notifyDataSetChanged();
                }
                updateEmptyState();
                return;
            }
            // Task 140 passes the comma-split "data" string to the LoadCallback carried as the
            // payload's first item, so "a,b" arrives as ["a","b"].
            if(i == 140)
            {
                ((LoadCallback)itempayload.getItems()[0]).onSuccesfull(itempayload.getData().getString("data").split(","));
            }
        }
    }

    // Builds the request URL for the given task id
    @Override
    public final String onPreExecute(MainActivity mainactivity, int i, Object... aobj)
    {
        // Unknown ids return null. Any exception, including the checked one URLEncoder can raise,
        // is rethrown unchecked through sneakyThrow.
        try
        {
            if(i == 55)
                return AppUtils.getString(2131953192);
            if(i == 56)
            {
                StringBuilder builder = new StringBuilder();
                com.huawei.hms.activity.StringFormatter.appendFormatted(2131953191, new Object[0], builder, "?opType=");
                // Id 56 expects aobj[0] as the operation type and aobj[1] as the link id, both
                // appended without encoding.
                return builder.append(aobj[0]).append("&linkId=").append(aobj[1]).toString();
            }
            if(i == 11)
            {
                StringBuilder builder = new StringBuilder();
                com.huawei.hms.activity.StringFormatter.appendFormatted(2131953194, new Object[0], builder, "?profileId=");
                // Id 11 appends profileId and albumId without encoding and always sets photoType
                // to P. A null argument is appended as the text "null".
                return builder.append(aobj[0]).append("&albumId=").append(aobj[1]).append("&photoType=P").toString();
            }
            if(i == 71)
            {
                String url = AppUtils.getString(2131953198);
                // Id 71 needs seven arguments. The email, name, password, about and photos are
                // URL-encoded, and an empty photos value is passed unchanged.
                String s = (String)aobj[6];
                String s1 = !AppUtils.isEmptyString(s) ? URLEncoder.encode(s, "UTF-8") : s;
                // birthdate and sex are appended without encoding. String.valueOf turns a null
                // email, name, password or about value into "null" before encoding. loginType is
                // always facebook.
                StringBuilder builder = StringConcat.concat(url, "?email=").append(URLEncoder.encode(String.valueOf(aobj[0]), "UTF-8")).append("&name=").append(URLEncoder.encode(String.valueOf(aobj[1]), "UTF-8"))
                        .append("&password=").append(URLEncoder.encode(String.valueOf(aobj[2]), "UTF-8")).append("&birthdate=").append(aobj[3]).append("&sex=")
                        .append(aobj[4]).append("&about=").append(URLEncoder.encode(String.valueOf(aobj[5]), "UTF-8")).append("&photos=").append(s1)
                        .append("&loginType=facebook&site=").append(AppUtils.getString(2131953119)).append("&lang=")
                        .append(ApplicationExt.getInstance().languageCode);
                ((MainActivity)TaskHandler.getInstance().context).getClass();
                // The location cache's geo data is appended after the language code, and no
                // separator is added here.
                return builder.append(((LocationCache)MainActivity.appState.locationCache).buildGeoData()).toString();
            }
            if(i == 140)
                return AppUtils.getString(2131953193);
            return null;
        }
        catch(Throwable throwable)
        {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The unchecked cast is erased, so the original Throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write throw.
        throw (T)thrown;
    }
}
