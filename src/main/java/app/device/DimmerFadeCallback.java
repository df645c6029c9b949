/*
 * Runs the dimming steps for a DimmerDevice on the looper behind its fadeHandler. Each up or down
 * message moves dimmerLevel by 0.02, sends the new level for the device's iseIds[2] entry, then
 * reposts itself after stepDelay * 2 milliseconds until the level reaches 1 or 0. The device stops
 * a fade by removing the pending messages. The exit message clears fadeHandler and quits the
 * separate handler thread passed in here.
 */
package app.device;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.sytavik.sytavik_homematic.MainApplication;

/*
 * Dims stepwise up or down until the end of the range is reached.
 */
public final class DimmerFadeCallback implements Handler.Callback 
{
   public final DimmerDevice dimmer;
   public final HandlerThread handlerThread;

   public DimmerFadeCallback(final DimmerDevice device, final HandlerThread handlerThread)
   {
      this.dimmer = device;
      this.handlerThread = handlerThread;
   }

   @SuppressWarnings("synthetic-access")
   @Override
   public final boolean handleMessage(final Message message) 
   {
      final HandlerThread handlerThread = this.handlerThread;
      final DimmerDevice dimmer = this.dimmer;
      final int stepDelay = dimmer.stepDelay;
      final String[] iseIds = dimmer.iseIds;
      try
      {
         switch (message.what)
         {
            case DimmerDevice.DEVICE_MSG_DIMMER_UP:  // brighter
               // With stepDelay 100, a fade from 0 to full takes 50 steps of 0.02, one every 200
               // ms, so about 10 seconds. Math.min stops float rounding from sending a level above
               // 1.
               dimmer.dimmerLevel = Math.min(dimmer.dimmerLevel + 0.02f, 1f);
               dimmer.sendRequest("/config/xmlapi/statechange.cgi?ise_id="+iseIds[2]+"&new_value="+Float.toString(dimmer.dimmerLevel));
               // The level is held at 1, so the last value sent is the end of the range.
               if (dimmer.dimmerLevel < 1f)
                  dimmer.fadeHandler.sendEmptyMessageDelayed(message.what, stepDelay * 2L);
               return true;
           
            case DimmerDevice.DEVICE_MSG_DIMMER_DOWN:  // darker
               dimmer.dimmerLevel = Math.max(dimmer.dimmerLevel - 0.02f, 0f);
               dimmer.sendRequest("/config/xmlapi/statechange.cgi?ise_id="+iseIds[2]+"&new_value="+Float.toString(dimmer.dimmerLevel));
               // Mirrors the upward case: the level is clamped at 0, and once it gets there no
               // further step is posted.
               if (dimmer.dimmerLevel > 0f)
                  dimmer.fadeHandler.sendEmptyMessageDelayed(message.what, stepDelay * 2L);
               return true;
           
            // After this, fadeHandler is null.
            case DimmerDevice.DEVICE_MSG_EXIT_THREAD2:
               dimmer.fadeHandler = null;
               handlerThread.quit();
               return true;
          
            default:
               MainApplication.logger.error("unknown message, what:{}  arg1:{}  arg2:{}", message.what,message.arg1,message.arg2);
               return false;
         }
      }
      catch (Exception e)
      {
         // If anything in a step throws before the repost, the fade ends here. The exception is
         // only logged, and false is returned.
         MainApplication.logger.error("switch message, what:{}   e:{}", message.what, e.getMessage());
         return false;
      }
   }
}
