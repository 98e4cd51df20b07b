/*
 * Plain mutable holder for three ImageView references and one LabelWithCheckBox, with no behavior.
 */
package app.ui;

import android.widget.ImageView;

import com.mobile.eris.custom.LabelWithCheckBox;

public final class ItemViewHolder {

    public ImageView thumbnail;
    public ImageView badge;
    public ImageView overlay;
    public LabelWithCheckBox selectBox;

}
