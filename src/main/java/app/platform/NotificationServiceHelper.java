/*
 * Static one-call helpers for building a notification channel with a fixed id and default
 * importance, setting Configuration.colorMode, and starting a foreground service from
 * MainActivity.
 */
package app.platform;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;

import com.sytavik.sytavik_homematic.MainActivity;

public abstract class NotificationServiceHelper {

    public static NotificationChannel createNotificationChannel(String description) {

        NotificationChannel notificationChannel = null;
        final String channelID = "sytaVik Homematic";
        // Every channel built here shares the fixed id, and the description argument becomes the
        // channel's name.
        notificationChannel = new NotificationChannel(channelID, description, NotificationManager.IMPORTANCE_DEFAULT);
        return notificationChannel;
    }

    public static void setColorMode(Configuration configuration, int value) {
        configuration.colorMode = value;

    }

    public static void startForegroundService(MainActivity mainActivity, Intent intent) {

        mainActivity.startForegroundService(intent);

    }

}
