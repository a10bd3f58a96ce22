/*
 * Static factories that wrap the Notification.Builder and NotificationChannel constructors behind
 * one class.
 */
package com.valdenix.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;

/**
 * Both constructors exist only from API level 26, so callers on older devices must check the
 * version first.
 */
public final class NotificationBuilders {

    public static Notification.Builder newBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static NotificationChannel newNotificationChannel(String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }

}
