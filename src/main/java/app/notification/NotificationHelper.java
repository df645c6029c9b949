/*
 * Looks up the NotificationManager once at construction and posts through it; posting again with
 * the same id replaces the earlier notification.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public final class NotificationHelper {
    public final NotificationManager notificationManager;

    public NotificationHelper(Context context) {
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public final void notify(int id, Notification notification) {
        notificationManager.notify(id, notification);
    }
}
