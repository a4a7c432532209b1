/*
 * Stores UrlBean rows in a SQLite table keyed by a source string, using SqliteCacheHelper's
 * insert, query and delete. Saving writes one row per bean tagged with its source. getUrls queries
 * by source, and readBeans turns the rows into beans, dropping expired ones and returning null
 * when none remain. Any schema version change recreates the table.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvozo.chaos.SQLBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UrlCacheTable extends SqliteCacheHelper<UrlBean[]> {
   public UrlCacheTable(Context context) {
      super(context, "chaos.db", 2);
   }

   @Override
   protected UrlBean[] fromCursor(Cursor cursor) {
      return readBeans(cursor);
   }

   @Override
   protected SQLBuilder buildTable() {
      // Column names must match the keys written by toContentValues and read by readBeans, or
      // getColumnIndexOrThrow fails.
      return new SQLBuilder().table("UrlBean").column("id", SQLBuilder.PropertyType.INTEGER, true, false).column("source", SQLBuilder.PropertyType.TEXT, false, false).
              column("url", SQLBuilder.PropertyType.TEXT, false, false).column("ttl", SQLBuilder.PropertyType.INTEGER, false, false).column("updateTime", SQLBuilder.PropertyType.TEXT, false, false).
              column("host", SQLBuilder.PropertyType.TEXT, false, true).column("url_prefix", SQLBuilder.PropertyType.TEXT, false, true).column("bitrate", SQLBuilder.PropertyType.TEXT, false, true).build();
   }

   @Override
   public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
      PartyLog.log("url bean upgrade " + oldVersion + " " + newVersion);
      // Every version change takes this path, whatever the old and new numbers are.
      recreateTable(sqLiteDatabase);
   }

   protected UrlBean[] readBeans(Cursor cursor) {
      // An empty result yields null rather than an empty array, which UrlCache turns into a null
      // group.
      if (cursor.getCount() <= 0) {
         return null;
      }

      UrlBean urlBean;
      List<UrlBean> urlBeans = new ArrayList<>();
      // the cursor is already positioned on its first row by the caller
      do {
         String url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
         int ttl = cursor.getInt(cursor.getColumnIndexOrThrow("ttl"));
         String host = cursor.getString(cursor.getColumnIndexOrThrow("host"));
         String updateTime = cursor.getString(cursor.getColumnIndexOrThrow("updateTime"));
         String urlPre = cursor.getString(cursor.getColumnIndexOrThrow("url_prefix"));
         String bitrate = cursor.getString(cursor.getColumnIndexOrThrow("bitrate"));
         // Expired rows are only skipped here; they stay in the table.
         if (!isExpired(updateTime, ttl)) {
            // bitrate is null when no map was saved, and it is passed to the parser as stored.
            urlBean = new UrlBean(url, ttl, host, updateTime,urlPre,BitrateJsonParser.fromJsonString(bitrate));
            urlBeans.add(urlBean);
         }
      } while (cursor.moveToNext());

      // When every row has expired the result is also null, the same as when there are no rows.
      if (urlBeans.size() <= 0) {
         return null;
      }

      UrlBean[] urlBeansArr = new UrlBean[urlBeans.size()];
      for (int i = 0; i < urlBeans.size(); i++) {
         urlBeansArr[i] = urlBeans.get(i);
      }
      return urlBeansArr;
   }

   private ContentValues toContentValues(UrlBean bean, String url) {
      ContentValues contentValues = new ContentValues();
      contentValues.put("source",url);
      contentValues.put("url",bean.getUrl());
      contentValues.put("ttl",bean.getTtl());
      contentValues.put("updateTime",bean.getUpdateTime());
      contentValues.put("host",bean.getHost());
      contentValues.put("url_prefix",bean.getUrlPrefix());
      // A null or empty bitrate map leaves the column unset, so it reads back as null.
      if (bean.getBitrate() != null && bean.getBitrate().size() > 0) {
         contentValues.put("bitrate",new JSONObject(bean.getBitrate()).toString());
      }
      return contentValues;
   }


   public boolean isExpired(String updateTime, int ttl) {
      // Same rule as UrlBean.isExpired; example: updateTime "5000" with ttl 2 expires once now
      // passes 7000.
      return (Long.parseLong(updateTime) + ttl * 1000) < System.currentTimeMillis();
   }

   public UrlBean[] getUrls(String source) {
      return query("source", source);
   }

   public void saveUrls(String source,UrlBean[] beans) {
      // Rows are only appended, never replaced, so saving the same source twice keeps both sets
      // until deleteUrls is called.
      if (beans != null && beans.length > 0){
         for (int i=0;i<beans.length;i++){
            insert(toContentValues(beans[i],source));
         }
      }
   }

   public void deleteUrls(String url) {
      delete("source",url);
   }
}
