/*
 * Lists matched profiles and handles the actions on them. These are confirming and performing
 * removal, opening the match screenshot full screen, and converting a profile to the Order model.
 * Removal rebuilds the adapter's item array without the profile's group id, deletes the stored
 * match image and saves the synced match list without it. getView keeps row holders in each view's
 * tag and attaches four click listeners per row, each carrying the profile and a mode number.
 */
package R;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.SyncManager;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;
import app.media2.CameraRecorder;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui4.AdAwareAdapter;

import com.mobile.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.MatchesActivity;
import com.mobile.eris.activity.PhotoActivity;
import com.mobile.eris.custom.CustomNestedScrollView;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.ProfileInfo;
import com.mobile.eris.model.ProfileInfoList;
import com.mobile.eris.model.UserProfile3;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class MatchesAdapter extends AdAwareAdapter {
    /**
     * The static helpers read this activity directly, so it must be set before they are called.
     */
    public MatchesActivity activity3;

    public static void showRemoveDialog(MatchesAdapter owner, ProfileInfo person) {
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity3, 2132017570);

        builder.setTitle(AppUtils.getString(2131952483));
        builder.setMessage(AppUtils.getString(2131952798));
        // The positive button hands the profile to DialogClickListener2 with mode 3; the negative
        // button only gets a dismiss listener.
        builder.setPositiveButton(AppUtils.getString(2131952469), new DialogClickListener2(owner, person, 3))
                .setNegativeButton(AppUtils.getString(2131952465), new DialogDismissListener(12));
        // The builder is already set up, but no dialog is created or shown for a finishing
        // activity.
        if(owner.activity3.isFinishing()){
            return;
        }
        AlertDialog alert11 = builder.create();

        alert11.show();
    }

    public static void removeMatch(MatchesAdapter owner, ProfileInfo person) {
        try {
            // Builds a new array rather than editing items in place, then hands it to updateItems.
            Object[] oldItems = owner.items;
            ArrayList<Object> newItems = new ArrayList<Object>();
            for (Object list : oldItems) {
                // Keeps only ProfileInfo entries whose group id differs, so any item of another
                // type is dropped as well. equals compares the Long ids by value.
                if((list instanceof ProfileInfo) && !((ProfileInfo) list).getGroupId().equals(person.getGroupId())) {
                    newItems.add(list);
                }
            }
            // Copies the list into an Object[] of exact size. For example, 5 profiles with one
            // match removed give an array of 4.
            Object[] tmpItemsList = new Object[newItems.size()];
            for (int i = 0; i < newItems.size(); i++) {
                tmpItemsList[i] = newItems.get(i);
            }
            owner.updateItems(tmpItemsList);
            // Deletes the stored match image for this group id after the on-screen list is
            // updated.
            File file = NextMatchController.getNextMatchImageFile(person.getGroupId());
            CameraRecorder.deleteFile(file);
            ProfileInfoList infoList = SyncManager.getInstance().getMatches();
            // The stored list is saved only when it exists and is not empty. The iterator's remove
            // drops every entry with this group id, not just the first.
            if (infoList != null && infoList.getItems() != null && infoList.getItems().size() > 0) {
                Iterator<ProfileInfo> itInfo = infoList.getItems().iterator();
                while (itInfo.hasNext()) {
                    ProfileInfo temp = itInfo.next();
                    if(temp.getGroupId().equals(person.getGroupId())){
                        itInfo.remove();
                    }
                }

                SyncManager.getInstance().saveMatches(infoList);
            }
        } catch (Exception ex) {
            // Any failure, such as a null group id, is logged and skips the steps after it.
            CrashReporter.instance.logError(ex, true);
        }
    }

    public static void openPhotoFullscreen(MatchesAdapter owner, ProfileInfo person) {
        Intent intent = new Intent(owner.activity3, PhotoActivity.class);
        // The photo screen gets the group id as currentPhoto and the person model from the shared
        // TaskHandler map under "PERSON". The model is put there before the activity starts.
        intent.putExtra("actionType", "ACTION_SHOW_PHOTOS_FULLSCREEN");
        intent.putExtra("currentPhoto",person.getGroupId());
        intent.putExtra("nextmatchScreenshot","true");
        ((HashMap) TaskHandler.getInstance().target).put("PERSON", toPersonModel(person,true));
        owner.activity3.startActivity(intent);
    }

    /**
     * Copies ProfileInfo fields into an Order. Code becomes the parent id, nickname the
     * identifier, district the message, street the city, and a numeric city value becomes the age.
     */
    public static Order toPersonModel(ProfileInfo member,boolean isScreenshot) {
        Order member2 = new Order();
        member2.setUserId(member.getUserId());
        member2.setParentId(member.getCode());
        member2.setIdentifier(member.getNickname());
        member2.setName(member.getName());
        // Age is set only when the city value is numeric: "27" gives 27, while "abc" leaves age
        // unset.
        if (AppUtils.isNumeric(member.getCity())) {
            member2.setAge(Integer.parseInt(member.getCity()));
        }
        member2.setMessage(member.getDistrict());
        member2.setCity(member.getStreet());
        // With isScreenshot true, the Order carries one link whose user id is the group id, the
        // same id openPhotoFullscreen passes as currentPhoto.
        if (isScreenshot) {
            UserProfile3 photo = new UserProfile3(0);
            photo.setUserId(member.getGroupId());
            UserProfile3[] personalPhotosList=new UserProfile3[]{photo};
            member2.setLinks(personalPhotosList);
        }
        return member2;
    }

    public MatchesAdapter(Object[] items) {
        super(items);
    }

    @Override
    public final void addItems(Object[] items, boolean addBeforeFirst) {
        // New items are merged into the current ones rather than replacing them.
        mergeItems(items, addBeforeFirst, true);
    }

    /**
     * Provides a view for an AdapterView that displays information about a
     * matched profile.
     *
     * @param position    position of the list item in the list
     * @param convertView use to provide cell recycling, see {@link android.widget.ArrayAdapter}
     * @param parent      see {@link android.widget.ArrayAdapter}
     * @return the view with values filled in
     */
    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        MainActivity activity=this.activity;
        try {
            RowViews views;
            if (convertView == null) {
                // inflate a new view and set up the view holder
                convertView = inflater.inflate(2131558732, null);
                views = new RowViews();

                views.iconLeft = (ImageView) convertView.findViewById(R.id.iconLeft);
                views.iconMiddle = (ImageView) convertView.findViewById(R.id.iconMiddle);
                views.iconRight = (ImageView) convertView.findViewById(R.id.iconRight);
                views.titleText = (TextView) convertView.findViewById(R.id.titleText);
                ViewHelper.applyTextOptions(views.titleText);
                views.subtitleText = (TextView) convertView.findViewById(R.id.subtitleText);
                views.badgeLayout = (LinearLayout) convertView.findViewById(R.id.badgeLayout);

                CustomNestedScrollView scrollView =convertView.findViewById(R.id.horizontalScrollView4);
                views.countText = (TextView) convertView.findViewById(R.id.countText);
                views.statusIcon = (ImageView) convertView.findViewById(R.id.stateIcon);
                views.actionIcon = (ImageView) convertView.findViewById(R.id.actionIcon);
                views.menuLayout= (LinearLayout) convertView.findViewById(R.id.menuLayout);

                // The holder is stored in the tag, so recycled rows skip the findViewById lookups.
                convertView.setTag(views);
            } else {
                // view already defined, retrieve view holder
                views = (RowViews) convertView.getTag();
            }

            // get the current profile
            final ProfileInfo profile = (ProfileInfo) getItem(position);
            ImageView mainIcon = views.iconLeft;
            Long groupId = profile.getGroupId();
            try {
                File file = NextMatchController.getNextMatchImageFile(groupId);
                // When no file exists the image is cleared; otherwise a recycled row would keep
                // the previous profile's picture.
                if (file.exists()) {
                    ((ImageLoader) activity.appState.imageLoader).load(file.getAbsolutePath(), mainIcon, "loadAsBitmap");
                } else {
                    mainIcon.setImageBitmap(null);
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
            // An empty or non-numeric city passes no age, as in toPersonModel.
            views.titleText.setText(AppUtils.formatName(profile.getName(),AppUtils.isNumeric(profile.getCity())?Integer.parseInt(profile.getCity()):null,profile.isEnabled()));

            // Street and district are joined with a comma; toPersonModel maps these same fields to
            // city and message.
            views.subtitleText.setText(profile.getStreet() + ", " + profile.getDistrict());

            //load people icon
            String personUrl = UiUtils.getSessionToken() + "/image?fileId=" + profile.getCode() + "&personId=" + profile.getGroupId() + "&sex=" + profile.getNickname() + "&smallImage=true&circle=true";
            ((ImageLoader) activity.appState.imageLoader).load(personUrl, views.iconMiddle, "circle");


            AppUtils.bindIcon(views.iconRight, profile.getStreet(), false);

            // Badges are cleared on every bind because a recycled row may still hold views from an
            // earlier profile.
            views.badgeLayout.removeAllViews();
            views.countText.setText(DateUtils.timeAgo(profile.getTimestamp()));
            // Four new listeners are made per bind, so each refers to the current profile. They
            // differ only by mode: 0 action icon, 1 menu layout, 2 status icon, 3 left image.
            ItemClickListener listener = new ItemClickListener(this, profile, 0);
            views.actionIcon.setOnClickListener(listener);
            listener = new ItemClickListener(this, profile, 1);
            views.menuLayout.setOnClickListener(listener);
            listener = new ItemClickListener(this, profile, 2);
            views.statusIcon.setOnClickListener(listener);
            listener = new ItemClickListener(this, profile, 3);
            views.iconLeft.setOnClickListener(listener);

        } catch (Throwable e2) {
            // Throwable rather than Exception is caught, so errors during binding are also logged,
            // and the view is still returned even if it is only partly filled.
            CrashReporter.instance.logError(e2, true);
        }
        return convertView;
    }
}
