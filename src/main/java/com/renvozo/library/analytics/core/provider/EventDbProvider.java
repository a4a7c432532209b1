/*
 * Each provider call fetches the database through EventDatabase and runs the matching
 * SQLiteDatabase operation on table events, passing selection, values and sort order through
 * unchanged.
 */
package com.renvozo.library.analytics.core.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import unnamed.EventDatabase;

/**
 * The analytics events table behind EventReporter's content://&lt;package&gt;.analytics.EventDbProvider/events,
 * so that every process of the app stores into the one database.
 */
public final class EventDbProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Nothing is opened here; the database is fetched only when a request arrives.
        return true;
    }

    private SQLiteDatabase database() {
        // Called anew by each operation, so no database reference is held in a field.
        return EventDatabase.getInstance(getContext()).getWritableDatabase();
    }

    /**
     * Returns events/&lt;row id&gt;, or null when the row was not stored.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = database().insert("events", null, values);
        // SQLiteDatabase.insert returns -1 on error, so any non-positive id maps to null.
        return id > 0 ? ContentUris.withAppendedId(uri, id) : null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The uri is not inspected: every delete, update and query targets events whatever path it
        // names.
        return database().delete("events", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return database().update("events", values, selection, selectionArgs);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return database().query("events", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
