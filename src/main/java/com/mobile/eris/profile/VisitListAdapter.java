/*
 * Binds profile-visit rows: each row shows the visitor's grade icon, formatted name, either a
 * fixed rejected text or "city, region", the visit time and a circular avatar. The looked-up child
 * views live in a VisitViewHolder tagged on the row, and each position is first offered to
 * updateAdView before any visit is read. addItems merges new items through mergeItems with its
 * third flag set.
 */
package com.mobile.eris.profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback.ImageLoader;
import app.ui4.AdAwareAdapter;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.ViewHelper;

import com.mobile.eris.model.Order;
import com.mobile.eris.model.ProfileVisit;

public final class VisitListAdapter extends AdAwareAdapter {
    @Override
    public final void addItems(Object[] items, boolean append) {
        // Both arguments pass straight to mergeItems, and true is always passed as the third flag.
        this.mergeItems(items, append, true);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        try {
            VisitViewHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(2131558814, (ViewGroup) null);
                holder = new VisitViewHolder();
                holder.nameView = (TextView) convertView.findViewById(2131364258);
                ViewHelper.applyTextOptions(((TextView) holder.nameView));
                holder.timeView = (TextView) convertView.findViewById(2131364257);
                holder.genderIcon = (ImageView) convertView.findViewById(2131364259);
                holder.distanceView = (TextView) convertView.findViewById(2131364255);
                holder.avatar = (ImageView) convertView.findViewById(2131364256);
                convertView.setTag(holder);
            } else {
                holder = (VisitViewHolder) convertView.getTag();
            }

            // A position that updateAdView fills is returned at once, so the item there is never
            // cast to ProfileVisit.
            if (this.updateAdView(2131364252, convertView, position)) {
                return convertView;
            } else {
                // The holder keeps the bound visit; a visit with a null visitor or a null grade
                // throws, and the catch below logs it.
                holder.visit = (ProfileVisit) this.getItem(position);
                boolean isRedStatus = holder.visit.getVisitor().getGrade().equals(1);
                if (isRedStatus) {
                    holder.genderIcon.setImageResource(2131231404);
                } else {
                    holder.genderIcon.setImageResource(2131231401);
                }

                TextView textView = holder.nameView;
                String formattedName = AppUtils.formatName(holder.visit.getVisitor().getName(), holder.visit.getVisitor().getAge(), holder.visit.getVisitor().isAccessible());
                textView.setText(formattedName);
                // A rejected visitor shows a fixed text in place of the location; otherwise city A
                // and region B give "A, B".
                if (holder.visit.getVisitor().isRejected()) {
                    textView = holder.timeView;
                    String text = AppUtils.getText(2131952967);
                    textView.setText(text);
                } else {
                    textView = holder.timeView;
                    StringBuilder location = new StringBuilder();
                    location.append(holder.visit.getVisitor().getCity());
                    location.append(", ");
                    location.append(holder.visit.getVisitor().getRegion());
                    textView.setText(location.toString());
                }

                TextView visitTimeView = holder.distanceView;
                String visitTime = DateUtils.formatShortDate(holder.visit.getVisitTime());
                visitTimeView.setText(visitTime);
                // The background is reset to transparent, color 0, on every bind.
                convertView.setBackgroundColor(0);
                // The avatar loader is taken from the activity state, not from the ImageLoader
                // singleton.
                ImageLoader imageLoader = (ImageLoader) activity.appState.activityRef;
                ProfileVisit visit = holder.visit;
                Order visitor = visit.getVisitor();
                imageLoader.loadImage(visitor, "smallImage=true&circle=true", holder.avatar, "circle");
                return convertView;
            }
        } catch (Throwable error) {
            CrashReporter.instance.logError(error, true);
            return convertView;
        }
    }

    public VisitListAdapter(Object[] items) {
        super((Object[]) items);
    }
}
