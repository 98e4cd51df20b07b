/*
 * Handles taps on two wallet info links and picks its behaviour from the kind given at
 * construction. Kind 0 builds and shows a help dialog with ten multiplier rows taken from the coin
 * settings. Any other kind opens PaymentMethodActivity with the plan's message as the "monEmail"
 * extra. Both paths read the owning WalletFragment's activity, and the second also reads its plan,
 * so these must be set before a click. Any exception in either path is logged to CrashReporter and
 * the screen is left as it was.
 */
package payment.ui;

import app.ui4.AppSession;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.PaymentMethodActivity;
import com.mobile.eris.model.SearchSettings;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Chooses the branch in onClick: 0 shows the help dialog, and every other value runs the
     * default branch.
     */
    public final int kind;
    public final WalletFragment owner;

    public ActionClickListener(WalletFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // Case 0 ends with break in both its try and its catch, so it never falls through into the
        // default launch.
        switch (kind) {
            case 0:
                BaseActivity activity = owner.activity;
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialog);
                    builder.setTitle(AppUtils.getString(R.string.txt_diamond_help));
                    // Both row multipliers come from these coin settings. They are unboxed inside
                    // the loop, so a null maxRadius or batchSize throws there and the dialog is
                    // never shown.
                    SearchSettings searchSettings = AppSession.instance.userProfile.getCoinSettings();
                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the column fills the dialog
                    // width and grows with its rows.
                    LinearLayout.LayoutParams linearLayoutParams = new LayoutParams(-1, -2);
                    LinearLayout layoutI = new LinearLayout(activity);
                    layoutI.setLayoutParams(linearLayoutParams);
                    layoutI.setOrientation(LinearLayout.VERTICAL);
                    Integer maxRadius = searchSettings.getMaxRadius();
                    Integer batchSize = searchSettings.getBatchSize();
                    int dp16 = AppUtils.dpToPx(activity, 16);
                    // The bottom padding is doubled, which leaves extra space below the last row.
                    layoutI.setPadding(dp16, dp16, dp16, dp16 * 2);
                    int i2 = 1;
                    // Builds rows for i2 = 1 to 10. With maxRadius 100 and batchSize 5, row 3
                    // shows 300 beside the money icon and 15 beside the flower icon, with the
                    // multiply icon between them.
                    while (i2 <= 10) {
                        LinearLayout layout = new LinearLayout(activity);
                        LinearLayout.LayoutParams params2 = new LayoutParams(-1, -2);
                        layout.setLayoutParams(params2);
                        layout.setOrientation(LinearLayout.HORIZONTAL);
                        // A weight sum of 3 splits the row evenly among its three children of
                        // weight 1: the left group, the multiply icon and the right group.
                        layout.setWeightSum(3f);
                        ImageView imageView = new ImageView(activity);
                        TextView textViewI1 = new TextView(activity);
                        ImageView imageView2 = new ImageView(activity);
                        ImageView imageView3 = new ImageView(activity);
                        TextView textViewI5 = new TextView(activity);
                        textViewI1.setTextColor(activity.getResources().getColor(R.color.prime));
                        textViewI5.setTextColor(activity.getResources().getColor(R.color.prime));
                        imageView.setImageDrawable(activity.getDrawable(R.drawable.ic_spinner_money));
                        textViewI1.setText(String.valueOf(maxRadius.intValue() * i2));
                        imageView2.setImageDrawable(activity.getDrawable(R.drawable.ic_multiply));
                        imageView3.setImageDrawable(activity.getDrawable(R.drawable.ic_spinner_flower));
                        textViewI5.setText(String.valueOf(batchSize.intValue() * i2));
                        int dimensionPixelSize = AppUtils.dpToPx(activity, 18);
                        // Both side icons are 18dp squares, while the separator icon is a larger
                        // 22dp square.
                        imageView.setLayoutParams(new LayoutParams(dimensionPixelSize, dimensionPixelSize));
                        imageView3.setLayoutParams(new LayoutParams(dimensionPixelSize, dimensionPixelSize));
                        int dp22 = AppUtils.dpToPx(activity, 22);
                        imageView2.setLayoutParams(new LayoutParams(dp22, dp22));
                        textViewI1.setLayoutParams(new LayoutParams(-2, -2));
                        textViewI5.setLayoutParams(new LayoutParams(-2, -2));
                        int dimensionPixelSize5 = AppUtils.dpToPx(activity, 2);
                        ((LayoutParams) textViewI1.getLayoutParams()).leftMargin = dimensionPixelSize5;
                        int i5 = AppUtils.dpToPx(activity, 16);
                        ((LayoutParams) imageView2.getLayoutParams()).leftMargin = i5;
                        ((LayoutParams) imageView2.getLayoutParams()).weight = 1f;
                        ((LayoutParams) imageView.getLayoutParams()).gravity = Gravity.CENTER;
                        ((LayoutParams) textViewI1.getLayoutParams()).gravity = Gravity.CENTER;
                        ((LayoutParams) imageView2.getLayoutParams()).gravity = Gravity.CENTER;
                        ((LayoutParams) imageView3.getLayoutParams()).gravity = Gravity.CENTER;
                        ((LayoutParams) textViewI5.getLayoutParams()).gravity = Gravity.CENTER;
                        // The two groups get width 0 with weight 1, so their width comes from
                        // their weight share rather than from their content.
                        LinearLayout layout2 = new LinearLayout(activity);
                        layout2.setOrientation(LinearLayout.HORIZONTAL);
                        ViewHelper.addViewQuietly(layout2, imageView);
                        ViewHelper.addViewQuietly(layout2, textViewI1);
                        layout2.setLayoutParams(new LayoutParams(0, -2));
                        ((LayoutParams) layout2.getLayoutParams()).weight = 1f;
                        LinearLayout layout3 = new LinearLayout(activity);
                        layout3.setOrientation(LinearLayout.HORIZONTAL);
                        ViewHelper.addViewQuietly(layout3, imageView3);
                        ViewHelper.addViewQuietly(layout3, textViewI5);
                        layout3.setLayoutParams(new LayoutParams(0, -2));
                        int i6 = AppUtils.dpToPx(activity, 16);
                        ((LayoutParams) layout3.getLayoutParams()).leftMargin = i6;
                        ((LayoutParams) layout3.getLayoutParams()).weight = 1f;
                        int i7 = AppUtils.dpToPx(activity, 10);
                        ((LayoutParams) layout.getLayoutParams()).topMargin = i7;
                        ViewHelper.addViewQuietly(layout, layout2);
                        ViewHelper.addViewQuietly(layout, imageView2);
                        ViewHelper.addViewQuietly(layout, layout3);
                        ViewHelper.addViewQuietly(layoutI, layout);
                        i2++;
                    }
                    // The dialog is only attached and shown after all ten rows have been built
                    // without an exception.
                    builder.setView(layoutI);
                    builder.create().show();
                    break;
                } catch (Exception e26) {
                    CrashReporter.instance.logError(e26, true);
                    break;
                }
            // Runs for every kind other than 0, including the kind 1 that WalletFragment attaches
            // to the FAQ info view.
            default:
                WalletFragment fragment = owner;
                activity = fragment.activity;
                try {
                    Intent intent = new Intent(activity, PaymentMethodActivity.class);
                    // plan must be non-null here; otherwise the call throws, the exception is
                    // logged and no activity starts.
                    intent.putExtra("monEmail", fragment.plan.getMessage());
                    activity.startActivity(intent);
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                }
        }
    }

}
