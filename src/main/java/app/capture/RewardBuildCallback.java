/*
 * Tells the inner AnswerCallback of success, then builds a hidden 100 dp square container for a
 * reward fly-in and adds it to the root layout. When gainValue is positive, the container gets a
 * row at its top center holding an icon, a bold "+gain" label and a padded button that shows the
 * gain in a dialog. A RewardFlyTask is then posted to the container's queue, so it runs after this
 * method returns. The task gets the screen size as its origin, the container size as its offset
 * and gainValue as its old value. onFailed does nothing.
 */
package app.capture;

import android.graphics.Point;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.deviceinfo.AppUtils;
import app.deviceinfo.ViewHelper;
import app.ui3.AnswerCallback;
import app.ui4.LoadCallback;

public final class RewardBuildCallback implements LoadCallback {
    public final LiveGiftAnimator host;
    public final AnswerCallback innerCallback;
    public final View anchor;
    public final TextView label;
    public final int totalValue;
    public final RelativeLayout rootLayout;
    public final Point targetPoint;
    public final int gainValue;

    public RewardBuildCallback(
            LiveGiftAnimator host,
            AnswerCallback innerCallback,
            View anchor,
            TextView label,
            int totalValue,
            RelativeLayout rootLayout,
            Point unused,
            Point targetPoint,
            int gainValue
    ) {
        this.host = host;
        this.innerCallback = innerCallback;
        this.anchor = anchor;
        this.label = label;
        this.totalValue = totalValue;
        this.rootLayout = rootLayout;
        this.targetPoint = targetPoint;
        this.gainValue = gainValue;
    }

    @Override
    public void onSuccesfull(Object... args) {
        // The inner callback runs first and outside any try, so an exception there stops the
        // container from being built.
        innerCallback.onSuccesfull(args);

        LiveGiftAnimator host = this.host;
        RelativeLayout rootLayout = this.rootLayout;

        RelativeLayout container = new RelativeLayout(host.activity);
        container.setTag(2131558634, "wordgame");

        int containerSize = AppUtils.dpToPx(host.activity, 100);

        RelativeLayout.LayoutParams containerParams =
                new RelativeLayout.LayoutParams(containerSize, containerSize);

        // This is the screen size, not a position: RewardFlyTask adds containerSize to its x, so
        // the container starts past the right edge.
        Point originPoint = AppUtils.getScreenSize(host.activity);

        container.setLayoutParams(containerParams);

        int gainValue = this.gainValue;
        // With a zero or negative gain the container stays empty but is still added and flown.
        if (gainValue > 0) {
            LinearLayout row = new LinearLayout(host.activity);
            row.setOrientation(LinearLayout.HORIZONTAL);

            RelativeLayout.LayoutParams rowParams =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                    );

            row.setLayoutParams(rowParams);
            row.setGravity(Gravity.CENTER);

            // -1 is RelativeLayout.TRUE, so the row is centered horizontally and pinned to the
            // container's top.
            rowParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            rowParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);

            ImageView icon = new ImageView(host.activity);
            int iconSize = AppUtils.dpToPx(host.activity, 20);

            LinearLayout.LayoutParams iconParams =
                    new LinearLayout.LayoutParams(iconSize, iconSize);

            icon.setLayoutParams(iconParams);
            ((LinearLayout.LayoutParams) icon.getLayoutParams()).gravity = Gravity.CENTER;

            TextView text = new TextView(host.activity);

            LinearLayout.LayoutParams textParams =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );

            text.setLayoutParams(textParams);
            icon.setImageDrawable(host.activity.getDrawable(2131231157));

            text.setText("+" + gainValue);
            text.setTypeface(null, Typeface.BOLD);
            text.setTextColor(host.activity.getResources().getColor(2131100324));
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

            textParams.gravity = Gravity.CENTER;
            textParams.bottomMargin = AppUtils.dpToPx(host.activity, 2);

            ImageView btn = new ImageView(host.activity);

            int btnSize = AppUtils.dpToPx(host.activity, 26);

            LinearLayout.LayoutParams btnParams =
                    new LinearLayout.LayoutParams(btnSize, btnSize);

            btn.setLayoutParams(btnParams);
            btn.setImageDrawable(host.activity.getDrawable(2131231266));

            btnParams.gravity = Gravity.CENTER;

            int pad5 = AppUtils.dpToPx(host.activity, 5);

            btn.setPadding(pad5, pad5, pad5, pad5);
            // The same 5 dp is both the button's inner padding and its gap from the label.
            btnParams.leftMargin = pad5;

            ViewHelper.addViewQuietly(row, icon);
            ViewHelper.addViewQuietly(row, text);
            ViewHelper.addViewQuietly(row, btn);

            // Mode 0 makes a click show the gain value in a dialog.
            btn.setOnClickListener(new ShowNumberClick(gainValue, 0));

            ViewHelper.addViewQuietly(container, row);
        }

        ViewHelper.addViewQuietly(rootLayout, container);
        // Stays hidden until RewardFlyTask moves it to its start position and makes it visible.
        container.setVisibility(View.INVISIBLE);

        // The label becomes the task's value view and gainValue becomes its oldValue, so the
        // counter later shows totalValue minus gainValue.
        container.post(new RewardFlyTask(
                host,
                container,
                originPoint,
                containerSize,
                targetPoint,
                anchor,
                label,
                totalValue,
                gainValue,
                rootLayout
        ));
    }

    @Override
    public void onFailed(Object... args) {
    }
}
