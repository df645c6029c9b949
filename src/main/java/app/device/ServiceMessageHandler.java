/*
 * Dispatches Android handler messages to one of two targets chosen at construction: a
 * ServiceFramework for service traffic or a WatchDogClient for starting and binding the watchdog
 * app. On the service side, the framework's listener list, parameter lists and connection_State
 * are shared state. Message 100 turns the newest parameter set into a device object and announces
 * its parameters. Message 108 pushes object values into the device with the matching element id.
 * The timed messages 1000, 1001 and 1002 form a retry loop and a status keepalive with a timeout,
 * driven through handler_Messenger. Nearly every failure is logged rather than rethrown, so most
 * messages report as handled.
 */
package app.device;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import ch.qos.logback.classic.Level;

import com.sytavik.sytavik_homematic.MainApplication;
import com.sytavik.sytavik_homematic.R;
import com.sytavik.sytavik_homematic.ServiceFramework;

import app.watchdog.WatchDogClient;

import app.common.ContextHelper;

import java.util.ArrayList;
import java.util.List;

import app.notification.NotificationHelper;

/**
 * The type field picks the dispatcher, and target is cast without a check to the class that
 * dispatcher expects. Both casts sit outside any try block, so a mismatched target raises
 * ClassCastException out of handleMessage.
 */
public final class ServiceMessageHandler implements Handler.Callback {
    /**
     * The value 0 routes messages to the service dispatcher; any other value routes them to the
     * watchdog dispatcher.
     */
    public final int type;
    /**
     * Holds a ServiceFramework when type is 0 and a WatchDogClient otherwise.
     */
    public final Object target;

    public ServiceMessageHandler(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * Returns true for every message that reaches the try block. Errors inside a case are logged
     * by the outer catch, so this path never reports a message as unhandled.
     */
    private final boolean handleServiceMessage(Message msg) {
        final ServiceFramework serviceFramework = (ServiceFramework) target;
        // This is the framework's own list, not a copy, and both case 100 and case 123 read it.
        final ArrayList<String> deviceNames = serviceFramework.listDeviceNames;

        try {
            switch (msg.what) {
                // Message 105 is accepted without any action, which keeps it out of the default
                // branch's unknown-message log.
                case 105:
                    break;
                // Has its own try block, so a malformed value bundle is logged under its own tag
                // and the outer catch is not reached.
                case 108: {
                    try {
                        // If msg.obj is not a Bundle, the cast throws. If it is null, the getter
                        // call throws. The inner catch handles both cases.
                        Bundle sytavik_Objektwerte = (Bundle) msg.obj;
                        boolean[] sytavik_Objektwert_update = sytavik_Objektwerte.getBooleanArray("Objekt_update_from_sytaVik");
                        String[] sytavik_Objektwert = sytavik_Objektwerte.getStringArray("Objekt_Wert_from_sytaVik");

                        // Both arrays must be present; if either key is missing, the message is
                        // dropped silently.
                        if ((sytavik_Objektwert != null) && (sytavik_Objektwert_update != null)) {

                            // Bundle.getInt returns 0 for an absent key, so a bundle without
                            // Element_ID targets a device whose element id is 0.
                            int sytavik_element_Key = sytavik_Objektwerte.getInt("Element_ID");

                            // missing values are stored as "0" before they are applied
                            for (int i = 0; i < sytavik_Objektwert.length; i++) {
                                if (sytavik_Objektwert[i] == null || sytavik_Objektwert[i].isEmpty()) {
                                    sytavik_Objektwert[i] = "0";
                                }
                            }

                            // Only the first listener with a matching element id is updated. The
                            // break stops the search, so a second device sharing that id never
                            // receives the values.
                            for (HomematicDevice hmDevice : ServiceFramework.getListeners(serviceFramework)) {
                                if (hmDevice.getElementId() == sytavik_element_Key){
                                    // The update flags drive the loop, and the same index is used
                                    // into the value array. For example, flags [false, true, true]
                                    // with values ["5", ""] set index 1 to "0". Index 2 then
                                    // throws ArrayIndexOutOfBounds, which the inner catch logs,
                                    // and no further updates are applied.
                                    for (int i=0; i< sytavik_Objektwert_update.length; i++){
                                        if (sytavik_Objektwert_update[i]) hmDevice.setObjectValue(i, sytavik_Objektwert[i]);
                                    }
                                    break;

                                }
                            }
                        }
                    } catch (Exception e) {
                        MainApplication.logger.error("WHAT__sytaVik_____nach_EXTERN_set_Objektwerte, e:{}", String.valueOf(e));
                    }
                    break;
                }
                // Handles a delivered parameter set. Resetting connection_State to 0 and
                // cancelling the pending 1000 ends the retry loop started by message 1000.
                case 100: {
                    MainApplication.logger.info("got parameter.");

                    serviceFramework.connection_State = 0;
                    // Without this removal, the scheduled 1000 would keep sending parameter
                    // requests even after parameters have arrived.
                    serviceFramework.handler_Messenger.removeMessages(1000);
                    // This call runs before the lookups below, which read the last entries of
                    // listParameterLists, listDeviceNames and listElementIDs. Those lookups
                    // therefore use whatever this call leaves at the end of each list.
                    serviceFramework.handleParameterMessage(msg);

                    // This line is read even when deviceNames is empty. An empty
                    // listParameterLists makes get(-1) throw. The outer catch then logs it, and no
                    // device is added or announced.
                    final List parameterList = (List) serviceFramework.listParameterLists.get(serviceFramework.listParameterLists.size() - 1);
                    if (!deviceNames.isEmpty()) {
                        final String deviceName = deviceNames.get(deviceNames.size() - 1);
                        // The element id is paired with the device name only by position, since
                        // both are taken from the tail of separate lists.
                        final Integer element_id = (Integer) serviceFramework.listElementIDs.get(serviceFramework.listElementIDs.size() - 1);

                        // create the device handler for the last announced device type
                        if (deviceName.equalsIgnoreCase("HmIP-eTRV-2") || deviceName.equalsIgnoreCase("HmIpETrv2")) {
                            ServiceFramework.getListeners(serviceFramework).add(new HmIpRadiatorThermostat(parameterList, element_id, ServiceFramework.getMessengerSytaVik(serviceFramework), 0));
                        } else if (deviceName.equalsIgnoreCase("HmIP-eTRV-B")  || deviceName.equalsIgnoreCase("HmIpETrvB")) {
                            ServiceFramework.getListeners(serviceFramework).add(new HmIpRadiatorThermostat(parameterList, element_id, ServiceFramework.getMessengerSytaVik(serviceFramework), 1));
                        } else if (deviceName.equalsIgnoreCase("HmIP-FALMOT-C12") || deviceName.equalsIgnoreCase("HmIPFALMOTC12")) {
                                ServiceFramework.getListeners(serviceFramework).add(new HmDevice(parameterList, element_id, ServiceFramework.getMessengerSytaVik(serviceFramework), 2));
                        } else if (deviceName.equalsIgnoreCase("HmIP-STHD") || deviceName.equalsIgnoreCase("HmIpSthd")) {
                            // The three temperature and humidity models share one class and differ
                            // only in the model string passed to it.
                            ServiceFramework.getListeners(serviceFramework).add(new HmIpTempHumidityDisplay(parameterList, "HmIP-STHD", element_id, ServiceFramework.getMessengerSytaVik(serviceFramework)));
                        } else if (deviceName.equalsIgnoreCase("HmIP-STH") || deviceName.equalsIgnoreCase("HmIpSth")) {
                            ServiceFramework.getListeners(serviceFramework).add(new HmIpTempHumidityDisplay(parameterList, "HmIP-STH", element_id, ServiceFramework.getMessengerSytaVik(serviceFramework)));
                        } else if (deviceName.equalsIgnoreCase("HmIP-WTH-2") || deviceName.equalsIgnoreCase("HmIpWth2")) {
                            ServiceFramework.getListeners(serviceFramework).add(new HmIpTempHumidityDisplay(parameterList, "HmIP-WTH-2", element_id, ServiceFramework.getMessengerSytaVik(serviceFramework)));
                        } else if (deviceName.equalsIgnoreCase("HmIP-PSM") || deviceName.equalsIgnoreCase("HmIpPsm")) {
                            // Power meter devices also receive the application context and
                            // elementNameID, which the other device classes do not.
                            ServiceFramework.getListeners(serviceFramework).add(new PowerMeterDevice(parameterList, "HmIP-PSM", element_id, ServiceFramework.getMessengerSytaVik(serviceFramework), serviceFramework.getApplicationContext(), serviceFramework.elementNameID));
                        } else if (deviceName.equalsIgnoreCase("Hm-ES-PM-Sw1-PL") || deviceName.equalsIgnoreCase("HmESPMSw1PL")) {
                            ServiceFramework.getListeners(serviceFramework).add(new PowerMeterDevice(parameterList, "HM-ES-PMSw1-Pl", element_id, ServiceFramework.getMessengerSytaVik(serviceFramework), serviceFramework.getApplicationContext(), serviceFramework.elementNameID));
                        } else if (deviceName.equalsIgnoreCase("Hm-ES-PM-Sw1-DR") || deviceName.equalsIgnoreCase("HmESPMSw1DR")) {
                            ServiceFramework.getListeners(serviceFramework).add(new PowerMeterDevice(parameterList, "HM-ES-PMSw1-DR", element_id, ServiceFramework.getMessengerSytaVik(serviceFramework), serviceFramework.getApplicationContext(), serviceFramework.elementNameID));
                         } else if ((deviceName.equalsIgnoreCase("HmIP-FSM")||deviceName.equalsIgnoreCase("HmIpFsm")||deviceName.equalsIgnoreCase("HmIP-FSM16")||deviceName.equalsIgnoreCase("HmIpFsm16"))) {
                            ServiceFramework.getListeners(serviceFramework).add(new MultiSwitchDevice(parameterList, element_id, ServiceFramework.getMessengerSytaVik(serviceFramework), 6));
                        } else if (deviceName.equalsIgnoreCase("HmIP-PS") || deviceName.equalsIgnoreCase("HmIpPs")) {
                            ServiceFramework.getListeners(serviceFramework).add(new PowerSwitchDevice(parameterList, element_id, ServiceFramework.getMessengerSytaVik(serviceFramework)));
                        } else if (deviceName.equalsIgnoreCase("HM-CC-RT-DN") || deviceName.equalsIgnoreCase("HmCcRtDn")) {
                            ServiceFramework.getListeners(serviceFramework).add(new RoomThermostatDevice(parameterList, element_id, ServiceFramework.getMessengerSytaVik(serviceFramework)));
                        } else if (deviceName.equalsIgnoreCase("HM-LC-Bl1PBU-FM") || deviceName.equalsIgnoreCase("HmLcBl1PbuFm")) {
                            ServiceFramework.getListeners(serviceFramework).add(new MultiSwitchDevice(parameterList, element_id, ServiceFramework.getMessengerSytaVik(serviceFramework), 0));
                        } else if (deviceName.equalsIgnoreCase("HM-LC-Dim1TPBU-FM") || deviceName.equalsIgnoreCase("HmLcDim1TpuFm")) {
                            ServiceFramework.getListeners(serviceFramework).add(new DimmerDevice(parameterList, "HM-LC-Dim1TPBU-FM", element_id, ServiceFramework.getMessengerSytaVik(serviceFramework)));
                        } else if ((deviceName.equalsIgnoreCase("HM-LC-Dim1T-FM")) || deviceName.equalsIgnoreCase("HmLcDim1TFm")) {
                            ServiceFramework.getListeners(serviceFramework).add(new DimmerDevice(parameterList, "HM-LC-Dim1T-FM", element_id, ServiceFramework.getMessengerSytaVik(serviceFramework)));
                        } else if ((deviceName.equalsIgnoreCase("HM-LC-Dim1T-DR")) || deviceName.equalsIgnoreCase("HmLcDim1TDr")) {
                            ServiceFramework.getListeners(serviceFramework).add(new DimmerDevice(parameterList, "HM-LC-Dim1T-DR", element_id, ServiceFramework.getMessengerSytaVik(serviceFramework)));
                        } else if ((deviceName.equalsIgnoreCase("HM-LC-Sw1PBU-FM")) || deviceName.equalsIgnoreCase("HmLcSw1PbuFm")) {
                            ServiceFramework.getListeners(serviceFramework).add(new MultiSwitchDevice(parameterList, element_id, ServiceFramework.getMessengerSytaVik(serviceFramework), 1));
                        } else if ((deviceName.equalsIgnoreCase("HM-LC-Sw1-FM")) || deviceName.equalsIgnoreCase("HmLcSw1Fm")) {
                            // Unlike the HmIP-PS branch, these switch models use the
                            // PowerSwitchDevice constructor that also takes a model string.
                            ServiceFramework.getListeners(serviceFramework).add(new PowerSwitchDevice(parameterList,"HM-LC-Sw1-FM", element_id, ServiceFramework.getMessengerSytaVik(serviceFramework)));
                        } else if ((deviceName.equalsIgnoreCase("HM-LC-Sw1-DR")) || deviceName.equalsIgnoreCase("HmLcSw1Dr")) {
                            ServiceFramework.getListeners(serviceFramework).add(new PowerSwitchDevice(parameterList, "HM-LC-Sw1-DR", element_id, ServiceFramework.getMessengerSytaVik(serviceFramework)));
                        } else if ((deviceName.equalsIgnoreCase("HM-LC-Sw1-Pl-DN-R1") || deviceName.equalsIgnoreCase("HmLcSw1PlDnR1"))) {
                            ServiceFramework.getListeners(serviceFramework).add(new MultiSwitchDevice(parameterList, element_id, ServiceFramework.getMessengerSytaVik(serviceFramework), 2));
                        } else if ((deviceName.equalsIgnoreCase("HM-LC-Sw1-Pl-DN-R2") || deviceName.equalsIgnoreCase("HmLcSw1PlDnR2"))) {
                            ServiceFramework.getListeners(serviceFramework).add(new MultiSwitchDevice(parameterList, element_id, ServiceFramework.getMessengerSytaVik(serviceFramework), 3));
                        } else if ((deviceName.equalsIgnoreCase("HM-LC-Sw2-FM") || deviceName.equalsIgnoreCase("HmLcSw2Fm"))) {
                            ServiceFramework.getListeners(serviceFramework).add(new MultiSwitchDevice(parameterList, element_id, ServiceFramework.getMessengerSytaVik(serviceFramework), 4));
                        } else if ((deviceName.equalsIgnoreCase("HM-LC-Sw4-PCB") || deviceName.equalsIgnoreCase("HMLCSw4PCB"))) {
                            ServiceFramework.getListeners(serviceFramework).add(new MultiSwitchDevice(parameterList, element_id, ServiceFramework.getMessengerSytaVik(serviceFramework), 5));
                        } else if (deviceName.equalsIgnoreCase("HM-SEC-SCO") || deviceName.equalsIgnoreCase("HmSecSCo")) {
                            ServiceFramework.getListeners(serviceFramework).add(new HmDevice(parameterList, element_id, ServiceFramework.getMessengerSytaVik(serviceFramework), 6));
                        } else if (deviceName.equalsIgnoreCase("HM-RC-4-3") || deviceName.equalsIgnoreCase("HMRC43")) {
                            ServiceFramework.getListeners(serviceFramework).add(new HmIpDevice(parameterList, element_id, ServiceFramework.getMessengerSytaVik(serviceFramework), 0));
                        } else if ((deviceName.equalsIgnoreCase("HM-Sec-SD-2") ||deviceName.equalsIgnoreCase("HmSecSD2"))) {
                            ServiceFramework.getListeners(serviceFramework).add(new HmDevice(parameterList, element_id, ServiceFramework.getMessengerSytaVik(serviceFramework), 7));
                        } else if ((deviceName.equalsIgnoreCase("HM-WDS30-OT2-SM") || deviceName.equalsIgnoreCase("HmWds30Ot2Sm"))) {
                            ServiceFramework.getListeners(serviceFramework).add(new HmDevice(parameterList, element_id, ServiceFramework.getMessengerSytaVik(serviceFramework), 1));
                        } else if ((deviceName.equalsIgnoreCase("HM-ES-TX-WM") || deviceName.equalsIgnoreCase("HMESTXWM") )) {
                            ServiceFramework.getListeners(serviceFramework).add(new EnergyMeterDevice(parameterList, element_id, ServiceFramework.getMessengerSytaVik(serviceFramework), serviceFramework.getApplicationContext(), serviceFramework.elementNameID));
                        } else if (deviceName.equalsIgnoreCase("HM-Sen-MDIR-O-2") || deviceName.equalsIgnoreCase("HMSenMDIRO2") ) {
                            // This uses the HmDevice constructor that takes a model string, as do
                            // the following HmIp-SMI and HmIP-SWDO branches.
                            ServiceFramework.getListeners(serviceFramework).add(new HmDevice(parameterList,"HM-Sen-MDIR-O-2", element_id, ServiceFramework.getMessengerSytaVik(serviceFramework), 0));
                        } else if (deviceName.equalsIgnoreCase("HmIp-SMI") || deviceName.equalsIgnoreCase("HmIpSmi")) {
                            ServiceFramework.getListeners(serviceFramework).add(new HmDevice(parameterList, "HmIp-SMI", element_id, ServiceFramework.getMessengerSytaVik(serviceFramework), 0));
                        } else if (deviceName.equalsIgnoreCase("HmIP-SWDO") || deviceName.equalsIgnoreCase("HmIPSWDO")) {
                            ServiceFramework.getListeners(serviceFramework).add(new HmDevice(parameterList, "HmIP-SWDO", element_id, ServiceFramework.getMessengerSytaVik(serviceFramework), 5));
                        } else if (deviceName.equalsIgnoreCase("HmIP-SWDO-I") || deviceName.equalsIgnoreCase("HmIPSWDOI")) {
                            ServiceFramework.getListeners(serviceFramework).add(new HmDevice(parameterList, "HmIP-SWDO-I", element_id, ServiceFramework.getMessengerSytaVik(serviceFramework), 5));
                        } else if (deviceName.equalsIgnoreCase("HmIP-SWDO-PL") || deviceName.equalsIgnoreCase("HmIPSWDOPL")) {
                            ServiceFramework.getListeners(serviceFramework).add(new HmDevice(parameterList, "HmIP-SWDO-PL", element_id, ServiceFramework.getMessengerSytaVik(serviceFramework), 5));
                        }  else if (deviceName.equalsIgnoreCase("HmIP-WRC2") || deviceName.equalsIgnoreCase("HmIPWRC2")) {
                            ServiceFramework.getListeners(serviceFramework).add(new HmIpDevice(parameterList, element_id, ServiceFramework.getMessengerSytaVik(serviceFramework), 2));
                        }  else if (deviceName.equalsIgnoreCase("HmIP-BRC2") || deviceName.equalsIgnoreCase("HmIPBRC2")) {
                            ServiceFramework.getListeners(serviceFramework).add(new HmIpDevice(parameterList, element_id, ServiceFramework.getMessengerSytaVik(serviceFramework), 1));
                        }  else if (deviceName.equalsIgnoreCase("HmIP-SWDM-B2") || deviceName.equalsIgnoreCase("HmIpSwdmB2")) {
                            ServiceFramework.getListeners(serviceFramework).add(new HmDevice(parameterList, element_id, ServiceFramework.getMessengerSytaVik(serviceFramework), 4));
                        }  else if (deviceName.equalsIgnoreCase("HmIP-SRH") || deviceName.equalsIgnoreCase("HmIPSRH")) {
                            ServiceFramework.getListeners(serviceFramework).add(new HmDevice(parameterList, element_id, ServiceFramework.getMessengerSytaVik(serviceFramework), 3));
                        }  else if (deviceName.equalsIgnoreCase("HmIP-SWSD") || deviceName.equalsIgnoreCase("HmIPSWSD")) {
                            ServiceFramework.getListeners(serviceFramework).add(new MultiSwitchDevice(parameterList, element_id, ServiceFramework.getMessengerSytaVik(serviceFramework), 7));
                        }  else if (deviceName.equalsIgnoreCase("HmIP-SWD") || deviceName.equalsIgnoreCase("HmIPSWD")) {
                            ServiceFramework.getListeners(serviceFramework).add(new HmIpSwdDevice(parameterList, element_id, ServiceFramework.getMessengerSytaVik(serviceFramework)));
                        } else if (deviceName.equalsIgnoreCase("HmIP-SWO-PR") || deviceName.equalsIgnoreCase("HmIPSWOPR")) {
                            // This is the last branch; no else follows, so unmatched names fall
                            // through without any log entry.
                            ServiceFramework.getListeners(serviceFramework).add(new HmIpWeatherSensor(parameterList, element_id, ServiceFramework.getMessengerSytaVik(serviceFramework)));
                        }
                    }

                    // The newest listener, at the end of the list, is the one announced. When this
                    // message added nothing, the previously last device has its parameters sent
                    // again.
                    if (!ServiceFramework.getListeners(serviceFramework).isEmpty()) {
                        HomematicDevice hmDevice = ServiceFramework.getListeners(serviceFramework).get(ServiceFramework.getListeners(serviceFramework).size() - 1);
                        // The length of this id array sets the length of parameterNames, which is
                        // passed alongside the value types and flags to sendParameters.
                        int[] parameterNameIds = hmDevice.getNameResIds();
                        String[] parameterNames = new String[parameterNameIds.length];

                        for (int j = 0; j < parameterNameIds.length; j++) {
                            // The entries of getNameResIds are string resource ids. They are
                            // resolved to text here before being sent.
                            parameterNames[j] = serviceFramework.getResources().getString(parameterNameIds[j]);
                        }

                        // Sends the element id together with the resolved names and the device's
                        // value types and flags as one announcement.
                        serviceFramework.sendParameters(hmDevice.getElementId(), parameterNames, hmDevice.getValueTypes(), hmDevice.getFlags() );
                    }
                    break;
                }
                // Message 122 is accepted without any action.
                case 122:
                    break;
                // Message 133 finishes the service first and logs afterwards. Nothing else is done
                // for this message.
                case 133:
                    serviceFramework.finish(true);
                    MainApplication.logger.error("Gestarte obwohl kein Parametrierung");
                    break;
                // If msg.obj is not a Bundle, the cast throws, and the outer catch logs it.
                case 126: {
                    Bundle extras = (Bundle) msg.obj;
                    String loggerlevel = extras.getString("Logger_Level");
                    // This is logged at error level so the change is recorded whatever the current
                    // root level is, short of OFF.
                    MainApplication.logger.error("Logger Level to Level: {}", loggerlevel);
                    if (MainApplication.rootLogger != null) {
                        // Logback's Level.toLevel falls back to DEBUG for a null or unrecognised
                        // name, so a bad value lowers the threshold instead of failing.
                        MainApplication.rootLogger.setLevel(Level.toLevel(loggerlevel));
                    }
                    break;
                }
                // Message 120 starts the status keepalive by queuing the first 1002 after 10
                // seconds.
                case 120: {
                    serviceFramework.handler_Messenger.sendEmptyMessageDelayed(1002, 10000);
                    break;
                }
                // The retry loop re-arms itself every 2 seconds. When the count reads 0 and then
                // 1, a request is sent each time. When it reads 2, the toast is shown and the
                // service finishes, so at most two requests go out before giving up.
                case 1000: {
                    // request the parameters again, give up after repeated attempts
                    int retries = ServiceFramework.getConnectionState(serviceFramework);
                    serviceFramework.connection_State = retries + 1;
                    // The check uses the value read before the increment, so the third firing is
                    // the first one to exceed the limit.
                    if (retries > 1) {
                        MainApplication.logger.error("service can only be started by sytaVik.");
                        Toast.makeText(serviceFramework.getApplicationContext(), serviceFramework.getResources().getString(R.string.TOAST_APP_Start), Toast.LENGTH_LONG).show();
                        serviceFramework.finish(true);
                        // The break comes before the re-queue below, so no further 1000 is
                        // scheduled and the loop ends here.
                        break;
                    }
                    MainApplication.logger.info("load again Parameter.");
                    Bundle bundle = new Bundle();
                    bundle.putString("APP_Name", serviceFramework.getResources().getString(R.string.app_name));
                    // Request 102 carries this app's name under the key APP_Name.
                    serviceFramework.send_to_sytaVik(Message.obtain(null, 102, bundle));
                    // Message 1000 requeues itself, so the loop continues until message 100
                    // removes it or the limit above is hit.
                    serviceFramework.handler_Messenger.sendEmptyMessageDelayed(1000, 2000L);
                    break;
                }
                // Message 1001 is the keepalive timeout. It only fires if no 1002 has removed and
                // re-queued it within 22 seconds.
                case 1001:
                    MainApplication.logger.error("sytaVik does not respond, finish service.");
                    serviceFramework.finish(true);
                    break;
                // This sends a status for the first listener's element id and restarts the
                // 22-second timeout. It does not requeue 1002 itself. With no listeners, no status
                // is sent and any pending timeout is left in place.
                case 1002: {
                    if (!ServiceFramework.getListeners(serviceFramework).isEmpty()) {
                        serviceFramework.sendStatus(ServiceFramework.getListeners(serviceFramework).get(0).getElementId());
                        // Removing before re-adding keeps a single pending timeout, instead of
                        // stacking several that could fire early.
                        serviceFramework.handler_Messenger.removeMessages(1001);
                        serviceFramework.handler_Messenger.sendEmptyMessageDelayed(1001, 22000L);
                    }
                    break;
                }
                // Message 1005 shows a notification text in the application's green colour
                // resource.
                case 1005: {
                    ServiceFramework.showNotificationText(serviceFramework, serviceFramework.getString(R.string.notification_text_copy_Logger_Files), ContextHelper.getColor(serviceFramework.getApplicationContext(), R.color.colorknXpressoGruen));
                    break;
                }
                // Message 123 reports the missing licence and cuts the device list down to three.
                case 123: {
                    try {
                        MainApplication.logger.info("keine Lizens");
                        final String string = serviceFramework.getString(R.string.notification_text_Main_no_License);
                        StringBuilder stringBuilder = new StringBuilder(string);
                        // The loop always emits three name slots joined by ", ", even when fewer
                        // names exist. Names ["A"] give "A, , ", and names ["A","B","C","D"] give
                        // "A, B, C".
                        for (int i = 0; i < 3; ) {
                            if (i < deviceNames.size()) {
                                stringBuilder.append(deviceNames.get(i));
                            }
                            if (++i < 3) {
                                stringBuilder.append(", ");
                            }
                        }

                        NotificationHelper notificationHelper = new NotificationHelper(serviceFramework.getApplicationContext());

                        // The text is set on the framework's shared builder, so later builds from
                        // that builder carry this text as well.
                        serviceFramework.notificationBuilder.setContentText(stringBuilder.toString());
                        // The notification is posted only when the permission check returns 0.
                        // Otherwise the failure is only logged, and the trimming below still runs.
                        if (ContextHelper.checkNotificationPermission(serviceFramework.getApplicationContext()) == 0) {
                            notificationHelper.notify(0, serviceFramework.notificationBuilder.build());
                        } else MainApplication.logger.error("no Notifikation");

                        // without licence only the first three devices are kept
                        while (ServiceFramework.getListeners(serviceFramework).size() > 3) {
                            // Removing index 3 repeatedly keeps indices 0 to 2, that is, the first
                            // three listeners added; each removed device is closed.
                            ServiceFramework.getListeners(serviceFramework).remove(3).close();
                        }

                    } catch (Exception e) {
                        MainApplication.logger.error("no licence e:{}", String.valueOf(e));
                    }

                    break;
                }
                // Message 1023 asks the framework's watchdog client to bind.
                case 1023: {
                    serviceFramework.watchDog.bind();
                    break;
                }
                // Unknown message codes are logged but still reported as handled.
                default:
                    MainApplication.logger.error("unknown message, what:{}", msg.what);
                    break;
            }
        } catch (Exception e) {
            // This catches failures in any case, including those from casts and list lookups, so
            // no exception escapes after the target cast.
            MainApplication.logger.error("fatal error, what:{}, e:{}", msg.what, e.toString());
        }
        return true;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // Type 0 delegates to the service dispatcher. Every other type handles watchdog messages
        // on the WatchDogClient target.
        switch (type) {
            case 0:
                return handleServiceMessage(msg);
            default:
                WatchDogClient watchDogClient = (WatchDogClient) target;
                // The value of ret is always true. The only false result is the early return when
                // the watchdog launch intent is missing.
                final boolean ret = true;

                try {
                    switch (msg.what) {
                        // Message 101 arrives 2 seconds after the watchdog activity is launched,
                        // carrying the launch intent. Binding failures are logged without
                        // retrying.
                        case 101:
                            try {
                                watchDogClient.bind();

                            } catch (Exception e) {
                                MainApplication.logger.error("WatchDog : on checkWatchDog Error  f1053+   e:{}", String.valueOf(e));
                            }
                            break;
                        // Message 100 launches the watchdog app's launcher activity. If that
                        // launch fails, the intent carried in msg.obj is started instead.
                        case 100: {
                            PackageManager packageManager;
                            try {
                                // If the package manager cannot be obtained, the message returns
                                // true without attempting any launch.
                                packageManager = watchDogClient.context.getPackageManager();
                            } catch (Exception e) {
                                MainApplication.logger.error("WatchDog : on checkWatchDog Error:f1051+  e:{}", String.valueOf(e));
                                return ret;
                            }
                            try {
                                // check if WatchDog is installed
                                Intent intent = packageManager.getLaunchIntentForPackage("com.sytavik.sytavik_watchdog");
                                // When the package is absent, the method returns false and skips
                                // the fallback launch.
                                if (intent == null) {
                                    return !ret;
                                }
                                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                // setFlags replaces any flags the launch intent already had.
                                // FLAG_ACTIVITY_NEW_TASK is what Android requires when
                                // startActivity is called from a context that is not an Activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                                );
                                // The watchdog app receives the extra Start with the value APP.
                                intent.putExtra("Start", "APP");

                                watchDogClient.context.startActivity(intent);
                                // This queues message 101 on the client's handler, with the intent
                                // attached, so binding is attempted 2 seconds after the launch.
                                watchDogClient.handler.sendMessageDelayed(
                                        Message.obtain(null, 101, intent), 2000);
                                // A successful launch returns here, so the fallback below runs
                                // only after an exception.
                                return ret;

                            } catch (ActivityNotFoundException anfe) {
                                MainApplication.logger.error("WatchDog : on checkWatchDog  ActivityNotFoundException Error:f1047+   e: {}", String.valueOf(anfe));
                            } catch (Exception e) {
                                MainApplication.logger.error("WatchDog : on checkWatchDog  Error:f1047+   e: {}", String.valueOf(e));
                            }
                            // fall back to the intent passed with the message
                            try {
                                // If msg.obj is null or not an Intent, this throws and is only
                                // logged.
                                watchDogClient.context.startActivity((Intent) msg.obj);
                            } catch (Exception e) {
                                MainApplication.logger.error("WatchDog : on checkWatchDog Error:f1051+  e:{}", String.valueOf(e));
                            }
                            break;
                        }
                        // Message 1004 answers with message 1003, which carries this app's name as
                        // a plain String object.
                        case 1004: {
                            watchDogClient.sendMessage(Message.obtain(null, 1003, watchDogClient.context.getResources().getString(R.string.app_name)));
                            break;
                        }
                        default:
                            // Any other code throws here and is caught at once by the enclosing
                            // catch. The message is therefore logged and still reported as
                            // handled.
                            throw new IllegalStateException("Unexpected value: " + msg.what);
                    }
                } catch (Exception e) {
                    MainApplication.logger.error("WatchDog : fatal error: f1052 +, what:{}, e:{}", msg.what, e.toString());

                }
                return ret;
        }
    }

}
