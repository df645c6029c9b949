/*
 * Models eight switch-type device variants in one class. The variant number given to the
 * constructor selects the label, value-size and data-type tables, the length of the per-object
 * values and iseIds arrays, and the XML parser stored as stateListener. The getters return the
 * same static tables by switching on variant again. setObjectValue turns a value from the app into
 * a statechange.cgi request addressed by the matching iseIds entry. setValueIfChanged and
 * updateValueIfChanged forward a value only when it differs from the last one stored for that
 * object. Any variant number without its own case gets the variant-0 tables and name.
 */
package app.device;

import android.os.Messenger;

import com.sytavik.sytavik_homematic.MainApplication;
import com.sytavik.sytavik_homematic.R;

import java.util.Arrays;
import java.util.List;

public final class MultiSwitchDevice extends HomematicDeviceThread implements HomematicDevice
{
   // 0
   private static final int HM_LC_Bl1PBU_FM = 0;
   /**
    * For every variant, the label, value-size and data-type tables have the same length, one entry
    * per object. The constructor uses that same length to size values and iseIds, so object number
    * i means the same object in all five arrays.
    */
   private static final int[] labels_HM_LC_Bl1PBU_FM =
   {
      R.string.Object_HM_LC_Bl1PBU_FM_0,
      R.string.Object_HM_LC_Bl1PBU_FM_1,
      R.string.Object_HM_LC_Bl1PBU_FM_2,
      R.string.Object_HM_LC_Bl1PBU_FM_3
   };
   private static final int[] valueSizes_HM_LC_Bl1PBU_FM =   { 1, 1, 5, 5 };
   /**
    * In every variant, the objects that setObjectValue accepts are exactly those whose data-type
    * entry is 29. Objects marked 11 only produce an error log when set. Keep this pairing when
    * editing a table or a branch.
    */
   private static final int[] dataTypes_HM_LC_Bl1PBU_FM =   { 29, 29, 29, 11 };

   // 1
   private static final int HM_LC_Sw1PBU_FM = 1;
   private static final int[] labels_HM_LC_Sw1PBU_FM =
   {
      R.string.Object_HM_LC_Sw1PBU_FM_0,
      R.string.Object_HM_LC_Sw1PBU_FM_1
   };
   private static final int[] valueSizes_HM_LC_Sw1PBU_FM =   { 1, 1 };
   private static final int[] dataTypes_HM_LC_Sw1PBU_FM =   { 29, 11 };

   // 2
   private static final int HM_LC_Sw1PBU_Pl_DN_R1 = 2;
   /**
    * Variants 2 and 3 share these three tables. They differ only in their type name and in the
    * constant passed to their parser.
    */
   private static final int[] labels_HM_LC_Sw1PBU_Pl_DN_Rx =
   {
      R.string.Object_HM_LC_Sw1_Pl_DN_Rx_0,
      R.string.Object_HM_LC_Sw1_Pl_DN_Rx_1
   };
   private static final int[] valueSizes_HM_LC_Sw1PBU_Pl_DN_Rx =   { 1, 1 };
   private static final int[] dataTypes_HM_LC_Sw1PBU_Pl_DN_Rx =   { 29, 11 };

   // 3, uses the same objects as 2
   private static final int HM_LC_Sw1PBU_Pl_DN_R2 = 3;
   
   // 4
   private static final int HM_LC_Sw2_FM = 4;
   private static final int[] labels_HM_LC_Sw2_FM =
   {
      R.string.Object_HM_LC_Sw2_FM_0,
      R.string.Object_HM_LC_Sw2_FM_1,
      R.string.Object_HM_LC_Sw2_FM_2,
      R.string.Object_HM_LC_Sw2_FM_3
   };
   private static final int[] valueSizes_HM_LC_Sw2_FM =   { 1, 1, 1, 1 };
   private static final int[] dataTypes_HM_LC_Sw2_FM =   { 29, 29, 11, 11 };

   // 5
   private static final int HM_LC_Sw4_PCB = 5;
   private static final int[] labels_HM_LC_Sw4_PCB =
   {
      R.string.Object_HM_LC_Sw4_PCB_0,
      R.string.Object_HM_LC_Sw4_PCB_1,
      R.string.Object_HM_LC_Sw4_PCB_2,
      R.string.Object_HM_LC_Sw4_PCB_3,
      R.string.Object_HM_LC_Sw4_PCB_4,
      R.string.Object_HM_LC_Sw4_PCB_5,
      R.string.Object_HM_LC_Sw4_PCB_6,
      R.string.Object_HM_LC_Sw4_PCB_7
   };
   private static final int[] valueSizes_HM_LC_Sw4_PCB =   { 1, 1, 1, 1, 1, 1, 1, 1 };
   private static final int[] dataTypes_HM_LC_Sw4_PCB =   { 29, 29, 29, 29, 11, 11, 11, 11 };
   
   // 6
   private static final int HmIp_Fsm = 6;
   private static final int[] labels_HmIp_Fsm =
   {
      R.string.Object_HmIP_FSM_0,
      R.string.Object_HmIP_FSM_1,
      R.string.Object_HmIP_FSM_2,
      R.string.Object_HmIP_FSM_3,
      R.string.Object_HmIP_FSM_4,
      R.string.Object_HmIP_FSM_5,
      R.string.Object_HmIP_FSM_6,
      R.string.Object_HmIP_FSM_7
   };
   private static final int[] valueSizes_HmIp_Fsm =   { 1, 9, 9, 9, 9, 9, 1, 1 };
   private static final int[] dataTypes_HmIp_Fsm =   { 29, 11, 11, 11, 11, 11, 11, 11 };

   // 7
   private static final int HmIP_SWSD = 7;
   private static final int[] labels_HmIP_SWSD =
   {
      R.string.Object_HmIP_SWSD_0,
      R.string.Object_HmIP_SWSD_1,
      R.string.Object_HmIP_SWSD_2,
      R.string.Object_HmIP_SWSD_3,
      R.string.Object_HmIP_SWSD_4,
      R.string.Object_HmIP_SWSD_5,
      R.string.Object_HmIP_SWSD_6,
      R.string.Object_HmIP_SWSD_7
   };
   private static final int[] valueSizes_HmIP_SWSD =   { 1, 1, 1, 1, 1, 1, 1, 1 };
   /**
    * HmIP_SWSD is the only variant whose object 0 has data type 11, so its settable objects are 1,
    * 2 and 4 instead of starting at 0.
    */
   private static final int[] dataTypes_HmIP_SWSD =   { 11, 29, 29, 11, 29, 11, 11, 11 };

   /**
    * Fixed at construction. Every getter and setObjectValue read it to pick this variant's tables
    * and request format.
    */
   public final int variant;
   /**
    * The constructor sets these three table fields, but the getters below return the static tables
    * directly. Both mappings must stay in step when a variant is added or changed.
    */
   public final int[] labelResIds;
   public final int[] valueSizes;
   public final int[] dataTypes;
   /**
    * Indexed by object number. Every entry starts as "-1", so the first value reported for an
    * object is forwarded unless that value is itself "-1".
    */
   public final String[] values;   // previous values, used to pass on only real changes
   /**
    * Every entry starts as "0". setObjectValue puts the entry straight into the request, so a
    * command sent before a real id is stored carries ise_id=0.
    */
   public final String[] iseIds;   // ids used in the xml requests


   public MultiSwitchDevice(final List<Float> parameters, final Integer deviceNr, final Messenger mainActivityMessenger, final int variant) 
   {
      // typeName is static because it runs as an argument to super(), before any field of this
      // object, variant included, has been set.
      super(parameters, typeName(variant), deviceNr, mainActivityMessenger);
      this.variant = variant;

      // Variants 0 to 4 use ClassicDeviceXmlParser and variants 5 to 7 use DeviceXmlParser, each
      // with its own constant, passed on as given.
      switch (variant)
      {
         case HM_LC_Sw1PBU_FM:
            this.labelResIds = labels_HM_LC_Sw1PBU_FM;
            this.valueSizes = valueSizes_HM_LC_Sw1PBU_FM;
            this.dataTypes = dataTypes_HM_LC_Sw1PBU_FM;
            this.values = new String[2];
            this.iseIds = new String[2];
            this.stateListener = new ClassicDeviceXmlParser(26, this);
            break;

         case HM_LC_Sw1PBU_Pl_DN_R1:
            this.labelResIds = labels_HM_LC_Sw1PBU_Pl_DN_Rx;
            this.valueSizes = valueSizes_HM_LC_Sw1PBU_Pl_DN_Rx;
            this.dataTypes = dataTypes_HM_LC_Sw1PBU_Pl_DN_Rx;
            this.values = new String[2];
            this.iseIds = new String[2];
            this.stateListener = new ClassicDeviceXmlParser(27, this);
            break;

         // Same tables as variant 2; only the parser constant differs, 28 instead of 27.
         case HM_LC_Sw1PBU_Pl_DN_R2:
            this.labelResIds = labels_HM_LC_Sw1PBU_Pl_DN_Rx;
            this.valueSizes = valueSizes_HM_LC_Sw1PBU_Pl_DN_Rx;
            this.dataTypes = dataTypes_HM_LC_Sw1PBU_Pl_DN_Rx;
            this.values = new String[2];
            this.iseIds = new String[2];
            this.stateListener = new ClassicDeviceXmlParser(28, this);
            break;
         
         case HM_LC_Sw2_FM:
            this.labelResIds = labels_HM_LC_Sw2_FM;
            this.valueSizes = valueSizes_HM_LC_Sw2_FM;
            this.dataTypes = dataTypes_HM_LC_Sw2_FM;
            this.values = new String[4];
            this.iseIds = new String[4];
            this.stateListener = new ClassicDeviceXmlParser(29, this);
            break;

         case HM_LC_Sw4_PCB:
            this.labelResIds = labels_HM_LC_Sw4_PCB;
            this.valueSizes = valueSizes_HM_LC_Sw4_PCB;
            this.dataTypes = dataTypes_HM_LC_Sw4_PCB;
            this.values = new String[8];
            this.iseIds = new String[8];
            this.stateListener = new DeviceXmlParser(this, 0);
            break;

         case HmIp_Fsm:
            this.labelResIds = labels_HmIp_Fsm;
            this.valueSizes = valueSizes_HmIp_Fsm;
            this.dataTypes = dataTypes_HmIp_Fsm;
            this.values = new String[8];
            this.iseIds = new String[8];
            this.stateListener = new DeviceXmlParser(this, 6);
            break;
         
         case HmIP_SWSD:
            this.labelResIds = labels_HmIP_SWSD;
            this.valueSizes = valueSizes_HmIP_SWSD;
            this.dataTypes = dataTypes_HmIP_SWSD;
            this.values = new String[8];
            this.iseIds = new String[8];
            this.stateListener = new DeviceXmlParser(this, 15);
            break;

         // Variant 0 and any number not listed above end here, so an out-of-range variant is built
         // exactly like variant 0.
         default:
            this.labelResIds = labels_HM_LC_Bl1PBU_FM;
            this.valueSizes = valueSizes_HM_LC_Bl1PBU_FM;
            this.dataTypes = dataTypes_HM_LC_Bl1PBU_FM;
            this.values = new String[4];
            this.iseIds = new String[4];
            this.stateListener = new ClassicDeviceXmlParser(23, this);
            break;
      }
      // Runs after the switch because the arrays are only created there. Every entry must be
      // non-null before setValueIfChanged calls equals on it.
      Arrays.fill(this.values, "-1");
      Arrays.fill(this.iseIds, "0");
   }
 

   /*
    * Return the types of the objects
    */
   @Override
   public final int[] getFlags()
   {
      // Must map variants the same way as the constructor. Variants 2 and 3 both return the shared
      // table, and unknown numbers return the variant-0 table.
      switch (this.variant)
      {
         default:
            return dataTypes_HM_LC_Bl1PBU_FM;
         
         case  HM_LC_Sw1PBU_FM:
            return dataTypes_HM_LC_Sw1PBU_FM;

         case HM_LC_Sw1PBU_Pl_DN_R1:
            return dataTypes_HM_LC_Sw1PBU_Pl_DN_Rx;
         
         case HM_LC_Sw1PBU_Pl_DN_R2:
            return dataTypes_HM_LC_Sw1PBU_Pl_DN_Rx;
         
         case HM_LC_Sw2_FM:
            return dataTypes_HM_LC_Sw2_FM;
         
         case HM_LC_Sw4_PCB:
            return dataTypes_HM_LC_Sw4_PCB;
         
         case HmIp_Fsm:
            return dataTypes_HmIp_Fsm;
         case HmIP_SWSD:
            return dataTypes_HmIP_SWSD;
      }
   }


   /*
    * Return the device number
    */
   @Override
   public final int getElementId()
   {
      // Every branch returns deviceNr, so the result does not depend on the variant.
      switch (this.variant)
      {
         default:
            return this.deviceNr;
         
         case  HM_LC_Sw1PBU_FM:
            return this.deviceNr;

         case HM_LC_Sw1PBU_Pl_DN_R1:
            return this.deviceNr;
         
         case HM_LC_Sw1PBU_Pl_DN_R2:
            return this.deviceNr;
         
         case HM_LC_Sw2_FM:
            return this.deviceNr;
         
         case HM_LC_Sw4_PCB:
            return this.deviceNr;
         
         case HmIp_Fsm:
            return this.deviceNr;

         case HmIP_SWSD:
            return this.deviceNr;
      }
   }


   /*
    * Return the value sizes of the objects
    */
   @Override
   public final int[] getValueTypes()
   {
      // Same variant mapping as getFlags: index i here gives the size entry for the same object as
      // index i there.
      switch (this.variant)
      {
         default:
            return valueSizes_HM_LC_Bl1PBU_FM;
         
         case  HM_LC_Sw1PBU_FM:
            return valueSizes_HM_LC_Sw1PBU_FM;

         case HM_LC_Sw1PBU_Pl_DN_R1:
            return valueSizes_HM_LC_Sw1PBU_Pl_DN_Rx;
         
         case HM_LC_Sw1PBU_Pl_DN_R2:
            return valueSizes_HM_LC_Sw1PBU_Pl_DN_Rx;
         
         case HM_LC_Sw2_FM:
            return valueSizes_HM_LC_Sw2_FM;
         
         case HM_LC_Sw4_PCB:
            return valueSizes_HM_LC_Sw4_PCB;
         
         case HmIp_Fsm:
            return valueSizes_HmIp_Fsm;

         case HmIP_SWSD:
            return valueSizes_HmIP_SWSD;
      }
   }


   /*
    * Return the object names (labels)
    */
   @Override
   public final int[] getNameResIds()
   {
      // Returns label resource ids in object order, matching getFlags and getValueTypes index for
      // index.
      switch (this.variant)
      {
         default:
            return labels_HM_LC_Bl1PBU_FM;
         
         case  HM_LC_Sw1PBU_FM:
            return labels_HM_LC_Sw1PBU_FM;

         case HM_LC_Sw1PBU_Pl_DN_R1:
            return labels_HM_LC_Sw1PBU_Pl_DN_Rx;
         
         case HM_LC_Sw1PBU_Pl_DN_R2:
            return labels_HM_LC_Sw1PBU_Pl_DN_Rx;
         
         case HM_LC_Sw2_FM:
            return labels_HM_LC_Sw2_FM;
         
         case HM_LC_Sw4_PCB:
            return labels_HM_LC_Sw4_PCB;
         
         case HmIp_Fsm:
            return labels_HmIp_Fsm;

         case HmIP_SWSD:
            return labels_HmIP_SWSD;
      }
   }
   

   /*
    * Send the value only if it differs from the stored one, then store it.
    */
    public void setValueIfChanged(final int objNr, final String newValue) 
    {
       // Strings are compared as text, so "1" and "1.0" count as different and both are sent.
       // Example: stored "-1", new "0" calls sendValue(objNr, "0") and stores "0"; a second "0" is
       // then dropped. objNr must be below the variant's object count, or the array access throws.
       if (!this.values[objNr].equals(newValue))
       {
          sendValue(objNr, newValue);
          this.values[objNr] = newValue;
       }
    }
    
    
   /*
    * Send the value only if it differs from the stored one, then store it.
    */
    public void updateValueIfChanged(final int objNr, final String newValue) 
    {
       // Same body as setValueIfChanged. Both read and write the same values array, so mixing the
       // two for one object still suppresses repeats.
       if (!this.values[objNr].equals(newValue))
       {
          sendValue(objNr, newValue);
          this.values[objNr] = newValue;
       }
    }

    /*
    * Set a new object value.
    */
    @Override
    public final void setObjectValue(final int sequenceNr, final String newValue)
    {
       // Each branch checks the object number itself. Numbers it rejects are logged and never
       // sent.
       switch (this.variant)
       {
          case HM_LC_Bl1PBU_FM:
             switch (sequenceNr)
             {
                case 0:
                   // Object 0 of variant 0 passes newValue through unchanged, unlike object 1,
                   // which becomes true or false.
                   sendRequest("/config/xmlapi/statechange.cgi?ise_id="+this.iseIds[0]+"&new_value="+newValue);
                   break;

                case 1:
                {
                   // Only the exact string "1" gives true; anything else, such as "true" or "on",
                   // sends false.
                   final String newSwitchState = newValue.equalsIgnoreCase("1") ? "true" : "false";  // translate logical value of "1" into UI value: true.
                   sendRequest("/config/xmlapi/statechange.cgi?ise_id="+this.iseIds[1]+"&new_value="+newSwitchState);
                   break;
                }

                // The level is inverted: 0 gives 1.0, 255 gives 0.0, and 51 gives 204/255 = 0.8.
                // Values outside 0..255 are not clamped. parseInt throws NumberFormatException on
                // text that is not an integer, and nothing in this method catches it.
                case 2:
                {
                   // 0..255 is sent inverted as 1..0
                   final String newLevel = Float.toString((255 - Integer.parseInt(newValue)) / 255f);
                   sendRequest("/config/xmlapi/statechange.cgi?ise_id="+this.iseIds[2]+"&new_value="+newLevel);
                   break;
                }

                default:
                   MainApplication.logger.error("Device_HM_LC_Bl1PBU_FM : Error: this object must not be set : {}", sequenceNr);
                   break;
             }
             break;
             
          // Variants 1, 2, 3 and 6 each accept only object 0, send true or false for it, and
          // differ only in the log text.
          case  HM_LC_Sw1PBU_FM:
             if (sequenceNr == 0)
             {
                final String newSwitchState = newValue.equalsIgnoreCase("1") ? "true" : "false";  // translate logical value of "1" into UI value: true.
                sendRequest("/config/xmlapi/statechange.cgi?ise_id="+this.iseIds[0]+"&new_value="+newSwitchState);
             }
             else
                MainApplication.logger.error("Device_HM_LC_Sw1PBU_FM : Error: this object must not be set : {}", sequenceNr);
             break;
             
          case HM_LC_Sw1PBU_Pl_DN_R1:
             if (sequenceNr == 0)
             {
                final String newSwitchState = newValue.equalsIgnoreCase("1") ? "true" : "false";  // translate logical value of "1" into UI value: true.
                sendRequest("/config/xmlapi/statechange.cgi?ise_id="+this.iseIds[0]+"&new_value="+newSwitchState);
             }
             else
                MainApplication.logger.error("Device_HM_LC_Sw1_Pl_DN_R1 : Error: this object must not be set : {}", sequenceNr);
             break;
          
          case HM_LC_Sw1PBU_Pl_DN_R2:
             if (sequenceNr == 0)
             {
                final String newSwitchState = newValue.equalsIgnoreCase("1") ? "true" : "false";  // translate logical value of "1" into UI value: true.
                sendRequest("/config/xmlapi/statechange.cgi?ise_id="+this.iseIds[0]+"&new_value="+newSwitchState);
             }
             else
                MainApplication.logger.error("Device_HM_LC_Sw1_Pl_DN_R2 : Error: this object must not be set : {}", sequenceNr);
             break;
          
          // Objects 0 and 1 are the two settable channels, each sent to its own iseIds entry.
          case HM_LC_Sw2_FM:
             switch (sequenceNr)
             {
                case 0:
                {
                   final String newSwitchState = newValue.equalsIgnoreCase("1") ? "true" : "false";  // translate logical value of "1" into UI value: true.
                   sendRequest("/config/xmlapi/statechange.cgi?ise_id="+this.iseIds[0]+"&new_value="+newSwitchState);
                   break;
                }

                case 1:
                {
                   final String newSwitchState = newValue.equalsIgnoreCase("1") ? "true" : "false";  // translate logical value of "1" into UI value: true.
                   sendRequest("/config/xmlapi/statechange.cgi?ise_id="+this.iseIds[1]+"&new_value="+newSwitchState);
                   break;
                }
                
                default:
                   MainApplication.logger.error("Device_HM_LC_Sw2_FM : Error: this object must not be set : {}", sequenceNr);
                   break;
             }
             break;

          // Case 0 and cases 1 to 3 build the same request, so each of the four settable objects
          // goes to its own iseIds entry.
          case HM_LC_Sw4_PCB:
             switch (sequenceNr)
             {
                case 0:
                {
                   final String newSwitchState = newValue.equalsIgnoreCase("1") ? "true" : "false";  // translate logical value of "1" into UI value: true.
                   sendRequest("/config/xmlapi/statechange.cgi?ise_id="+this.iseIds[0]+"&new_value="+newSwitchState);
                   break;
                }
                   
                case 1:
                case 2:
                case 3:
                {
                   final String newSwitchState = newValue.equalsIgnoreCase("1") ? "true" : "false";  // translate logical value of "1" into UI value: true.
                   // sequenceNr serves directly as the index here; the case labels keep it within
                   // 1..3, inside the 8-entry array.
                   sendRequest("/config/xmlapi/statechange.cgi?ise_id="+this.iseIds[sequenceNr]+"&new_value="+newSwitchState);
                   break;
                }
                
                default:
                   MainApplication.logger.error("Device_HM_LC_Sw4_PCB : Error: this object must not be set : {}", sequenceNr);
                   break;
             }
             break;

          case HmIp_Fsm:
             if (sequenceNr == 0)
             {
                final String newSwitchState = newValue.equalsIgnoreCase("1") ? "true" : "false";  // translate logical value of "1" into UI value: true.
                sendRequest("/config/xmlapi/statechange.cgi?ise_id="+this.iseIds[0]+"&new_value="+newSwitchState);
             }
             else
                MainApplication.logger.error("Error: this object must not be set : {}", sequenceNr);
             break;
          
          // Also reached by any variant number that has no case of its own.
          case HmIP_SWSD:
          default:
             MainApplication.logger.info("object={}, value={}", sequenceNr, newValue);
             switch (sequenceNr)
             {
                case 1:
                {
                   // Object 1 sends "0" for "1" and "1" for anything else, so its codes are the
                   // reverse of the app's value.
                   final String hmIpNewValue = newValue.equalsIgnoreCase("1") ? "0" : "1";
                   sendRequest("/config/xmlapi/statechange.cgi?ise_id="+this.iseIds[1]+"&new_value="+hmIpNewValue);
                   break;
                }

                case 2:
                {
                   // Objects 2 and 4 send "1" for any value other than "1". When set to "1", each
                   // sends its own fixed code, "2" for object 2 and "3" for object 4.
                   final String hmIpNewValue = newValue.equalsIgnoreCase("1") ? "2" : "1";
                   sendRequest("/config/xmlapi/statechange.cgi?ise_id="+this.iseIds[2]+"&new_value="+hmIpNewValue);
                   break;
                }

                case 4:
                {
                   final String hmIpNewValue = newValue.equalsIgnoreCase("1") ? "3" : "1";
                   sendRequest("/config/xmlapi/statechange.cgi?ise_id="+this.iseIds[4]+"&new_value="+hmIpNewValue);
                   break;
                }

                default:
                   MainApplication.logger.error("this object must not be set : {}", sequenceNr);
                   break;
             }
             break;
       }
    }

   /*
    * Get the name of the device
    */
   private static String typeName(final int variant)
   {
      // Gives the device name passed to the superclass. It must map numbers the same way as the
      // constructor; the default again covers variant 0 and unknown numbers.
      switch (variant)
      {
         default:
            return "HM-LC-Bl1PBU-FM";
         
         case HM_LC_Sw1PBU_FM:
            return "HM-LC-Sw1PBU-FM";
         
         case HM_LC_Sw1PBU_Pl_DN_R1:
            return "HM-LC-Sw1-Pl-DN-R1";
            
         case HM_LC_Sw1PBU_Pl_DN_R2:
            return "HM-LC-Sw1-Pl-DN-R2";
            
         case HM_LC_Sw2_FM:
            return "HM-LC-Sw2-FM";
            
         case HM_LC_Sw4_PCB:
            return "HM-LC-Sw4-PCB";
            
         case HmIp_Fsm:
            return "HmIp-Fsm";
            
         case HmIP_SWSD:
            return "HmIP-SWSD";
      }
   }
}
