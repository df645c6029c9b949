/*
 * Represents a single switch in one of two variants, chosen by which constructor runs. The
 * three-argument form fixes the name "HmIP-PS" and a DeviceXmlParser. The four-argument form takes
 * the name from the caller and uses a ClassicDeviceXmlParser. Both variants have three objects
 * whose tables differ only in labels, and only object 0 can be set, as a true/false
 * statechange.cgi request for iseIds[0].
 */
package app.device;

import android.os.Messenger;

import com.sytavik.sytavik_homematic.MainApplication;
import com.sytavik.sytavik_homematic.R;

import java.util.Arrays;
import java.util.List;

/*
 * Switch device: HmIP-PS or a switch whose type name is given by the caller.
 */
public final class PowerSwitchDevice extends HomematicDeviceThread implements HomematicDevice
{
   /**
    * Used only to pick tables. The value a device gets depends only on which constructor ran,
    * never on the name passed in.
    */
   private static final int Hm_Ls_Sw1 = 0;
   private static final int HmIp_Ps = 1;

   public static final int[] switchLabelResIds =
   {
      R.string.Object_HM_LC_Sw1_0,
      R.string.Object_HM_LC_Sw1_1,
      R.string.Object_HM_LC_Sw1_2
   };
   public static final int[] switchValueSizes =   {1, 1, 1};
   /**
    * Only object 0, with data type 29, is accepted by setObjectValue; the objects marked 11 are
    * rejected with a log entry.
    */
   public static final int[] switchDataTypes =   {29, 11, 11};
   
   public static final int[] powerLabelResIds =
   {
      R.string.Object_HmIP_PS_0,
      R.string.Object_HmIP_PS_1,
      R.string.Object_HmIP_PS_2
   };
   public static final int[] powerValueSizes =   {1, 1, 1};
   public static final int[] powerDataTypes =   {29, 11, 11};
   
   
   public final int variant;
   /**
    * Both constructors create three entries each, matching the tables, and fill them with "-1" and
    * "0" respectively.
    */
   public final String[] values;   // previous values, used to pass on only real changes
   public final String[] iseIds;   // ids used to send commands
   
   public PowerSwitchDevice(final List<Float> parameters, final Integer deviceNr, final Messenger mainActivityMessenger) 
   {
      super(parameters, "HmIP-PS", deviceNr, mainActivityMessenger);
      this.variant = HmIp_Ps;
      this.stateListener = new DeviceXmlParser(this, 7);
      this.values = new String[3];
      this.iseIds = new String[3];
      Arrays.fill(this.values, "-1");
      Arrays.fill(this.iseIds, "0");
   }


   /**
    * Used for a switch whose type name comes from the caller. The variant is Hm_Ls_Sw1 whatever
    * that name is.
    */
   public PowerSwitchDevice(final List<Float> parameters, final String deviceName, final Integer deviceNr, final Messenger mainActivityMessenger) 
   {
      super(parameters, deviceName, deviceNr, mainActivityMessenger);
      this.variant = Hm_Ls_Sw1;
      this.stateListener = new ClassicDeviceXmlParser(25, this);
      this.values = new String[3];
      this.iseIds = new String[3];
      Arrays.fill(this.values, "-1");
      Arrays.fill(this.iseIds, "0");
   }
   
   
   /*
    * Return the types of the objects
    */
   @Override
   public final int[] getFlags()
   {
      // Any variant other than Hm_Ls_Sw1 gets the HmIP-PS tables; getValueTypes and getNameResIds
      // follow the same rule.
      switch (this.variant)
      {
         default:
            return powerDataTypes;
         
         case Hm_Ls_Sw1:
            return switchDataTypes;
      }
   }


   /*
    * Return the device number
    */
   @Override
   public final int getElementId()
   {
      // Both branches return deviceNr.
      switch (this.variant)
      {
         default:
            return this.deviceNr;
         
         case Hm_Ls_Sw1:
            return this.deviceNr;
      }
   }


   /*
    * Return the value sizes of the objects
    */
   @Override
   public final int[] getValueTypes()
   {
      switch (this.variant)
      {
         default:
            return powerValueSizes;
         
         case Hm_Ls_Sw1:
            return switchValueSizes;
      }
   }


   /*
    * Return the object names (labels)
    */
   @Override
   public final int[] getNameResIds()
   {
      switch (this.variant)
      {
         default:
            return powerLabelResIds;
         
         case Hm_Ls_Sw1:
            return switchLabelResIds;
      }
   }
 
   
   /*
    * Set a new object value.
    */
   @Override
   public final void setObjectValue(final int sequenceNr, final String newValue)
   {
      // The two branches build the same request and differ only in the text logged for a rejected
      // object. Only the exact string "1" sends true; any other string sends false.
      switch (this.variant)
      {
         default:
            if (sequenceNr == 0)
               sendRequest("/config/xmlapi/statechange.cgi?ise_id="+this.iseIds[0]+"&new_value="+(newValue.equalsIgnoreCase("1") ? "true" : "false"));  
            else
               MainApplication.logger.error("this object must not be set : {}", sequenceNr);
            break;
            
         case Hm_Ls_Sw1:
            if (sequenceNr == 0)
               sendRequest("/config/xmlapi/statechange.cgi?ise_id="+this.iseIds[0]+"&new_value="+(newValue.equalsIgnoreCase("1") ? "true" : "false"));  
            else
               MainApplication.logger.error("Error: this object must not be set : {}", sequenceNr);
            break;
      }
   }
}
