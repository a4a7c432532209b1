/*
 * Tracks download progress per URL in a SQLite table holding url, total filesize and bytes
 * written. Each public method takes the static LOCK, opens the database (creating the table if
 * needed), does one query or change, and closes it again in a finally block, so no connection
 * stays open between calls. Because LOCK is static, all instances share one lock. release closes
 * the database and drops the context, after which every open attempt fails and the methods do
 * nothing.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

public class FileDownloaderDb
{
    /**
     * Shared by every instance; the same thread re-enters it, as the public methods do when they
     * call openDatabase and closeDatabase.
     */
    public static final Object LOCK = new Object();
    private Context context = null;
    private SQLiteDatabase database;

    public FileDownloaderDb(Context context)
    {
        this.context = context;
    }

    /**
     * Returns false without a context or when opening or creating fails; the exception is only
     * printed, so callers just skip their work.
     */
    private boolean openDatabase()
    {
        boolean opened = false;

        synchronized (LOCK)
        {
            if (this.context != null)
            {
                try
                {
                    this.database = this.context.openOrCreateDatabase("filedownloader.db", Context.MODE_MULTI_PROCESS, null);
                    // id is the only key and url has no unique constraint, so one row per URL
                    // depends on saveRecord deleting before it inserts.
                    this.database.execSQL("CREATE TABLE IF NOT EXISTS filedownloader( id INTEGER PRIMARY KEY, url VARCHAR, filesize INTEGER, write INTEGER)");
                    opened = true;
                }
                catch (Exception e) // 错误
                {
                    e.printStackTrace();
                }
            }
        }

        return opened;
    }

    private void closeDatabase()
    {
        synchronized (LOCK)
        {
            if ((this.database != null) && (this.database.isOpen()))
            {
                try
                {
                    this.database.close();
                }
                catch (Exception e) // 错误
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取下载任务的记录，包含url、filesize（所要下载的文件字节长度）和write（已经下载了多少字节）<br>
     * 没有唯一的记录时返回null
     */
    public JSONObject getRecord(String url)
    {
        JSONObject record = null;
        synchronized (LOCK)
        {
            if (this.openDatabase())
            {
                Cursor cursor = null;
                try
                {
                    cursor = this.database.rawQuery(" Select * From filedownloader Where url=?",
                            new String[] { String.valueOf(url) });
                    if ((cursor != null))
                    {
                        // A record is built only when exactly one row matches; zero rows or
                        // several rows for the URL both give null.
                        if (cursor.getCount() == 1)
                        {
                            cursor.moveToFirst();

                            if (record == null)
                            {
                                record = new JSONObject(); // 这个就相当于bundle+json
                                                           // 里面有各式各样的值
                            }

                            // Columns are looked up by name, so column order in the table does not
                            // matter; filesize and write come back as longs.
                            record.put("url", cursor.getString(cursor.getColumnIndex("url")));
                            record.put("filesize", cursor.getLong(cursor.getColumnIndex("filesize")));
                            record.put("write", cursor.getLong(cursor.getColumnIndex("write")));
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if ((cursor != null) && (!cursor.isClosed()))
                    {
                        try
                        {
                            cursor.close();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // Pairs with the open above, so each call opens and closes its own connection.
                    this.closeDatabase();
                }
            }
        }

        return record;
    }

    /**
     * 用于创建下载任务记录
     * 
     * @param filesize 需要下载的文件的大小
     * @param write 已经下载了多少字节
     */
    public void saveRecord(String url, long filesize, long write)
    {
        synchronized (LOCK)
        {
            if (this.openDatabase())
            {
                try
                {
                    String whereCondition = "url=?";
                    String[] params = { String.valueOf(url) };
                    ContentValues cv = new ContentValues();
                    cv.put("url", url);
                    cv.put("filesize", filesize);
                    cv.put("write", write);

                    // Deleting any existing rows for the URL first keeps at most one row per URL,
                    // which getRecord needs in order to return a record.
                    this.database.delete("filedownloader", whereCondition, params);

                    this.database.insert("filedownloader", null, cv);
                }

                catch (Exception e) // 出错，务必释放空间
                {
                    e.printStackTrace();
                }
                finally
                {
                    this.closeDatabase();
                }
            }
        }
    }

    /**
     * 删除下载任务的记录
     */
    public void deleteRecord(String url)
    {
        synchronized (LOCK)
        {
            if (this.openDatabase())
            {
                try
                {
                    String whereCondition = "url=?";
                    String[] params = { String.valueOf(url) };

                    // Removes every row with this URL; a URL with no rows is not an error.
                    this.database.delete("filedownloader", whereCondition, params);
                }

                catch (Exception e) // 出错，务必释放空间
                {
                    e.printStackTrace();
                }
                finally
                {
                    this.closeDatabase();
                }
            }
        }
    }

    /**
     * 用于修改下载任务的记录（实则是修改 已经下载了多少字节）
     */
    public void updateRecord(String url, long filesize, long write)
    {
        synchronized (LOCK)
        {
            if (this.openDatabase())
            {
                try
                {
                    ContentValues cv = new ContentValues();
                    cv.put("url", url);
                    cv.put("filesize", filesize);
                    cv.put("write", write);

                    String whereCondition = "url=?"; // 格式为key=?and key>?
                                                     // and key<?等如此套路
                    String[] params = new String[] { String.valueOf(url) };
                    // update changes only existing rows: if no row matches the URL nothing is
                    // written, so the record must first exist through saveRecord.
                    this.database.update("filedownloader", cv, whereCondition, params);

                }
                catch (Exception e) // 出错，务必释放空间
                {
                    e.printStackTrace();
                }
                finally
                {
                    this.closeDatabase();
                }

            }
        }
    }

    /**
     * Afterwards openDatabase always returns false because the context is null, so the instance
     * cannot be reused.
     */
    public void release()
    {
        synchronized (LOCK)
        {
            this.closeDatabase();
            this.context = null;
        }

    }
}
