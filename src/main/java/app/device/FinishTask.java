/*
 * Holds a type code and a target, and only at run time casts the target to the class that type
 * expects, so a mismatched target throws ClassCastException. Types other than 7 and 8 do nothing.
 */
package app.device;

import android.app.Activity;

/**
 * A delayed task picked by type: 7 ends the start screen (an Activity) and removes its task, 8
 * ends the service of a FrameworkServiceConnection after a null binding.
 */
public final class FinishTask implements Runnable {
    public final int type;
    public final Object target;

    public FinishTask(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (type) {
            case 7:
                ((Activity) target).finishAndRemoveTask();
                break;
            case 8:
                ((FrameworkServiceConnection) target).service.finish(true);
                break;
            default:
                break;
        }
    }
}
