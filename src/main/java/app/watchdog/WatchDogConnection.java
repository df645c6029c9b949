/*
 * ServiceConnection callbacks for WatchDogClient. On connect it wraps the binder in a Messenger,
 * stores it in the client and announces the app with message 1000 carrying the package name. On
 * disconnect it clears the messenger and resets bound.
 */
package app.watchdog;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.sytavik.sytavik_homematic.MainApplication;

public final class WatchDogConnection implements ServiceConnection {
	public final WatchDogClient watchDog;
	
	public WatchDogConnection(WatchDogClient watchDog)
	{
		this.watchDog = watchDog;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		Messenger messenger = new Messenger(service);
		watchDog.serviceMessenger = messenger;
		MainApplication.logger.info("WatchDog : connected to HomeLink_WatchDog");
		// serviceMessenger has to be set first because sendMessage drops messages while it is
		// null; bound turns true only after this send.
		watchDog.sendMessage(Message.obtain(null, 1000, watchDog.context.getPackageName()));
		watchDog.bound = true;
	}
	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		// Clearing the messenger makes later sendMessage calls log and drop their message instead
		// of sending to a dead binder.
		watchDog.serviceMessenger = null;
		
		
		MainApplication.logger.error("WatchDog : vom WatchDog getrennt wird nicht mehr überwacht vom WatchDog!!!!!  Error:   ");
		
		watchDog.bound = false;
		
	}
	
};
