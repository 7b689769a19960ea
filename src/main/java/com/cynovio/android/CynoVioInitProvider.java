package com.cynovio.android;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.lifecycle.ActivityTracker;

/**
 * Initializes the cloud SDK at app start, before any other provider of the SDK and before
 * Application.onCreate.
 */
public class CynoVioInitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // The SDK context is set before the tracker starts. The cast holds because an app's
        // application context is its Application.
        CynoVioSdk.initialize(getContext());
        ActivityTracker.initialize((Application) getContext().getApplicationContext());
        // Returning true tells Android the provider loaded.
        return true;
    }

    /**
     * The provider serves no data; every data call gives an empty answer.
     */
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
