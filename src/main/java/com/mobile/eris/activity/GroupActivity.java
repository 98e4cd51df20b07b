/*
 * Drives the screen for editing one group's settings. onCreate takes the group from the "GROUP"
 * entry of TaskHandler's shared target map, and populateGroup binds it to the name field, four
 * checkboxes and the group image, using an empty UserProfile when none is given. saveField checks
 * an edited value, trims an overlong name and runs request 99 through the ImageLoader held in
 * MainActivity.appState. onPreExecute builds the query string for request 99 or 100, and
 * onPostExecute replaces group with the parsed reply to 99 or closes the screen after 100.
 * updateActionButtons refreshes the hint labels after each change and shows the save button only
 * once the group has an id.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import app.net2.ResultListener;
import com.mobile.eris.R;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.custom.TextWithLabel;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.UserProfile;
import app.storage.ImageLoader;
import app.callback.FileChooser;
import app.streaming.mux.TaskHandler;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupActivity extends BaseActivity implements ResultListener {

    /**
     * Set in onCreate from TaskHandler's shared context.
     */
    public MainActivity mainActivity = null;
    /**
     * Created in populateGroup only when still null; it receives results for request code 3, the
     * same code given to the image view's click listener.
     */
    public FileChooser resultHandler = null;

    /**
     * Stays null until populateGroup runs. The reply to each request 99 replaces it, and
     * onPreExecute reads its id.
     */
    public UserProfile group = null;
    public static final int flag = 0;

    /**
     * Kept so that saveField can write a shortened name back into the field.
     */
    public TextWithLabel nameInput;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Only the image chooser's request code 3 is forwarded; other results go only to the
            // base class.
            if (requestCode == 3) {
                resultHandler.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_group);

            mainActivity = (MainActivity) TaskHandler.getInstance().context;

            Toolbar toolbar = findViewById(R.id.application_tool_bar);

            toolbar.setTitle(AppUtils.getString(R.string.menu_item_manage_group));
            setSupportActionBar((androidx.appcompat.widget.Toolbar) toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            HashMap payload = (HashMap) TaskHandler.getInstance().target;
            // This local shadows the field; populateGroup is what assigns the field.
            UserProfile group = (UserProfile) payload.get("GROUP");

            populateGroup(group);
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Home closes the screen, and the item is still passed on to the base class.
            if (item.getItemId() == android.R.id.home) {
                super.finish();
            }

            return super.onOptionsItemSelected(item);
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }

        // Reached only after an exception, and it marks the item as handled.
        return true;
    }

    /**
     * Returns false when validation fails or when the name had to be shortened, and true
     * otherwise, even if sending then fails. The key is the text after the last underscore, e.g.
     * "text_name" gives "name"; a title without an underscore is used whole.
     */
    public static boolean saveField(GroupActivity activity, String title, String value) {
        boolean ok = true;

        if (!activity.validateField(title)) {
            return false;
        }

        String key;
        try {
            key = title.substring(title.lastIndexOf("_") + 1);

            // A name longer than 50 characters is cut to its first 50, e.g. 62 characters become
            // 50; that text is shown in the field and still saved, but the method returns false.
            if ("name".equals(key) && value != null && value.length() > 50) {
                ok = false;
                value = value.substring(0, 50);
                activity.nameInput.getTextView().setText(value);
                activity.showToast(AppUtils.getString(R.string.group_name_limit_exceeded));
            }
        } catch (Throwable e) {
            // An error while reading the key returns true without sending anything.
            ok = true;
            CrashReporter.instance.logError(e, true);
            return ok;
        }

        try {
            // Request 99 goes through the ImageLoader held in MainActivity.appState, with this
            // activity, the key and the value as arguments.
            activity.mainActivity.getClass();
            ((ImageLoader) MainActivity.appState.activityRef).execute(activity, 99, true, key, value);
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }

        return ok;
    }

    @Override
    public final String onPreExecute(MainActivity context, int requestCode, Object... params) {
        if (requestCode == 99) {
            StringBuilder builder = new StringBuilder();
            // This yields "...?groupId=<id>&name=<params[0]>&value=<params[1]>", both parts
            // Uri-encoded, e.g. "My Group" becomes "My%20Group". String.valueOf turns a null into
            // the text "null", and so does a missing group id when appended.
            com.huawei.hms.activity.StringFormatter.appendFormatted(R.string.params_update_group, new Object[0], builder, "?groupId=");
            return builder.append(group.getId()).append("&name=").append(Uri.encode(String.valueOf(params[0]))).append("&value=").append(Uri.encode(String.valueOf(params[1]))).toString();
        } else if (requestCode == 100) {
            // Request 100 is built only for a group that has an id; otherwise null is returned.
            if (group != null && group.getId() != null) {
                StringBuilder builder = new StringBuilder();
                com.huawei.hms.activity.StringFormatter.appendFormatted(R.string.params_activate_group, new Object[0], builder, "?groupId=");
                return builder.append(group.getId()).toString();
            }
        }

        return null;
    }

    @Override
    public final void onPostExecute(MainActivity arg1, int requestCode, ItemPayload result) throws JSONException {
        // Results that are null or not enabled are ignored for both request codes.
        if (result != null && result.isEnabled()) {
            if (requestCode == 99) {
                Object res = result.getExtras().get("data");

                // Only a JSONObject under "data" replaces the group; any other reply leaves it
                // unchanged.
                if (res instanceof JSONObject) {
                    UserProfile previous = group;
                    group = app.json.AppUtils.parseGroup((JSONObject) res);
                    updateActionButtons();

                    // When the group had no id before this reply, the reply counts as the group's
                    // creation, so the creation hint is shown once.
                    if (previous == null || previous.getId() == null) {
                        showToast(AppUtils.getString(R.string.group_create_info));
                    }
                }
            } else if (requestCode == 100) {
                super.finish();
            }
        }
    }

    /**
     * Fails only when the key is not "name" and the name field is empty, so the other settings
     * need a name first, while the name itself may be saved empty.
     */
    public final boolean validateField(String key) {
        String value = ((TextWithLabel) findViewById(R.id.text_name)).getTextView().getText() == null ? null : ((TextWithLabel) findViewById(R.id.text_name)).getTextView().getText().toString();

        key = key.substring(key.lastIndexOf("_") + 1);

        if (!"name".equals(key) && AppUtils.isEmpty(value)) {
            showToast(R.string.enter_group_name_info);

            return false;
        }

        return true;
    }

    public final void populateGroup(UserProfile group) {
        // An empty profile stands in for a missing group, so the getters below have an object to
        // read from.
        if (group == null) {
            this.group = new UserProfile();
        } else {
            this.group = group;
        }

        updateActionButtons();

        if (resultHandler == null) {
            resultHandler = new FileChooser(new GroupActionHandler(this));
        }

        // The name field and the four checkboxes get separate handler instances; all four
        // checkboxes share the footer handler.
        GroupActionHandler body = new GroupActionHandler(this);
        GroupActionHandler footer = new GroupActionHandler(this);

        String description = this.group.getDescription();

        // The field shows the description and falls back to the name when the description is
        // empty.
        if (AppUtils.isEmpty(description)) {
            description = this.group.getName();
        }

        nameInput = (TextWithLabel) findViewById(R.id.text_name);
        nameInput.setValues(AppUtils.getString(R.string.label_group_name), description)
                .registerOnclickListener("text_name", body);

        LabelWithCheckBox visibleInLiveStream = (LabelWithCheckBox) findViewById(R.id.checkbox_broadcast_group_visibleonlivestream);
        // Each tag's text after its last underscore, e.g. "visibleonlivestream", is the key that
        // saveField and validateField take from such a tag. The checkboxes read getVisible,
        // getEnabled, getPinned and getLocked in this order.
        visibleInLiveStream.bindLabel("checkbox_broadcast_group_visibleonlivestream", AppUtils.getString(R.string.label_visible_live_stream), this.group.getVisible(), true);
        visibleInLiveStream.setResultListener(footer);

        LabelWithCheckBox membersVisible = (LabelWithCheckBox) findViewById(R.id.checkbox_broadcast_group_membersvisible);
        membersVisible.bindLabel("checkbox_broadcast_group_membersvisible", AppUtils.getString(R.string.label_allow_traders_to_view_others), this.group.getEnabled(), true);
        membersVisible.setResultListener(footer);

        LabelWithCheckBox memberCanBroadcast = (LabelWithCheckBox) findViewById(R.id.checkbox_broadcast_group_memberscanbroadcast);
        memberCanBroadcast.bindLabel("checkbox_broadcast_group_memberscanbroadcast", AppUtils.getString(R.string.label_allow_traders_to_broadcast), this.group.getPinned(), true);
        memberCanBroadcast.setResultListener(footer);

        LabelWithCheckBox publicLiveStream = (LabelWithCheckBox) findViewById(R.id.checkbox_broadcast_group_publiclivestream);
        publicLiveStream.bindLabel("checkbox_broadcast_group_publiclivestream", AppUtils.getString(R.string.label_public_livestreaming), this.group.getLocked(), true);
        publicLiveStream.setResultListener(footer);

        View videoChooser = findViewById(R.id.profile_image_separator);
        // Request code 3 here is the code that onActivityResult forwards to resultHandler.
        videoChooser.setOnClickListener(new ActivityClickListener(this, 3));

        loadGroupImage();
    }

    public final void loadGroupImage() {
        try {
            // getLastSeen is tried first as the image file id and getParentId second; the image
            // view is made visible only when one of them is set.
            Long fileId = group.getLastSeen();

            if (fileId == null) {
                fileId = group.getParentId();
            }

            if (fileId != null) {
                // For example, a file id of 42 gives the session-token prefix followed by
                // "/image?fileId=42&smallImage=true".
                String url = UiUtils.getSessionToken() + "/image?fileId=" + fileId + "&smallImage=true";
                ImageView videoChooser = (ImageView) findViewById(R.id.chatter_img);
                mainActivity.getClass();
                ((ImageLoader) MainActivity.appState.activityRef).loadImage(url, videoChooser);
                videoChooser.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final void updateActionButtons() {
        AppCompatButton saveButton = (AppCompatButton) findViewById(R.id.save_group_data_button);
        TextView nameLabel = (TextView) findViewById(R.id.label_group_name);
        TextView photoLabel = (TextView) findViewById(R.id.label_group_photo);

        // Colours and texts are reset to their defaults first, because this runs again after every
        // save and has to clear an earlier green "done" state.
        nameLabel.setTextColor(getResources().getColor(R.color.
                grey_dark));
        photoLabel.setTextColor(getResources().getColor(R.color.
                grey_dark));
        nameLabel.setText(AppUtils.getString(R.string.enter_group_name_info));
        photoLabel.setText(AppUtils.getString(R.string.update_group_photo_info));

        // With an id, a non-empty description shows the update text and otherwise a non-empty name
        // shows green "done"; the photo label follows the same rule with getLastSeen and
        // getParentId. Without an id, the save button is hidden.
        if (group != null && group.getId() != null) {
            if (!AppUtils.isEmpty(group.getDescription())) {
                nameLabel.setText(AppUtils.getString(R.string.update_group));
            } else if (!AppUtils.isEmpty(group.getName())) {
                nameLabel.setTextColor(getResources().getColor(R.color.accent_green));
                nameLabel.setText(AppUtils.getString(R.string.group_name_done));
            }

            if (group.getLastSeen() != null) {
                photoLabel.setText(AppUtils.getString(R.string.update_group));
            } else if (group.getParentId() != null) {
                photoLabel.setTextColor(getResources().getColor(R.color.accent_green));
                photoLabel.setText(AppUtils.getString(R.string.group_name_done));
            }

            saveButton.setVisibility(View.VISIBLE);
            saveButton.setOnClickListener(new ConfirmDialogClickListener(this));
        } else {
            saveButton.setVisibility(View.GONE);
        }
    }
}
