/*
 * Dialog click handler that asks the system to exempt this app from battery optimization: it
 * builds an intent with the app's "package:" URI and the ignore-battery-optimizations settings
 * action, and starts it from the activity. It then clears MainActivity.batteryDialogShown and
 * closes the activity's task. The which argument is ignored, so every button of the dialog does
 * the same thing.
 */
package app.device;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.sytavik.sytavik_homematic.MainActivity;

public final class BatteryOptimizationClickListener implements DialogInterface.OnClickListener {

	public final MainActivity activity;

    public BatteryOptimizationClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@SuppressLint("BatteryLife")
	@Override
    public final void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent();
			intent.setData(Uri.parse("package:" + activity.getApplicationContext().getPackageName()));
			intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
			activity.startActivity(intent);

			MainActivity.batteryDialogShown = false;

//		    TASK SCHLIESSEN
			activity.finishAffinity();
			activity.finishAndRemoveTask();

	}

}
