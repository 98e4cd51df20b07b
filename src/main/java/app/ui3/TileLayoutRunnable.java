/*
 * Lays out one square TextView per round entry inside letterBox, sized from the space between
 * letterBox and the info bar. Each tile takes its background from whether its entry counts as a
 * letter, its text from the matching extras value, its index as its tag, and a kind 0
 * TileClickListener that links taps back to the owner's purchase and dialog logic. round.extras
 * needs at least as many items as round.entries, or the loop throws and the error is logged.
 */
package app.ui3;

import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.mobile.eris.R;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.TextTokenizer;
import app.deviceinfo.ViewHelper;

/**
 * Rebuilds the letter tiles from round.entries and round.extras. The old children are removed
 * first so repeated runs do not stack tiles.
 */
public final class TileLayoutRunnable implements Runnable {
    public final WordGameManager owner;

    public TileLayoutRunnable(WordGameManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        WordGameBase base = this.owner;
        try {
            base.letterBox.removeAllViews();
            int spacing = AppUtils.dpToPx(base.activity, 3);
            View infoBar = base.rootLayout.findViewById(R.id.info_parent);
            Point boxPoint = AppUtils.locateView(base.letterBox);
            Point barPoint = AppUtils.locateView(infoBar);
            // The difference between the y positions of letterBox and the info bar is taken as the
            // height free for tiles.
            int availableHeight = boxPoint.y - barPoint.y;
            // Example: an info bar 1080 px wide and 600 px of height give 270 * 600 = 162000
            // square px.
            int availableArea = (infoBar.getWidth() / 4) * availableHeight;
            // Tiles are at least 21dp, larger when the free area per letter allows it
            int minimumSize = AppUtils.dpToPx(base.activity, 21);
            int letterCount = base.round.entries.size();
            // Integer division comes before the square root and rounding: 162000 over 8 letters is
            // 20250, whose root is about 142.3, giving 142 px tiles. An empty entry list divides
            // by zero, which is logged and leaves letterBox empty because its children were
            // already removed.
            int computedSize = (int) Math.round(Math.sqrt(availableArea / letterCount));
            if (minimumSize < computedSize) {
                minimumSize = computedSize;
            }

            android.graphics.drawable.Drawable blankDrawable = base.activity.getDrawable(R.drawable.gradient_cell_blank);
            Drawable letterDrawable = base.activity.getDrawable(R.drawable.gradient_cell);

            for (int index = 0; index < base.round.entries.size(); ++index) {
                String letter = (String) base.round.entries.get(index);
                String value = (String) base.round.extras.get(index);
                TextView tile = new TextView(base.activity);
                FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(minimumSize, minimumSize);
                tile.setLayoutParams(params);
                // An entry gets the letter background when the tokenizer pattern finds a match in
                // it or it is longer than one character; every other entry gets the blank cell.
                boolean visible = TextTokenizer.pattern.matcher(letter).find() || letter.length() > 1;
                android.graphics.drawable.Drawable backgroundDrawable = visible ? letterDrawable : blankDrawable;
                tile.setBackground(backgroundDrawable);
                // A negative top padding of 2dp lifts the text slightly inside the tile.
                tile.setPadding(0, -AppUtils.dpToPx(base.activity, 2), 0, 0);
                // Text size is 80% of the tile side in pixels, so it scales with the computed
                // size.
                tile.setTextSize(TypedValue.COMPLEX_UNIT_PX, minimumSize * 0.8f);
                tile.setTypeface(null, Typeface.BOLD);
                tile.setGravity(android.view.Gravity.CENTER);
                tile.setTag(String.valueOf(index));
                tile.setTextColor(base.activity.getResources().getColor(R.color.colorBlack));
                tile.setShadowLayer(1.0f, 0.0f, 0.0f, base.activity.getResources().getColor(R.color.colorShadow));

                // A single-space entry keeps its slot but is invisible; an extras value of "*"
                // shows as a blank, and any other value is shown in upper case.
                if (letter.equals(" ")) {
                    tile.setVisibility(View.INVISIBLE);
                } else if (!value.equals(String.valueOf('*'))) {
                    tile.setText(value.toUpperCase());
                } else {
                    tile.setText(" ");
                }

                // Only visible tiles get margins, so hidden space tiles take up less room.
                if (tile.getVisibility() == View.VISIBLE) {
                    // params is the same object already set on the tile, so the margins take
                    // effect when the tile is added below.
                    params.setMargins(spacing, spacing, spacing, spacing);
                }

                // Passing this lets the listener reach the owner through TileLayoutRunnable.
                tile.setOnClickListener(new TileClickListener(this, index, 0));
                ViewHelper.addViewQuietly(base.letterBox, tile);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
