/*
 * Manages the local SQLite file AnalyticsSdk.db, which stores sessions, events with their
 * parameters, launches, pages, wifi records, event types and monitor events, and reads finished
 * data back for upload. onCreate and onDowngrade build the full current schema through
 * createTables. onUpgrade walks migrate step by step inside a transaction and falls back to a full
 * rebuild if a step throws. loadDataEntity reads finished sessions first, then the events,
 * launches, pages and wifi rows tied to them, into one ReportPayload. Triggers delete a session's
 * child rows along with it, and an event's parameters along with the event row.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class AnalyticsDbHelper
  extends SQLiteOpenHelper
{
  /**
   * Binds the helper to AnalyticsSdk.db at schema version 13. When the file is first opened, the
   * framework compares this number with the file's stored version to pick onCreate, onUpgrade or
   * onDowngrade.
   */
  public AnalyticsDbHelper(Context paramContext)
  {
    super(paramContext, "AnalyticsSdk.db", null, 13);
  }

  /**
   * Rebuilds the whole schema at version 13, so every existing row is lost. Dropping t_session and
   * t_event first also drops the triggers attached to them, which lets the CREATE TRIGGER
   * statements below, which lack IF NOT EXISTS, succeed when this runs again on an existing file.
   */
  private void createTables(SQLiteDatabase paramSQLiteDatabase)
  {
    paramSQLiteDatabase.execSQL("DROP TABLE IF EXISTS t_wifi");
    paramSQLiteDatabase.execSQL("DROP TABLE IF EXISTS t_session");
    paramSQLiteDatabase.execSQL("DROP TABLE IF EXISTS t_event");
    paramSQLiteDatabase.execSQL("DROP TABLE IF EXISTS t_launch");
    paramSQLiteDatabase.execSQL("DROP TABLE IF EXISTS t_param");
    paramSQLiteDatabase.execSQL("DROP TABLE IF EXISTS t_page");
    paramSQLiteDatabase.execSQL("DROP TABLE IF EXISTS t_event_type");
    paramSQLiteDatabase.execSQL("DROP TABLE IF EXISTS t_monitor_event");
    // These definitions are the end state of the migrate chain: columns that the version 8 to 12
    // steps add one by one, such as event_type, ab_codes, error_code and source, appear here
    // inline.
    paramSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS t_session(_id INTEGER PRIMARY KEY AUTOINCREMENT,session_id TEXT NOT NULL,start_time INTEGER NOT NULL,end_time INTEGER DEFAULT NULL,state INTEGER DEFAULT 0,app_version TEXT,network TEXT,ab_codes TEXT)");
    paramSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS t_event(_id INTEGER PRIMARY KEY AUTOINCREMENT,session_id TEXT NOT NULL,event_id TEXT NOT NULL,start_time INTEGER NOT NULL,end_time INTEGER NOT NULL,duration DOUBLE DEFAULT 0,event_type TEXT NOT NULL DEFAULT '1')");
    paramSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS t_launch(_id INTEGER PRIMARY KEY AUTOINCREMENT,start_time INTEGER NOT NULL,end_time INTEGER NOT NULL,session_id TEXT NOT NULL, duration DOUBLE DEFAULT 0,source TEXT )");
    paramSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS t_param(_id INTEGER PRIMARY KEY AUTOINCREMENT,param_name TEXT NOT NULL,param_value TEXT NOT NULL,event_id TEXT NOT NULL,event_minor_id INTEGER NOT NULL)");
    paramSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS t_page(_id INTEGER PRIMARY KEY AUTOINCREMENT,session_id TEXT NOT NULL, page_id TEXT NOT NULL, start_time INTEGER NOT NULL,end_time INTEGER DEFAULT NULL)");
    paramSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS t_wifi(_id INTEGER PRIMARY KEY AUTOINCREMENT,session_id TEXT NOT NULL, name TEXT DEFAULT NULL, time INTEGER DEFAULT NULL)");
    paramSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS t_event_type(_id INTEGER PRIMARY KEY AUTOINCREMENT,event_id TEXT NOT NULL)");
    paramSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS t_monitor_event(_id INTEGER PRIMARY KEY AUTOINCREMENT,app_key TEXT NOT NULL,sdk_version TEXT NOT NULL,app_version TEXT NOT NULL,network TEXT NOT NULL,carrier TEXT NOT NULL,device_model TEXT NOT NULL,language TEXT NOT NULL,channel TEXT NOT NULL,imei TEXT NOT NULL,android_id TEXT NOT NULL,iccid TEXT NOT NULL,mac_addr TEXT NOT NULL,http_code INTEGER,resp_code TEXT,elapse_time DOUBLE,is_connect INTEGER,type INTEGER NOT NULL,event_id TEXT,time DOUBLE,params TEXT,error_code INTEGER NOT NULL DEFAULT '0')");
    // Each session trigger removes child rows whose session_id matches the deleted session,
    // clearing its events, launches, pages and wifi rows.
    paramSQLiteDatabase.execSQL("CREATE TRIGGER trigger_auto_delete_event AFTER DELETE ON t_session BEGIN DELETE FROM t_event WHERE session_id = OLD.session_id; END");
    paramSQLiteDatabase.execSQL("CREATE TRIGGER trigger_auto_delete_launch AFTER DELETE ON t_session BEGIN DELETE FROM t_launch WHERE session_id = OLD.session_id; END");
    paramSQLiteDatabase.execSQL("CREATE TRIGGER trigger_auto_delete_page AFTER DELETE ON t_session BEGIN DELETE FROM t_page WHERE session_id =  OLD.session_id; END");
    paramSQLiteDatabase.execSQL("CREATE TRIGGER trigger_auto_delete_wifi AFTER DELETE ON t_session BEGIN DELETE FROM t_wifi WHERE session_id =  OLD.session_id; END");
    // Parameters are keyed by both the event name and the event row's _id, which is stored in
    // event_minor_id, so deleting one event row removes only its own parameters even when other
    // rows share the same event_id.
    paramSQLiteDatabase.execSQL("CREATE TRIGGER trigger_auto_delete_param AFTER DELETE ON t_event BEGIN DELETE FROM t_param WHERE event_id = OLD.event_id AND event_minor_id = OLD._id; END");
  }

  /**
   * Any exception from the rebuild is printed and swallowed, so onCreate, onDowngrade and the
   * onUpgrade fallback carry on even if only part of the schema was created.
   */
  private void createTablesSafely(SQLiteDatabase paramSQLiteDatabase)
  {
    try
    {
      createTables(paramSQLiteDatabase);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  /**
   * Swallows exceptions from endTransaction so the finally block in onUpgrade cannot replace the
   * migration's outcome with a new exception.
   */
  private static void endTransactionSafely(SQLiteDatabase paramSQLiteDatabase)
  {
    try
    {
      paramSQLiteDatabase.endTransaction();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  // Each step upgrades one schema version and then continues with the next one.
  private void migrate(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2)
  {
    // Nothing happens once the source version reaches the target, which ends the recursion; for
    // example 10 to 13 runs the steps for 10, 11 and 12 and then stops at migrate(13, 13).
    if (paramInt1 < paramInt2)
    {
      switch (paramInt1)
      {
      // Files older than version 8 are not migrated column by column: the full drop and recreate
      // already yields the current schema and discards their data, so these cases stop without
      // recursing.
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
        createTablesSafely(paramSQLiteDatabase);
        break;
      case 8:
        SessionMigration.addSessionVersionColumns(paramSQLiteDatabase);
        EventTypeColumnMigration.addEventTypeColumn(paramSQLiteDatabase);
        EventTypeTableSchema.createEventTypeTable(paramSQLiteDatabase);
        migrate(paramSQLiteDatabase, 9, paramInt2);
        break;
      case 9:
        MonitorEventMigration.createMonitorEventTable(paramSQLiteDatabase);
        migrate(paramSQLiteDatabase, 10, paramInt2);
        break;
      case 10:
        MonitorEventMigration.addMonitorErrorCodeColumn(paramSQLiteDatabase);
        migrate(paramSQLiteDatabase, 11, paramInt2);
        break;
      case 11:
        WifiTableSchema.createWifiTable(paramSQLiteDatabase);
        SessionMigration.addSessionAbCodesAndWifiTrigger(paramSQLiteDatabase);
        migrate(paramSQLiteDatabase, 12, paramInt2);
        break;
      case 12:
        LaunchSourceMigration.addLaunchSourceColumn(paramSQLiteDatabase);
        migrate(paramSQLiteDatabase, 13, paramInt2);
        break;
      // A source version of 13 or above, or 0 and below, has no step and leaves the file
      // unchanged.
      default:
        break;
      }
    }
  }

  /**
   * A session counts as finished when session_id, start_time and end_time are set and end_time is
   * not before start_time. Open sessions and every child row that joins only to them are left out.
   * Nothing is deleted here, so the rows stay in the file after loading.
   */
  public ReportPayload loadDataEntity(OldDataUploader paramOldDataUploader)
  {
    SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
    ReportPayload localReportPayload = new ReportPayload(paramOldDataUploader);
    Cursor localCursor1 = localSQLiteDatabase.rawQuery("SELECT * FROM t_session WHERE session_id IS NOT NULL AND start_time IS NOT NULL AND end_time IS NOT NULL AND end_time >= start_time", null);
    if (localCursor1 != null)
    {
      while (localCursor1.moveToNext())
      {
        SessionEntity localSessionEntity = new SessionEntity();
        localSessionEntity.sessionId = localCursor1.getString(localCursor1.getColumnIndex("session_id"));
        localSessionEntity.startTime = localCursor1.getLong(localCursor1.getColumnIndex("start_time"));
        localSessionEntity.endTime = localCursor1.getLong(localCursor1.getColumnIndex("end_time"));
        localSessionEntity.appVersion = localCursor1.getString(localCursor1.getColumnIndex("app_version"));
        localSessionEntity.network = localCursor1.getString(localCursor1.getColumnIndex("network"));
        localSessionEntity.abCodes = localCursor1.getString(localCursor1.getColumnIndex("ab_codes"));
        localReportPayload.addSession(localSessionEntity);
      }
      localCursor1.close();
    }
    // Events arrive only through an inner join with a finished session, so events whose session
    // row is missing or still open are skipped. end_time is not selected, so each EventEntity
    // keeps endTime at 0.
    Cursor localCursor3 = localSQLiteDatabase.rawQuery("SELECT events._id, events.event_id, events.session_id, events.start_time, events.duration, events.event_type FROM t_event AS events INNER JOIN t_session AS sessions ON events.session_id = sessions.session_id WHERE events.event_id IS NOT NULL AND events.start_time IS NOT NULL AND sessions.start_time IS NOT NULL AND sessions.end_time IS NOT NULL AND sessions.end_time >= sessions.start_time", null);
    if (localCursor3 != null)
    {
      while (localCursor3.moveToNext())
      {
        EventEntity localEventEntity = new EventEntity();
        localEventEntity.rowId = localCursor3.getLong(localCursor3.getColumnIndex("_id"));
        localEventEntity.eventId = localCursor3.getString(localCursor3.getColumnIndex("event_id"));
        localEventEntity.sessionId = localCursor3.getString(localCursor3.getColumnIndex("session_id"));
        localEventEntity.startTime = localCursor3.getLong(localCursor3.getColumnIndex("start_time"));
        localEventEntity.duration = localCursor3.getDouble(localCursor3.getColumnIndex("duration"));
        localEventEntity.eventType = localCursor3.getString(localCursor3.getColumnIndex("event_type"));
        // The parameter lookup uses the same pair as the param trigger. For example, an event row
        // with _id 42 and event_id "e1" matches t_param rows with event_minor_id 42 and event_id
        // "e1".
        String[] arrayOfString = new String[2];
        arrayOfString[0] = (""+localEventEntity.rowId);
        arrayOfString[1] = localEventEntity.eventId;
        Cursor localCursor4 = localSQLiteDatabase.rawQuery("SELECT * FROM t_param WHERE event_minor_id = ? AND event_id = ?", arrayOfString);
        if (localCursor4 != null)
        {
          while (localCursor4.moveToNext())
          {
            ParamEntity localParamEntity = new ParamEntity();
            localParamEntity.name = localCursor4.getString(localCursor4.getColumnIndex("param_name"));
            localParamEntity.value = localCursor4.getString(localCursor4.getColumnIndex("param_value"));
            localEventEntity.params.add(localParamEntity);
          }
          localCursor4.close();
        }
        localReportPayload.addEvent(localEventEntity);
      }
      localCursor3.close();
    }
    // Launches need a positive duration as well as a finished session. end_time is not selected,
    // so LaunchEntity.endTime stays 0.
    Cursor localCursor5 = localSQLiteDatabase.rawQuery("SELECT launches.session_id, launches.start_time, launches.duration, launches.source FROM t_launch AS launches INNER JOIN t_session AS sessions ON launches.session_id = sessions.session_id WHERE launches.session_id IS NOT NULL AND launches.start_time IS NOT NULL AND launches.duration > 0 AND sessions.start_time IS NOT NULL AND sessions.end_time IS NOT NULL AND sessions.end_time >= sessions.start_time", null);
    if (localCursor5 != null)
    {
      while (localCursor5.moveToNext())
      {
        LaunchEntity localLaunchEntity = new LaunchEntity();
        localLaunchEntity.sessionId = localCursor5.getString(localCursor5.getColumnIndex("session_id"));
        localLaunchEntity.startTime = localCursor5.getLong(localCursor5.getColumnIndex("start_time"));
        localLaunchEntity.duration = localCursor5.getDouble(localCursor5.getColumnIndex("duration"));
        localLaunchEntity.source = localCursor5.getString(localCursor5.getColumnIndex("source"));
        localReportPayload.addLaunch(localLaunchEntity);
      }
      localCursor5.close();
    }
    // Pages and wifi rows are fetched for each session already in the payload, so this pass
    // depends on the session query above having run first.
    for (SessionEntity localSessionEntity : localReportPayload.getSessions())
    {
      Cursor localCursor2 = localSQLiteDatabase.rawQuery("SELECT pages.session_id, pages.page_id, pages.start_time, pages.end_time FROM t_page AS pages INNER JOIN t_session AS sessions ON pages.session_id = sessions.session_id WHERE pages.session_id = ? AND pages.start_time IS NOT NULL " + "AND sessions.start_time IS NOT NULL AND sessions.end_time IS NOT NULL AND sessions.end_time >= sessions.start_time", new String[]{localSessionEntity.sessionId});
      if (localCursor2 != null)
      {
        // A SessionPages entry is added for every loaded session, with an empty page list when the
        // session has no pages.
        SessionPages localSessionPages = new SessionPages();
        localSessionPages.sessionId = localSessionEntity.sessionId;
        while (localCursor2.moveToNext())
        {
          PageEntity localPageEntity = new PageEntity();
          localPageEntity.sessionId = localSessionEntity.sessionId;
          localPageEntity.pageId = localCursor2.getString(localCursor2.getColumnIndex("page_id"));
          localPageEntity.startTime = localCursor2.getLong(localCursor2.getColumnIndex("start_time"));
          localPageEntity.endTime = localCursor2.getLong(localCursor2.getColumnIndex("end_time"));
          localSessionPages.pages.add(localPageEntity);
        }
        localReportPayload.addPage(localSessionPages);
        localCursor2.close();
      }
      // queryWifiList returns null rather than an empty list, so sessions without wifi rows add
      // nothing.
      Collection<WifiEntity> localCollection = queryWifiList(localSQLiteDatabase, localSessionEntity);
      if (localCollection != null)
        localReportPayload.addWifiEntities(localCollection);
    }
    return localReportPayload;
  }

  @Override
  public void onCreate(SQLiteDatabase paramSQLiteDatabase)
  {
    createTablesSafely(paramSQLiteDatabase);
  }

  /**
   * A file whose stored version is newer than 13 is wiped: every user table is dropped and the
   * current schema rebuilt, so all stored data is lost.
   */
  @Override
  public void onDowngrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2)
  {
    // Table names are collected and the cursor closed before any DROP runs, so the schema is not
    // changed while it is being read.
    Cursor localCursor = paramSQLiteDatabase.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
    ArrayList localArrayList = new ArrayList();
    while (localCursor.moveToNext())
      localArrayList.add(localCursor.getString(0));
    localCursor.close();
    Iterator localIterator = localArrayList.iterator();
    while (localIterator.hasNext())
    {
      String str = (String)localIterator.next();
      // Names starting with sqlite_ belong to SQLite itself, such as the sqlite_sequence table
      // that AUTOINCREMENT uses, and SQLite refuses to drop them.
      if (!str.startsWith("sqlite_"))
      {
        paramSQLiteDatabase.execSQL("DROP TABLE IF EXISTS " + str);
        Log.d("DatabaseHelper", "Clear database with:" + str);
      }
    }
    createTablesSafely(paramSQLiteDatabase);
  }

  @Override
  public void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2)
  {
    // All migration steps run in one explicit transaction, which is marked successful only after
    // the whole chain returns.
    paramSQLiteDatabase.beginTransaction();
    try
    {
      migrate(paramSQLiteDatabase, paramInt1, paramInt2);
      paramSQLiteDatabase.setTransactionSuccessful();
    }
    catch (Exception localException)
    {
      // The rebuild runs inside the same transaction, which is then marked successful so that
      // endTransaction in the finally block keeps the rebuilt tables.
      createTablesSafely(paramSQLiteDatabase);
      paramSQLiteDatabase.setTransactionSuccessful();
      return;
    }
    finally
    {
      // Runs on both paths, including after the return inside the catch block.
      endTransactionSafely(paramSQLiteDatabase);
    }
  }

  /**
   * Copies the session id from the entity rather than the cursor. Returns null when there is no
   * cursor or the query yields no rows.
   */
  private Collection<WifiEntity> queryWifiList(SQLiteDatabase paramSQLiteDatabase, SessionEntity paramSessionEntity)
  {
    ArrayList<WifiEntity> localResult = null;
    Cursor localCursor = paramSQLiteDatabase.rawQuery("SELECT session_id, name, time FROM t_wifi WHERE session_id = ?", new String[]{paramSessionEntity.sessionId});
    if (localCursor != null)
    {
      ArrayList<WifiEntity> localArrayList = new ArrayList<>();
      int nameIndex = localCursor.getColumnIndex("name");
      int timeIndex = localCursor.getColumnIndex("time");
      while (localCursor.moveToNext())
      {
        WifiEntity localWifiEntity = new WifiEntity();
        localWifiEntity.sessionId = paramSessionEntity.sessionId;
        localWifiEntity.name = localCursor.getString(nameIndex);
        localWifiEntity.time = localCursor.getLong(timeIndex);
        localArrayList.add(localWifiEntity);
      }
      localCursor.close();
      if (!localArrayList.isEmpty())
        localResult = localArrayList;
    }
    return localResult;
  }
}
