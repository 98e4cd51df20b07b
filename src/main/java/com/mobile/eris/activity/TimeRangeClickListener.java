/*
 * Handles taps on the duration choices of StoryDefinitionActivity. Each instance holds the
 * activity, a list, a label and a container view. On click it passes all of them to
 * StoryDefinitionActivity.selectDuration, along with a number fixed by its action code: action 0
 * gives 24, 1 gives 48, 2 gives 6, and any other value gives 12.
 */
package com.mobile.eris.activity;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public final class TimeRangeClickListener implements View.OnClickListener {
    /**
     * Chooses the number in onClick. Codes outside 0 to 2 fall into the default branch, so 3 and
     * -1 both pass 12.
     */
    public final int action;
    public final StoryDefinitionActivity activity;
    public final View container;
    public final ArrayList items;
    public final TextView label;

    /**
     * The int argument becomes action. The other four are stored as given and reused on every
     * click.
     */
    public TimeRangeClickListener(StoryDefinitionActivity storyDefinitionActivity, ArrayList arrayList, TextView textView, View view, int i) {
        this.action = i;
        this.activity = storyDefinitionActivity;
        this.items = arrayList;
        this.label = textView;
        this.container = view;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                View view2 = this.container;
                ArrayList arrayList = this.items;
                TextView textView = this.label;
                StoryDefinitionActivity.selectDuration(this.activity, arrayList, textView, view2, 24);
                return;
            case 1:
                View view3 = this.container;
                ArrayList arrayList2 = this.items;
                TextView textView2 = this.label;
                StoryDefinitionActivity.selectDuration(this.activity, arrayList2, textView2, view3, 48);
                return;
            case 2:
                View view4 = this.container;
                ArrayList arrayList3 = this.items;
                TextView textView3 = this.label;
                StoryDefinitionActivity.selectDuration(this.activity, arrayList3, textView3, view4, 6);
                return;
            default:
                View view5 = this.container;
                ArrayList arrayList4 = this.items;
                TextView textView4 = this.label;
                StoryDefinitionActivity.selectDuration(this.activity, arrayList4, textView4, view5, 12);
                return;
        }
    }
}
