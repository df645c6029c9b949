package app.device;

import android.os.Handler;

import com.sytavik.sytavik_homematic.MainActivity;

/**
 * Ends the whole process with status 0; nothing after System.exit runs.
 */
public final class AppExitTask implements Runnable {
	@Override
	public final void run() {
		Handler handler = MainActivity.handler;
          System.exit(0);
	}


}
