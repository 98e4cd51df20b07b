/*
 * Plain field holder with no methods. It holds view references for one row's image, text, button,
 * layout and checkbox children, plus the Order the row shows. Every field is public and mutable
 * and starts null until assigned elsewhere, and nothing here checks that a field was set before
 * use.
 */
package R;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.model.Order;

public final class ViewHolder {
    public ImageView avatarImage;
    public AppCompatButton actionButton;
    public TextView badgeText;
    public ImageView muteImage;
    public LinearLayout bottomLayout;
    public LinearLayout buttonLayout;
    public LinearLayout contentLayout;
    public TextView countText;
    public TextView dateText;
    public TextView descriptionText;
    public TextView detailText;
    public ImageView flagImage;
    public TextView footerText;
    public TextView extraText;
    public TextView subtitleText;
    public LinearLayout topLayout;
    public LinearLayout leftLayout;
    public LinearLayout middleLayout;
    public TextView nameText;
    public LinearLayout rightLayout;
    public ImageView statusImage;
    public TextView timeText;
    public TextView titleText;
    /**
     * The only data field. Every other field is a view reference.
     */
    public Order item;
    public LabelWithCheckBox optionOne;
    public LabelWithCheckBox optionTwo;
    public LabelWithCheckBox optionThree;
    public ImageView arrowImage;
    public ImageView iconImage;
    public ImageView lockImage;
}
