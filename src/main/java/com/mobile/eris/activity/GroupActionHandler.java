/*
 * Routes edits from GroupActivity's text inputs, checkboxes and photo picker into
 * GroupActivity.saveField, keyed by the field type string.
 */
package com.mobile.eris.activity;

import android.view.View;

import java.util.List;

import app.callback.IdCallback;
import com.mobile.eris.custom.CheckValidator;
import com.mobile.eris.custom.InputCallback;

public final class GroupActionHandler implements IdCallback, InputCallback, CheckValidator {
    public final GroupActivity activity;

    public GroupActionHandler(GroupActivity groupActivity) {
        this.activity = groupActivity;
    }

    @Override
    public boolean onInput(View view, String type, String value, List list) {
        // saveField's result is returned to the input widget unchanged. onValueChanged, by
        // contrast, always reports true whatever saveField returns.
        return GroupActivity.saveField(this.activity, type, value);
    }

    @Override
    public boolean onValueChanged(String type, boolean checked) {
        // The checked state is saved as the string "true" or "false".
        GroupActivity.saveField(this.activity, type, String.valueOf(checked));
        return true;
    }

    @Override
    public void onId(Long id) {
        GroupActivity groupActivity = this.activity;
        groupActivity.group.setPhotoId(id);
        groupActivity.loadGroupImage();
        // String.valueOf turns a null id into the string "null", which is saved as given.
        GroupActivity.saveField(groupActivity, "text_groupPhoto", String.valueOf(id));
    }
}
