package androidx.emoji2.text;

import android.app.Service;

import java.util.Objects;

public abstract class d0_2 {

    /**
     * Leaves the foreground state and removes its notification (API 24 form).
     */
    public static void o(Service service) {
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
    }

    /**
     * Equality that accepts null on either side.
     */
    public static boolean u(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
