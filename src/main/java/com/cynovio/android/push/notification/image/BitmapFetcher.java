package com.cynovio.android.push.notification.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;

import com.cynovio.android.push.concurrent.DefaultExecutors;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Downloads an image of a notification.
 */
public class BitmapFetcher {
    @NonNull
    private final String url;

    public BitmapFetcher(@NonNull String url) {
        this.url = url;
    }

    /**
     * Downloads on the default executor. The future gives null for data that is no image, and
     * fails when the image cannot be read.
     */
    @NonNull
    public Future<Bitmap> load(@NonNull Context context) {
        // The URL is parsed inside the task, so a malformed URL fails the future, not this call.
        return DefaultExecutors.getDefaultExecutor().submit(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                URLConnection connection = new URL(url).openConnection();
                // Each limit is in milliseconds and bounds one connect or one read, not the whole
                // download.
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(3000);
                try (InputStream in = connection.getInputStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            }
        });
    }
}
