package com.mobile.eris.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Recycler row holder. thumbnail is not set by the constructor, so it stays null until assigned.
 */
public final class ImageHolder extends RecyclerView.ViewHolder {

    /** image component of the item. */
    public ImageView thumbnail;

    /**
     * Constructor
     * @param container being passed.
     */
    public ImageHolder(View container) {

        super(container);
    }
}
