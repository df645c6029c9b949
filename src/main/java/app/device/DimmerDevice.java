package app.device;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Messenger;

import com.sytavik.sytavik_homematic.MainApplication;
import com.sytavik.sytavik_homematic.R;

import java.util.Arrays;
import java.util.List;

/*
 * Handle a dimmer: object 0 switches it, object 1 dims stepwise up or down, object 2 sets the level directly.
 */
public final class DimmerDevice extends HomematicDeviceThread implements HomematicDevice
{
   public static final int[] labelResIds =
   {
      R.string.Object_HM_LC_Dim1T_0,
      R.string.Object_HM_LC_Dim1T_1,
      R.string.Object_HM_LC_Dim1T_2,
      R.string.Object_HM_LC_Dim1T_3,
      R.string.Object_HM_LC_Dim1T_4,
      R.string.Object_HM_LC_Dim1T_5
   };

   /**
    * Six objects are listed, but setObjectValue accepts only 0 to 2.
    */
   public static final int[] valueSizes = {1, 3, 5, 1, 5, 1};
   public static final int[] dataTypes =   {29, 29, 29, 11, 11, 11};

   /**
    * Message codes handled by DimmerFadeCallback on fadeHandler.
    */
   static final int DEVICE_MSG_DIMMER_UP =           205;
   static final int DEVICE_MSG_DIMMER_DOWN =         206;
   static final int DEVICE_MSG_EXIT_THREAD2 =        207;

   public final int stepDelay;
   public final int maxLevel;
   /**
    * Updated by object 0 and by each fade step. Object 2 sends a level without updating it, so a
    * later fade starts from the last switch or fade value.
    */
   public float dimmerLevel;   // current value as 0 to 1.0
   public final String[] values = new String[6];   // previous values, used to pass on only real changes
   public final String[] iseIds = new String[6];   // ids used to send commands
   
   // handles the dimming steps
   public Handler fadeHandler;

   
   /*
    * parameter 3: delay in milliseconds between dimming steps (default 100).
    * parameter 4: level in percent used when switching on (default 50).
    */
   public DimmerDevice(final List<Float> parameters, final String deviceName, final Integer deviceNr, final Messenger mainActivityMessenger) 
   {
      super(parameters, deviceName, deviceNr, mainActivityMessenger);
      final HandlerThread tempHandlerThread = new HandlerThread("Device_HM_LC_Dim1T");
      // The superclass has started this thread, so its looper exists when the handler is built.
      tempHandlerThread.start();
      // The handler runs on this thread's looper. The HandlerThread goes to the callback, which
      // quits it on DEVICE_MSG_EXIT_THREAD2.
      this.fadeHandler = new Handler(this.getLooper(), new DimmerFadeCallback(this, tempHandlerThread));
      
      this.stateListener = new ClassicDeviceXmlParser(24, this);

      this.stepDelay = getIntOrDefault(parameters, 3, 100);  // delay default: 100ms
      this.maxLevel = getIntOrDefault(parameters, 4, 50);  // level default: 50%

      Arrays.fill(this.values, "-1");
      Arrays.fill(this.iseIds, "0");
   }
   
   
   /*
    * Return the types of the objects
    */
   @Override
   public final int[] getFlags()
   {
      return dataTypes;
   }


   /*
    * Return the device number
    */
   @Override
   public final int getElementId()
   {
      return deviceNr;
   }


   /*
    * Return the value sizes of the objects
    */
   @Override
   public final int[] getValueTypes()
   {
      return valueSizes;
   }


   /*
    * Return the object names (labels)
    */
   @Override
   public final int[] getNameResIds()
   {
      return labelResIds;
   }


   /*
    * Set a new object value.
    */
   @Override
   public final void setObjectValue(final int sequenceNr, final String newValue)
   {
      final float newLevel;
      final String[] iseIds = this.iseIds;
      switch (sequenceNr)
      {
         case 0:   // light on or off (switch)
         {
            if (newValue.equalsIgnoreCase("1"))
            {
               // With the default maxLevel 50 this sends 0.5.
               newLevel = this.maxLevel/100f;
            }
            else
            {
               newLevel = 0f;
            }
            this.dimmerLevel = newLevel;
            sendRequest("/config/xmlapi/statechange.cgi?ise_id="+iseIds[2]+"&new_value="+Float.toString(newLevel));
            return;
         }
         
         case 1:   // brighter/darker
         {
            // Only 0 (stop), 1 (darker) and 9 (brighter) act. A non-numeric value throws
            // NumberFormatException.
            switch (Integer.parseInt(newValue))
            {
               default:
               {
                  MainApplication.logger.info("unknown dimm value: {}", newValue);
                  return;
               }

               // Stop
               case 0:
                  // Only pending steps are removed; a step already running still sends its value.
                  this.fadeHandler.removeMessages(DEVICE_MSG_DIMMER_DOWN);
                  this.fadeHandler.removeMessages(DEVICE_MSG_DIMMER_UP);
                  return;

               // Darker
               case 1:
               {
                  this.fadeHandler.sendEmptyMessage(DEVICE_MSG_DIMMER_DOWN);                  
                  return;
               }
                    
               // Brighter
               case 9:
                  this.fadeHandler.sendEmptyMessage(DEVICE_MSG_DIMMER_UP);                  
                  return;
            }
         }
         
         case 2:   // level set directly as 0..255
         {
            // Example: 51 gives 0.2, 255 gives 1.0.
            final String newSwitchState = Float.toString(Integer.parseInt(newValue)/255f);  // 0..255 is sent as 0..1
            sendRequest("/config/xmlapi/statechange.cgi?ise_id="+iseIds[2]+"&new_value="+newSwitchState);
            return;
         }
         
         default:
             MainApplication.logger.error("this object must not be set : {}", sequenceNr);
             return;
      }
   }
}
