/*
 * Binds the app to a watchdog service in another package and sends it messages through a
 * Messenger. The constructor creates a main-looper Handler for replies, the WatchDogConnection and
 * the app's versionName. After bind, WatchDogConnection sets serviceMessenger and bound when the
 * service connects and clears them when it disconnects. sendMessage wraps the message's String
 * payload in a Bundle with the app name and version, sends it only while serviceMessenger is set,
 * and logs failures instead of throwing them.
 */
package app.watchdog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.sytavik.sytavik_homematic.MainApplication;
import com.sytavik.sytavik_homematic.R;

import app.device.ServiceMessageHandler;

public final class WatchDogClient {
	public final Context context;
	public Handler handler;
	public final Messenger replyMessenger;
	public Messenger serviceMessenger;
	public boolean bound = false;
	public final WatchDogConnection connection;
	public final String appVersion;
	
	public WatchDogClient(Context context)
	{
		MainApplication.logger.info("WatchDog : WatchDog instastnziert");
		
		// The Handler runs on the main looper, so ServiceMessageHandler handles replies sent back
		// through replyMessenger on the main thread.
		handler = new Handler(Looper.getMainLooper(), new ServiceMessageHandler(1, this));
		
		replyMessenger = new Messenger(handler);
		connection = new WatchDogConnection(this);
		this.context = context;
		
		String tempAppVersion;
		try {
			// From API 33 (TIRAMISU) getPackageInfo takes PackageInfoFlags; older releases only
			// have the int-flags overload.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU)
			{
				tempAppVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.PackageInfoFlags.of(0)).versionName;
			}
			else {
				tempAppVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			}
			
		} catch (PackageManager.NameNotFoundException e) {
			MainApplication.logger.error("cannot get package name. e{}", e.getMessage());
			// When the lookup fails, appVersion stays null and every Bundle sent later carries a
			// null version.
			tempAppVersion = null;
		}
		appVersion = tempAppVersion;
	}
	
	public final void bind()
	{
		MainApplication.logger.info("WatchDog :  bind_to_WatchDog entry");
		if (connection == null)
		{
			
			MainApplication.logger.error("WatchDog :  connection == null");
			return;        //sollte nicht passieren, aber sicher ist sicher
		}
		Context applicationContext = context.getApplicationContext();
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.sytavik.sytavik_watchdog" ,
				"com.sytavik.sytavik_watchdog.Service_WatchDog"));
		try
		{
			// Flags 0 omit BIND_AUTO_CREATE, so this call does not start the service;
			// onServiceConnected runs only once the service is running.
			boolean bind_successful = applicationContext.bindService(intent, connection,0); 
			// A false result is only logged; bound stays false and nothing retries.
			if (!bind_successful)
			{
				
				MainApplication.logger.error("WatchDog :  could not bind to WatchDog (Service nicht gefunden/disabled)");
			}
		}
		catch (SecurityException ex)
		{
			
			MainApplication.logger.error("WatchDog :  bind failed: SecurityException: {}" , ex.getMessage());
		}	
		catch (IllegalArgumentException ex)
		{
			
			MainApplication.logger.error("WatchDog :  bind failed: IllegalArgumentException: {}", ex.getMessage());
		}
	}
	
	public final void sendMessage(Message msg)
	{
		Bundle bundle;
		try
		{
			// Payload wird zusammen mit App-Name und App-Version als Bundle verschickt
			bundle = new Bundle();
			bundle.putString("BundleAppName", context.getString(R.string.app_name));  
			bundle.putString("BundleAppVersion", appVersion); 
			// The cast expects msg.obj to be a String or null; any other type throws
			// ClassCastException, which the generic catch below logs.
			bundle.putString("Value", (String)msg.obj); 
			
			// The payload is replaced by the Bundle, so passing the same Message in again fails
			// the String cast above and is only logged.
			msg.obj = bundle;
			
			// replyTo lets the service answer into replyMessenger and so into handler.
			msg.replyTo = replyMessenger;
			// Before the service connects, or after it disconnects, the message is dropped and
			// only its what code is logged.
			if (serviceMessenger != null)
			{
				serviceMessenger.send(msg);
			}
			else
			{
				MainApplication.logger.error("WatchDog : could not send to HomeLink, what:{} messenger_HomeLink == null  Error:",msg.what);
			}
			
		}
		catch (RemoteException rex)
		{
			
			
			MainApplication.logger.error("WatchDog : RemoteException sending to HomeLink Error:f1045  , what:{}  e:{}", msg.what, rex.toString());
		}
		catch (Exception ex)
		{
			
			MainApplication.logger.error("WatchDog : exception sending to HomeLink  Error:f1046+  , what:{}  e:{}", msg.what, ex.toString());
		}
	}
	
}
