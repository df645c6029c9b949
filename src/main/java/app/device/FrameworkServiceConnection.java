package app.device;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.Toast;

import com.sytavik.sytavik_homematic.MainApplication;
import com.sytavik.sytavik_homematic.R;
import com.sytavik.sytavik_homematic.ServiceFramework;

/**
 * Binding callbacks that keep service.messengerSytaVik in step with the remote binder.
 */
public final class FrameworkServiceConnection implements ServiceConnection {

	public final ServiceFramework service;

	public FrameworkServiceConnection(ServiceFramework serviceFramework) {
		this.service = serviceFramework;
	}

 	/**
 	 * Android calls this when the bound service returns a null binder; the user is told, and the
 	 * binding is released.
 	 */
 	@Override
    public final void onNullBinding(ComponentName name) {
 		MainApplication.logger.error("onNullBinding xyyx");

	    Toast.makeText(service.getApplicationContext(), service.getResources().getString(R.string.TOAST_APP_Start), Toast.LENGTH_LONG).show();

	    if (service.connection != null) {
        	// Service wieder unbinden
        	new Handler(Looper.getMainLooper()).postDelayed(new FinishTask(8, this), 1000);

            MainApplication.logger.info("unbind service");
            // Unbinding happens now; the task posted above runs about 1000 ms later, after the
            // unbind.
            service.unbindService(service.connection);
            service.bound = false;
        }

	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
        // This is called when the connection with the service has been
        // established, giving us the object we can use to
        // interact with the service.  We are communicating with the
        // service using a Messenger, so here we get a client-side
        // representation of that from the raw IBinder object.
		service.messengerSytaVik = new Messenger(binder);

		MainApplication.logger.info("connected to sytaVik onServiceConnected xyyx");

		// The messenger is assigned on the line before, so it is in place for this first message.
		service.send_to_sytaVik(Message.obtain(null, 102, service.build_Service_Info()));
    }

	@Override
	public final void onServiceDisconnected(ComponentName className) {
        // This is called when the connection with the service has been
        // unexpectedly disconnected -- that is, its process crashed.
		service.messengerSytaVik = null;
		MainApplication.logger.info("disconnected to sytaVik onServiceDisconnected xyyx");

   		// A lost connection always ends this service through finish(true), after the messenger has
   		// been cleared.
   		service.finish(true);
	}

}
