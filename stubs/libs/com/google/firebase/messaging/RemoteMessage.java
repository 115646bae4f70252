/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), RemoteMessage.
 * It only carries the members the app calls. Built from the Bundle a push hands in: every String
 * extra is a data entry, except the notification key "gcm.notification.body", which (when present)
 * becomes the notification body.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    /** Extra that carries the notification body. */
    private static final String KEY_NOTIFICATION_BODY = "gcm.notification.body";

    private final Map<String, String> data;
    private final Notification notification;

    @SuppressWarnings("deprecation")
    public RemoteMessage(Bundle bundle) {
        Map<String, String> map = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !KEY_NOTIFICATION_BODY.equals(key)) {
                map.put(key, (String) value);
            }
        }
        data = Collections.unmodifiableMap(map);
        Object body = bundle.get(KEY_NOTIFICATION_BODY);
        notification = body instanceof String ? new Notification((String) body) : null;
    }

    /** The data payload; empty, never null, when the message carries none. */
    public Map<String, String> getData() {
        return data;
    }

    /** The notification payload, or null when the message has no notification body. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String body;

        private Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
