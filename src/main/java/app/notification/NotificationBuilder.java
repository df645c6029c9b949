/*
 * Collects notification settings in public fields and setters. build creates a fresh
 * Notification.Builder on every call, so the notification can be built again after a field
 * changes, such as a new NotificationAction title. context, notification and actions are read
 * without a null check, so they must be set before build.
 */
package app.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import java.util.ArrayList;

/**
 * Collects what ServiceFramework sets for its notification; build() turns it into a Notification
 * on channelId. The small icon, time, sound and audio attributes come from the notification field.
 */
public final class NotificationBuilder {
    public Context context;
    public String channelId;
    public Notification notification;
    public ArrayList<NotificationAction> actions;
    public ArrayList<Object> persons;
    public ArrayList<Object> invisibleActions;
    public ArrayList<Object> people;
    public boolean showWhen;
    public boolean allowSystemActions;
    public boolean silent;
    public int color;
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public Bitmap largeIcon;

    public final void setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
    }

    public final void setContentText(CharSequence contentText) {
        this.contentText = contentText;
    }

    public final Notification build() {
        // The channel-aware constructor exists from API 26 (O); below that, channelId is not used.
        final Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelId)
                : new Notification.Builder(context);
        builder.setContentTitle(contentTitle)
                .setContentText(contentText)
                .setColor(color)
                .setSmallIcon(notification.icon)
                .setLargeIcon(largeIcon)
                .setContentIntent(contentIntent)
                .setShowWhen(showWhen)
                .setWhen(notification.when)
                .setSound(notification.sound, notification.audioAttributes);
        // setSilent exists from API 31 (S); on older platforms the silent field has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setSilent(silent);
        }
        // Buttons are added in list order.
        for (NotificationAction action : actions) {
            // Each action gets a null icon, so only its title and intent are used.
            builder.addAction(new Notification.Action.Builder(null, action.title, action.actionIntent).build());
        }
        return builder.build();
    }
}
