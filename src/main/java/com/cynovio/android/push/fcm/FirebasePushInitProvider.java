/*
 * A ContentProvider used only for its onCreate, which Android runs at process start before the
 * Application's onCreate, to register NotificationClickHandler with ActivityTracker on API 31 and
 * above. It serves no data, so every query, insert, update, delete and getType call returns null
 * or 0.
 */
package com.cynovio.android.push.fcm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.lifecycle.ActivityTracker;

/**
 * Provider that registers the notification click handler on startup.
 */
public class FirebasePushInitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {

        // check sdk_version 31
        if( Build.VERSION.SDK_INT > Build.VERSION_CODES.R ) { // API 31 above

            // register notification click handler
            ActivityTracker.registerCallbacks(new NotificationClickHandler());
        }
        return false;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
