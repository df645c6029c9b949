/*
 * Pairs a button title with the PendingIntent fired when the button is tapped;
 * NotificationBuilder.build reads both for each action.
 */
package app.notification;

import android.app.PendingIntent;

/**
 * A button of the notification; its title can be changed before the next build.
 */
public final class NotificationAction {
    public CharSequence title;
    public final PendingIntent actionIntent;

    public NotificationAction(CharSequence title, PendingIntent actionIntent) {
        this.title = title;
        this.actionIntent = actionIntent;
    }
}
