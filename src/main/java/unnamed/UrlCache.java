/*
 * Thin wrapper that maps a source key to cached URL groups kept in UrlCacheTable.
 */
package unnamed;

import android.content.Context;

public class UrlCache {
   private UrlCacheTable store;

   public UrlCache(Context context) {
      store = new UrlCacheTable(context);
   }


   public UrlGroup load(String key) {
      UrlBean[] urls = store.getUrls(key);
      // Null when the table returns nothing, which happens when no unexpired rows exist for the
      // key.
      return urls == null ? null : new UrlGroup(key,urls);
   }


   public void save(UrlGroup group) {
      store.saveUrls(group.getSource(), group.getUrls());
   }


   public void remove(String source) {
      // A null source is ignored.
      if (source != null) {
         store.deleteUrls(source);
      }
   }

}
