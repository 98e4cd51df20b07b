package app.broadcast.seats;

import R.ListItemHolder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.mobile.eris.custom.CirclePulsator;

public final class ItemViewHolder {
    /**
     * ViewTouchListener passes this model's profile to the grid's user menu.
     */
    public ListItemHolder model;
    public int position;
    public View root;
    public ImageView primaryImage;
    public ImageView actionImage;
    public ImageView moreButton;
    public ViewGroup container;
    public ViewGroup leftContainer;
    public ViewGroup rightContainer;
    public TextView titleView;
    public TextView subtitleView;
    public ImageView secondaryImage;
    public PopupMenu menu;
    public View selectedOverlay;
    public CirclePulsator pulsator;
}
