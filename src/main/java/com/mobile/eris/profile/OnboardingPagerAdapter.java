/*
 * Supplies the pages of a ViewPager. The page count comes from the length of pages, but each
 * page's view is built from its position alone. Position 0 inflates its own layout. Every other
 * position inflates a shared card layout and fills its title, description and icon for positions 1
 * to 4. The view returned by instantiateItem also serves as the page key, which is why
 * isViewFromObject compares by identity and destroyItem casts the key back to a View to remove it.
 */
package com.mobile.eris.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;

public final class OnboardingPagerAdapter extends PagerAdapter {

   public LayoutInflater inflater;
   public Object[] pages;

   @Override
   public final void destroyItem(ViewGroup container, int position, Object object) {
      if (container != null) {
        container.removeView((View)object);
      }

   }

   @Override
   public final int getCount() {
      // A null pages array counts as zero pages; otherwise the count is its length, so a
      // five-element array gives five pages.
      Object[] pagesVar = this.pages;
      int count = 0;
      if (pagesVar != null) {
         if (pagesVar.length == 0) {
            count = 0;
         } else {
            count = pagesVar.length;
         }
      }

      return count;
   }

@Override
   public final Object instantiateItem(ViewGroup container, int position) {
      View view = null;
      View item = null;

      LayoutInflater inflaterVar = this.inflater;
      // Any failure, including a null inflater, is logged and yields null instead of a page view.
      try {
         if (position == 0) {
            item = inflaterVar.inflate(2131558880, container, false);
         } else {
            view = inflaterVar.inflate(2131558879, container, false);
            ImageView icon = (ImageView)view.findViewById(2131365053);
            TextView title = (TextView)view.findViewById(2131365051);
            TextView description = (TextView)view.findViewById(2131365052);
            // A position past 4 keeps whatever text and icon the card layout itself defines.
            if (position == 1) {
               title.setText(2131951716);
               description.setText(2131951717);
               icon.setImageResource(2131231514);
            } else if (position == 2) {
               title.setText(2131951718);
               description.setText(2131951719);
               icon.setImageResource(2131231140);
            } else if (position == 3) {
               title.setText(2131951712);
               description.setText(2131951713);
               icon.setImageResource(2131231114);
            } else if (position == 4) {
               title.setText(2131951700);
               description.setText(2131951701);
               icon.setImageResource(2131231388);
            }
            item = view;
         }

         ViewHelper.addViewQuietly(container, item);
         return item;
      } catch (Throwable error) {
         CrashReporter.instance.logError(error, true);
         return null;
      }
   }

   @Override
   public final boolean isViewFromObject(View view, Object object) {
      boolean result;
 if (object == view) {
        result = true;
     } else {
        result = false;
     }

      return result;
   }
}
