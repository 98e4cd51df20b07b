/*
 * Hands out pages from a map keyed by a running long index: each nextPage call reads the current
 * index, then advances it. With caching enabled and within two seconds of loadedAt, a missing or
 * empty page is replaced by the page stored under cachedKey.
 */
package app.game;

import app.bubble2.ItemSource;

import java.util.HashMap;
import java.util.List;

public final class PageSource {
   public ItemSource pager;
   public HashMap pages;
   public long pageIndex;
   public long cachedKey;
   public boolean cacheEnabled;
   public long lastFetchTime;
   public long loadedAt;

   // Shortly after loading, an empty page falls back to the cached one.
   public final List nextPage() {
      List page = (List)this.pages.get(this.pageIndex++);
      if(this.cacheEnabled) {
         if(System.currentTimeMillis() - this.loadedAt < 2000L) {
            if(page == null || page.isEmpty()) {
               page = (List)this.pages.get(this.cachedKey);
            }
         }
      }

      return page;
   }
}
