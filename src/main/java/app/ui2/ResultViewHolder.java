/*
 * Plain holder for the views of one result row, including a Lottie animation view; no behaviour.
 */
package app.ui2;

import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

public final class ResultViewHolder {
    public ImageView logo;
    public TextView name;
    public TextView statusText;
    public TextView score;
    public LottieAnimationView lottieView;

    public ImageView arrow;
}
