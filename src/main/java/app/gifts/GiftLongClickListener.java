/*
 * Shows a two-button confirmation dialog when a gift tile is long-pressed, styled with a fixed
 * theme and filled with string resources. The positive button passes this listener, with its
 * adapter and giftKey, to DialogActionListener under action code 3.
 */
package app.gifts;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.deviceinfo.AppUtils;
import app.dialog.DialogActionListener;
import app.dialog.DialogDismissListener;

public final class GiftLongClickListener implements View.OnLongClickListener
{
    public final String giftKey;
    public final GiftPagerAdapter adapter;
    
    public GiftLongClickListener(GiftPagerAdapter adapter, String giftKey)
    {
        this.adapter = adapter;
        this.giftKey = giftKey;
    }

    @Override
    public boolean onLongClick(View v)
    {
        AlertDialog.Builder builder = new AlertDialog
        .Builder(adapter.hostActivity, 2132017570);
        builder.setPositiveButton(
            AppUtils.getString(2131952484), new DialogActionListener(this, 3)
        )
        .setNegativeButton(
            AppUtils.getString(2131952468), new DialogDismissListener(3)
        );
        
        builder.setMessage(AppUtils.getString(2131951726, 1));
        // Skipped while the host activity is finishing, but the long press is still consumed.
        if(!adapter.hostActivity.isFinishing()) builder.create().show();
        // Returning true consumes the long press, so the tile's click listener does not also
        // fire.
        return true;
    }
}
