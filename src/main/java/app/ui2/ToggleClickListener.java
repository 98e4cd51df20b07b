/*
 * Click listener that starts a relation sync for its fragment: action 0 passes joinLeague true,
 * and every other action passes false.
 */
package app.ui2;

import android.view.View;

public final class ToggleClickListener implements View.OnClickListener {
  public final int action;

  public final MatchListFragment fragment;

  public ToggleClickListener(final MatchListFragment f, final int i) {
    this.action = i;
    this.fragment = f;
  }

  @Override
  public final void onClick(View v) {
    switch (this.action) {
      case 0:
        MatchListFragment.sendSyncRequest(this.fragment, true);
        break;
      default:
        MatchListFragment.sendSyncRequest(this.fragment, false);
        break;
    }
  }
}
