/*
 * Renders Post items as rows. Each row shows the owner's formatted name, a profile-status subtitle
 * when the owner has one, and the owner's picture. Pinned posts get their own background. Rows are
 * recycled through a holder kept in the view tag, and failures are logged instead of thrown.
 */
package app.ui2;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;
import app.storage.ImageLoader;
import app.ui4.AdAwareAdapter;
import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Post;

public final class MatchItemAdapter extends AdAwareAdapter {
  public final BaseActivity activity2;

  public MatchItemAdapter(final BaseActivity act, final Post[] modelItems) {
    super(modelItems);
    activity2 = act;
    final int drawableSize = AppUtils.dpToPx(act, 3);
    final int drawablePadding = AppUtils.dpToPx(act, 14);
    final int drawablePaddingTop = AppUtils.dpToPx(act, -13);
    final Drawable videoDrawable = activity2.getDrawable(R.drawable.ic_round_video);
    final Drawable galleryDrawable = activity2.getDrawable(R.drawable.ic_gallery3);
    videoDrawable.setBounds(0, drawablePaddingTop, drawablePadding, drawableSize);
    galleryDrawable.setBounds(0, drawablePaddingTop, drawablePadding, drawableSize);
    final ImageSpan videoIcon = new ImageSpan(videoDrawable);
    final ImageSpan galleryIcon = new ImageSpan(galleryDrawable);
  }

  /**
   * v is the row to recycle, or null to inflate a new one.
   */
  public final View buildView(View v, final int pos) {
    try {
      CardViewHolder h;
      if (v == null) {
        v = inflater.inflate(R.layout.row2_item, null);
        h = new CardViewHolder();
        h.titleView = (TextView) v.findViewById(R.id.title);
        ViewHelper.applyTextOptions(h.titleView);
        h.subtitleView = (TextView) v.findViewById(R.id.subtitle);
        h.iconView = (ImageView) v.findViewById(R.id.icon);
        // The holder rides in the tag so that a recycled row skips the view lookups.
        v.setTag(h);
      } else {
        h = (CardViewHolder) v.getTag();
      }
      // Items must be Post objects; any other type fails the cast and is logged.
      final Post model = (Post) getItem(pos);
      h.model = model;
      final CharSequence title = AppUtils.formatDisplayName(model.getOwner().getName(), model.getOwner().getNameStyle(), model.getOwner().getBadge());
      h.titleView.setText(title);
      if (h.model.getOwner().hasProfileStatus()) {
        h.subtitleView.setText(AppUtils.getString(R.string.profile_status));
        // Visibility is set both ways because a recycled row may carry the previous post's state.
        h.subtitleView.setVisibility(View.VISIBLE);
      } else {
        h.subtitleView.setVisibility(View.GONE);
      }
      final ImageLoader imgLoader = (ImageLoader) MainActivity.appState.loader;
      final String urlSuffix = "smallImage=true&circle=true";
      imgLoader.loadImage(model.getOwner(), urlSuffix, h.iconView, "circle");
      if (model.isPinned()) {
        v.setBackground(activity2.getDrawable(R.drawable.background_square));
        return v;
      }
      // Cleared for unpinned posts so that a recycled row loses a pinned background.
      v.setBackground(null);
      return v;
    } catch (final Throwable th) {
      CrashReporter.instance.logError(th, true);
      // The row is returned as far as it was filled; if the failure came before inflation, it is
      // null.
      return v;
    }
  }

  @Override
  public final View getView(int index, View view, ViewGroup parent) {
    try {
      return buildView(view, index);
    } catch (final Throwable th) {
      CrashReporter.instance.logError(th, true);
      return view;
    }
  }
}
