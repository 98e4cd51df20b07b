package com.mobile.eris.model;

import android.view.View;

import java.io.Serializable;

/**
 * A sticker shown on a member's row of the broadcast's list (StreamListAdapter): the row takes its
 * view, moving it out of any row that showed it before.
 */
public class Sticker extends BaseModel implements Serializable {

    transient View view;

    public final View getView() { return view; }
    public final void setView(View view) { this.view = view; }
}
