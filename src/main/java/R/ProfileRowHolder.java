/*
 * Holds the views of one profile row (container, two observed images, two titles, two labels and
 * seven icons), with no behavior.
 */
package R;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.eris.custom.ImageViewObserver;

public final class ProfileRowHolder {

	public ViewGroup rowContainer;
	public ImageViewObserver photo;
	public ImageViewObserver avatar;
	public TextView title;
	public TextView subtitle;
	public TextView label1;
	public TextView label2;
	public ImageView icon1;
	public ImageView icon2;
	public ImageView icon3;
	public ImageView icon4;
	public ImageView icon5;
	public ImageView icon6;
	public ImageView icon7;
}
