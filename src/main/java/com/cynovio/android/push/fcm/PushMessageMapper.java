/*
 * Converts a Firebase RemoteMessage into a CynoVioPushMessage of type FCM. Title and body come
 * from the data payload's title and body keys, and the whole data map is passed along.
 */
package com.cynovio.android.push.fcm;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.cynovio.android.push.message.CynoVioPushMessage;

import java.util.Map;

/**
 * Mapper class for PushMessage
 */
public class PushMessageMapper {

    private RemoteMessage _message = null;

    /**
     * RemoteMessage에서 PushMessage로 매핑
     *
     * @param message RemoteMessage
     */
    public PushMessageMapper(RemoteMessage message) {
        this._message = message;
    }

    /**
     * RemoteMessage에서 PushMessage로 매핑
     *
     * @return CynoVioPushMessage
     */

    public CynoVioPushMessage toPushMessage(Context context) {

        // Missing title or body keys give null values; the constructor's message must be non-null
        // here.
        Map<String, String> data = _message.getData();
        String title = data.get("title");
        String body = data.get("body");

        CynoVioPushMessage pushMessage = new CynoVioPushMessage(context, "FCM", title, body, data);

        return pushMessage;
    }
}
