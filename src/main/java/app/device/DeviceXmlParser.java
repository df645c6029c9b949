/*
 * Turns device-state XML into updates on device objects, and also lists logger files through
 * MediaStore. parseResponse walks an XmlPullParser from its current event to END_DOCUMENT and
 * picks a branch by the type fixed at construction. For each "datapoint" start tag, the branch
 * reads attributes such as type, name, value, ise_id and timestamp, converts them, and writes the
 * results into numbered slots of the target. It does this through the target's value arrays or its
 * store and update methods. Boolean datapoints become "1" or "0", and several branches compare
 * against a cached string before calling sendValue. Pull-parser and I/O errors are logged and end
 * that walk, and updates already made are kept.
 */
package app.device;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.sytavik.sytavik_homematic.MainApplication;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An instance holds only two final fields, so all device state lives in the target object.
 * parseResponse can be called again with a new parser for each response, and each call starts from
 * whatever event that parser is on. The Context constructor builds an instance whose target is a
 * ContentResolver, and queryLogFiles is the only method written for that target.
 */
public final class DeviceXmlParser implements XmlResponseHandler {

    /**
     * Selects the branch in parseResponse. The values 0 to 19 have explicit cases, and any other
     * value, including 21 from the Context constructor, reaches the default branch. The value is
     * never checked against the class of target when it is set.
     */
    public final int type;
    /**
     * Declared as Object so that one field can hold any of the device classes or a
     * ContentResolver. Each parse branch casts it as its first statement, outside that branch's
     * try block. A wrong pairing therefore throws ClassCastException out of parseResponse before
     * any XML is read.
     */
    public final Object target;

    /**
     * The type must agree with the runtime class of device: 0, 6 and 15 need MultiSwitchDevice; 1,
     * 4 and 16 need HmIpDevice; 7 needs PowerSwitchDevice; 8 PowerMeterDevice; 10
     * HmIpTempHumidityDisplay; 11 HmIpSwdDevice; 14 HmIpWeatherSensor; 17 and 18 HmIpRadiatorThermostat; every
     * other value, including 2, 3, 5, 9, 12, 13 and 19, needs HmDevice.
     */
    public DeviceXmlParser(HomematicDeviceThread device, int type) {
        // Both values are stored as given. A type that does not match the device class is only
        // noticed when parseResponse performs its cast.
        this.type = type;
        this.target = device;
    }

    /**
     * Lists MediaStore entries whose RELATIVE_PATH equals subPath plus "/_sytaVik/Logger/". For
     * example, subPath "Documents" gives "Documents/_sytaVik/Logger/". Returns null when the
     * query throws, including when target is not a ContentResolver, so callers must check for
     * null. The cursor is not closed here, so closing it is the caller's job.
     */
    public Cursor queryLogFiles(Uri uri, String subPath) {
        // MediaStore RELATIVE_PATH values end with a slash, which is why the suffix keeps its
        // trailing "/". Because the selection uses "=", only files directly in the Logger folder
        // match, not files in its subfolders.
        String relativePath = subPath + File.separator + "_sytaVik/Logger/";
        Cursor cursor = null;
        try {
            // Column order matters to callers. Index 0 is the display name and index 1 is the row
            // id that identifies the entry within the queried uri.
            String[] projection = new String[]{
                    MediaStore.MediaColumns.DISPLAY_NAME,
                    MediaStore.Files.FileColumns._ID};
            // The "?" placeholder is bound from selectionArgs, so the path is passed as a value
            // rather than spliced into the selection text. A subPath containing quotes therefore
            // needs no escaping.
            final String selection = MediaStore.MediaColumns.RELATIVE_PATH + "=?";
            final String[] selectionArgs = new String[]{
                    relativePath
            };
            // The cast sits inside the try block, so a non-ContentResolver target ends in the
            // catch block below. A null sort order leaves row order to the provider.
            // ContentResolver.query may itself return null, and that null is passed straight
            // through.
            cursor = ((ContentResolver) target).query(uri, projection, selection, selectionArgs, null);
        } catch (Exception e) {
            // After logging, cursor is still null, so the method returns null for any failure
            // during the query.
            MainApplication.logger.error("Files_sytaVik_PlugIn : getCursor e:{}", String.valueOf(e));
        }
        return cursor;
    }

    @Override
    public void parseResponse(XmlPullParser parser) {
        // Types 0, 1, 2, 3 and 11 and the default case are parsed inline, and the other values
        // delegate to private methods. Every branch loops over parser events until END_DOCUMENT,
        // so after one call the parser is exhausted and cannot be reused for another type.
        switch (this.type) {
            case 0: {
                // The cast is done before the try block, so a target of the wrong class throws
                // ClassCastException to the caller instead of being logged.
                final MultiSwitchDevice device = (MultiSwitchDevice) this.target;
                try {
                    // The loop starts at the parser's current event rather than rewinding. Tags
                    // the caller has already consumed are not seen.
                    int eventType = parser.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                // The walk is flat over all events, so datapoint tags are found at
                                // any nesting depth. Other elements, such as device or channel
                                // tags, are stepped over without effect.
                                if (parser.getName().equalsIgnoreCase("datapoint")) {
                                    final String type = parser.getAttributeValue(null, "type");
                                    final String name = parser.getAttributeValue(null, "name");
                                    final String value = parser.getAttributeValue(null, "value");
                                    final String iseId = parser.getAttributeValue(null, "ise_id");
                                    // Calling equals on the literal is null-safe, so a datapoint
                                    // without a type attribute is skipped here rather than
                                    // throwing.
                                    if ("STATE".equals(type)) {
                                        try {
                                            // channel number taken from a name like "<address>:<channel>.STATE"
                                            int channel = Integer.parseInt(name.split(":")[1].split("\\.")[0]);
                                            // Worked example: for the name "ABC:2.STATE",
                                            // splitting at ":" gives "2.STATE" and cutting at "."
                                            // gives channel 2. commandIndex becomes 1 and, after
                                            // the increment, the value slot becomes 5. In general,
                                            // channel N uses value slot N+3 and command slot N-1.
                                            // A name with no ":" or no number throws inside this
                                            // try block and is logged below.
                                            final int commandIndex = channel - 1;
                                            // Only a case-insensitive "true" gives "1". The
                                            // strings "false", "1" and "" all give "0". A missing
                                            // value attribute throws NullPointerException, which
                                            // the inner catch block handles.
                                            final String s = value.equalsIgnoreCase("true") ? "1" : "0";
                                            // commandIndex has to be computed before this
                                            // increment, because afterwards channel holds the
                                            // value slot rather than the channel number.
                                            channel += 3;
                                            final String[] values = device.values;
                                            // sendValue reports only a real change to the host, and
                                            // the cached string is written after it returns. If
                                            // sendValue throws, the cache keeps the old value
                                            // and the next matching datapoint tries again.
                                            if (!values[channel].equals(s)) {
                                                device.sendValue(channel, s);
                                                values[channel] = s;
                                            }
                                            final String[] iseIds = device.iseIds;
                                            // Both ise_id slots are rewritten for every STATE
                                            // datapoint, even when the value is unchanged. They
                                            // therefore always reflect the latest document, while
                                            // sendValue only runs on a change.
                                            iseIds[channel] = iseId;
                                            iseIds[commandIndex] = iseId;
                                        } catch (Exception e) {
                                            // This inner catch block covers one datapoint at a
                                            // time. A bad name, a null value or a channel beyond
                                            // the array bounds skips only that datapoint, and the
                                            // loop goes on to the next event.
                                            MainApplication.logger.error("Device_HM_LC_Sw4_PCB : Kanal konnt nicht erkannt werden {}", String.valueOf(e));
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        // next() moves to the following event and returns its type. The loop test
                        // then stops once END_DOCUMENT is reached.
                        eventType = parser.next();
                    }
                } catch (XmlPullParserException e) {
                    // A malformed document stops the walk here. Slots already changed by earlier
                    // datapoints keep their new values.
                    MainApplication.logger.error("Device_HM_LC_Sw4_PCB : parsing file, {}", String.valueOf(e));
                } catch (IOException e) {
                    MainApplication.logger.error("Device_HM_LC_Sw4_PCB : reading file, {}", String.valueOf(e));
                }
            }
            break;
            case 1: {
                // In this button device branch, the PRESS datapoints store the device's configured
                // setting number together with the datapoint timestamp, and the datapoint's own
                // value is ignored. LOW_BAT is handled through the cached value array.
                final HmIpDevice device = (HmIpDevice) this.target;
                try {
                    int eventType = parser.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        String name;
                        switch (eventType) {
                            // This case has no break, but it is the last label in the switch, so
                            // control simply leaves the switch and reaches next().
                            case XmlPullParser.START_TAG:
                                name = parser.getName();
                                if (name.equalsIgnoreCase("datapoint")) {
                                    String channel = parser.getAttributeValue(null, "name");
                                    String type = parser.getAttributeValue(null, "type");
                                    String value = parser.getAttributeValue(null, "value");
                                    String timestamp = parser.getAttributeValue(null, "timestamp");
                                    // Switching on a String calls hashCode on it. A datapoint
                                    // without a type attribute therefore throws
                                    // NullPointerException, which neither catch block below
                                    // handles, so it escapes parseResponse.
                                    switch (type) {
                                        case "PRESS_LONG":
                                            // The leading ":" in each suffix pins the exact
                                            // channel. A name ending in ":11.PRESS_LONG" does not
                                            // match ":1.PRESS_LONG", because the character before
                                            // "1." is "1", not ":".
                                            if (channel.endsWith(":1.PRESS_LONG")) {
                                                // Long presses map channel N to slot 2N-1 and use
                                                // the setting N+2. For example, channel 3 stores
                                                // Integer.toString(setting5) in slot 5 with the
                                                // datapoint's timestamp.
                                                device.storeValue(1, Integer.toString(device.setting3), timestamp);
                                            } else if (channel.endsWith(":2.PRESS_LONG")) {
                                                device.storeValue(3, Integer.toString(device.setting4), timestamp);
                                            } else if (channel.endsWith(":3.PRESS_LONG")) {
                                                device.storeValue(5, Integer.toString(device.setting5), timestamp);
                                            } else if (channel.endsWith(":4.PRESS_LONG")) {
                                                device.storeValue(7, Integer.toString(device.setting6), timestamp);
                                            }
                                            break;
                                        case "PRESS_SHORT":
                                            if (channel.endsWith(":1.PRESS_SHORT")) {
                                                // Short presses map channel N to slot 2N-2 and use
                                                // the same setting as the long press on that
                                                // channel. Channel 1 shares setting3 with its long
                                                // press but stores into slot 0 instead of slot 1.
                                                device.storeValue(0, Integer.toString(device.setting3), timestamp);
                                            } else if (channel.endsWith(":2.PRESS_SHORT")) {
                                                device.storeValue(2, Integer.toString(device.setting4), timestamp);
                                            } else if (channel.endsWith(":3.PRESS_SHORT")) {
                                                device.storeValue(4, Integer.toString(device.setting5), timestamp);
                                            } else if (channel.endsWith(":4.PRESS_SHORT")) {
                                                device.storeValue(6, Integer.toString(device.setting6), timestamp);
                                            }
                                            break;
                                        case "LOW_BAT":
                                            // Reassigning value is harmless because the variable
                                            // is local to this datapoint. After this line, slot 8
                                            // is compared against "1" or "0" instead of the raw
                                            // text.
                                            value = value.equalsIgnoreCase("true") ? "1" : "0";
                                            if (!device.values[8].equals(value)) {
                                                device.sendValue(8, value);
                                                device.values[8] = value;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                        }
                        eventType = parser.next();
                    }
                } catch (XmlPullParserException e) {
                    MainApplication.logger.error("Device_Hm_Sec_SCo : analyse file, {}", String.valueOf(e));
                } catch (IOException e) {
                    MainApplication.logger.error("Device_Hm_Sec_SCo : reading file, {}", String.valueOf(e));
                }
            }
            break;
            case 2: {
                // Motion sensor layout: slot 0 is motion as "1"/"0", slot 1 is the raw brightness
                // text, and slot 2 is low battery as "1"/"0".
                final HmDevice device = (HmDevice) this.target;
                try {
                    int eventType = parser.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                if (parser.getName().equalsIgnoreCase("datapoint")) {
                                    final String type = parser.getAttributeValue(null, "type");
                                    final String value = parser.getAttributeValue(null, "value");
                                    // A null type attribute makes this String switch throw
                                    // NullPointerException, which the catch blocks below do not
                                    // cover.
                                    switch (type) {
                                        case "MOTION":
                                            final String s = ((value.equalsIgnoreCase("true")) ? "1" : "0");
                                            if (!device.values[0].equals(s)) {
                                                device.sendValue(0, s);
                                                device.values[0] = s;
                                            }
                                            break;
                                        case "ILLUMINATION":
                                        // ILLUMINATION and BRIGHTNESS share slot 1, so when both
                                        // appear, the one later in the document wins. The
                                        // comparison is on raw text, so "12" followed by "12.0"
                                        // counts as a change and calls sendValue.
                                        case "BRIGHTNESS":
                                            if (!device.values[1].equals(value)) {
                                                device.sendValue(1, value);
                                                device.values[1] = value;
                                            }
                                            break;
                                        case "LOW_BAT":
                                            final String s2 = ((value.equalsIgnoreCase("true")) ? "1" : "0");
                                            if (!device.values[2].equals(s2)) {
                                                device.sendValue(2, s2);
                                                device.values[2] = s2;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        eventType = parser.next();
                    }
                } catch (XmlPullParserException e) {
                    MainApplication.logger.error("Device_HM_Sen_MDIR_O_2 : parsing file, {}", String.valueOf(e));
                } catch (IOException e) {
                    MainApplication.logger.error("Device_HM_Sen_MDIR_O_2 : reading file, {}", String.valueOf(e));
                }
            }
            break;
            case 3: {
                // iseId is only ever written to the log and is never stored on the device.
                String iseId;
                final HmDevice device = (HmDevice) this.target;
                try {
                    int eventType = parser.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                final String s = parser.getName();
                                if (s.equalsIgnoreCase("device")) {
                                    // Every device element logs its ise_id at info level. The
                                    // datapoints that follow are not filtered by which device they
                                    // belong to.
                                    iseId = parser.getAttributeValue(null, "ise_id");
                                    MainApplication.logger.info("deviceid={}", iseId);
                                }
                                if (s.equalsIgnoreCase("datapoint")) {
                                    final String name = parser.getAttributeValue(null, "name");
                                    final String type = parser.getAttributeValue(null, "type");
                                    final String value = parser.getAttributeValue(null, "value");
                                    switch (type) {
                                        case "LOW_BAT":
                                            // Only the battery flag on channel 0 is used. LOW_BAT
                                            // datapoints on other channels fall through to the
                                            // break without effect.
                                            if (name.endsWith(":0.LOW_BAT")) {
                                                device.storeText(4, value.equalsIgnoreCase("true") ? "1" : "0");
                                            }
                                            break;
                                        case "TEMPERATURE":
                                            if (name.endsWith(":1.TEMPERATURE")) {
                                                // TEMPERATURE on channel N goes to text slot N-1 as
                                                // the raw string, so channel 4 fills slot 3.
                                                // Channels other than 1 to 4 are ignored, and no
                                                // change check is made here before storeText.
                                                device.storeText(0, value);
                                            } else if (name.endsWith(":2.TEMPERATURE")) {
                                                device.storeText(1, value);
                                            } else if (name.endsWith(":3.TEMPERATURE")) {
                                                device.storeText(2, value);
                                            } else if (name.endsWith(":4.TEMPERATURE")) {
                                                device.storeText(3, value);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        eventType = parser.next();
                    }
                } catch (final XmlPullParserException ex) {
                    MainApplication.logger.error("Device_HM_WDS30_OT2_SM : parsing file, {}", String.valueOf(ex));
                } catch (final IOException ex) {
                    MainApplication.logger.error("Device_HM_WDS30_OT2_SM : reading file, {}", String.valueOf(ex));
                }
            }
            break;
            case 4:
                // Types 4 to 19, except 11, hand the parser to private methods. Each of these
                // casts target first and then runs the same event loop with its own
                // datapoint-to-slot table.
                this.parseButtonEvents(parser);
                break;
            case 5:
                this.parseValveLevel(parser);
                break;
            case 6:
                this.parseEnergyDatapoints(parser);
                break;
            case 7:
                this.parseStateUnreach(parser);
                break;
            case 8:
                this.parseMeterValues(parser);
                break;
            case 9:
                this.parseWindowSensor(parser);
                break;
            case 10:
                this.parseThermostat(parser);
                break;
            case 11: {
                // Water detector layout: ALARMSTATE, MOISTURE_DETECTED, WATERLEVEL_DETECTED,
                // LOW_BAT and UNREACH go to slots 0 to 4 as "1"/"0" through updateValueIfChanged.
                // No ise_ids are recorded in this branch.
                final HmIpSwdDevice device = (HmIpSwdDevice) this.target;
                try {
                    int eventType = parser.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                if (parser.getName().equalsIgnoreCase("datapoint")) {
                                    final String type = parser.getAttributeValue(null, "type");
                                    final String value = parser.getAttributeValue(null, "value");
                                    // As in the other String switches, a missing type attribute
                                    // throws NullPointerException past the catch blocks.
                                    switch (type) {
                                        case "ALARMSTATE":
                                            final String s10 = value.equalsIgnoreCase("true") ? "1" : "0";
                                            device.updateValueIfChanged(0, s10);
                                            break;
                                        case "MOISTURE_DETECTED":
                                            final String s11 = value.equalsIgnoreCase("true") ? "1" : "0";
                                            device.updateValueIfChanged(1, s11);
                                            break;
                                        case "WATERLEVEL_DETECTED":
                                            final String s12 = value.equalsIgnoreCase("true") ? "1" : "0";
                                            device.updateValueIfChanged(2, s12);
                                            break;
                                        case "LOW_BAT":
                                            final String s13 = value.equalsIgnoreCase("true") ? "1" : "0";
                                            device.updateValueIfChanged(3, s13);
                                            break;
                                        case "UNREACH":
                                            final String s14 = value.equalsIgnoreCase("true") ? "1" : "0";
                                            device.updateValueIfChanged(4, s14);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        eventType = parser.next();
                    }
                } catch (final XmlPullParserException e) {
                    MainApplication.logger.error("parsing file, {}", String.valueOf(e));
                } catch (final IOException e) {
                    MainApplication.logger.error("reading file, {}", String.valueOf(e));
                }
            }
            break;
            case 12:
                this.parseLowBatState(parser);
                break;
            case 13:
                this.parseSabotageState(parser);
                break;
            case 14:
                this.parseWeatherStation(parser);
                break;
            case 15:
                this.parseSmokeDetector(parser);
                break;
            case 16:
                this.parseButtonPress(parser);
                break;
            case 17:
                this.parseClimateValues(parser);
                break;
            case 18:
                this.parseClimateValuesAlt(parser);
                break;
            case 19:
                this.parseStateLowBat(parser);
                break;
            default:
                // The default branch serves every type without its own case, including 21. The
                // values array is read once, and because Java arrays are references, writes
                // through it land in the device's own array.
                final HmDevice device = (HmDevice) this.target;
                final String[] values = device.values;
                try {
                    int eventType = parser.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                if (parser.getName().equalsIgnoreCase("datapoint")) {
                                    final String type = parser.getAttributeValue(null, "type");
                                    final String value = parser.getAttributeValue(null, "value");
                                    switch (type) {
                                        case "LOW_BAT":
                                            final String s8 = value.equalsIgnoreCase("true") ? "1" : "0";
                                            // LOW_BAT uses slot 1 and STATE uses slot 0. Both
                                            // accept only a case-insensitive "true" as "1", and
                                            // each calls sendValue before the cache is updated.
                                            if (!values[1].equals(s8)) {
                                                device.sendValue(1, s8);
                                                values[1] = s8;
                                            }
                                            break;
                                        case "STATE":
                                            final String s9 = value.equalsIgnoreCase("true") ? "1" : "0";
                                            if (!values[0].equals(s9)) {
                                                device.sendValue(0, s9);
                                                values[0] = s9;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        eventType = parser.next();
                    }
                } catch (XmlPullParserException e) {
                    MainApplication.logger.error("Device_Hm_Sec_SD_2 : parsing file, {}", String.valueOf(e));
                } catch (IOException e) {
                    MainApplication.logger.error("Device_Hm_Sec_SD_2 : reading file, {}", String.valueOf(e));
                }
                break;
        }
    }

    private final void parseValveLevel(final XmlPullParser xmlPullParser) {
        // Actuator with up to 12 channel levels in slots 0 to 11, followed by valve states in
        // slots starting at 12, with both indexed through HmDevice.parseChannelIndex.
        final HmDevice hmDevice = (HmDevice) this.target;
        final String[] values = hmDevice.values;
        try {
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (xmlPullParser.getName().equalsIgnoreCase("datapoint")) {
                            final String name = xmlPullParser.getAttributeValue(null, "name");
                            final String type = xmlPullParser.getAttributeValue(null, "type");
                            final String value = xmlPullParser.getAttributeValue(null, "value");
                            // The hash switch only narrows the candidates, and the equals test in
                            // each case decides. A type whose hash matches a label but whose text
                            // differs is ignored, and so is any type without a case. A null type
                            // throws NullPointerException out of the method.
                            switch (type.hashCode()) {
                                case 72328036:
                                    // The name must also end in ".LEVEL" before a channel index is
                                    // looked up. parseChannelIndex returning -1 means the
                                    // datapoint is skipped.
                                    if (type.equals("LEVEL") && name.endsWith(".LEVEL")) {
                                        final int channelIndex = HmDevice.parseChannelIndex(name);
                                        if (channelIndex != -1) {
                                            try {
                                                // An empty value leaves the slot as it was instead
                                                // of forcing it to 0.
                                                if (!value.isEmpty()) {
                                                    // level 0..1 scaled to 0..255 and clamped
                                                    float level = Float.parseFloat(value) * 255.0f;
                                                    if (level > 255.0f) {
                                                        level = 255.0f;
                                                    }
                                                    if (level < 0.0f) {
                                                        level = 0.0f;
                                                    }
                                                    // Worked values: "0.5" gives 127.5 and "127.5", "1"
                                                    // gives "255.0", "1.2" gives 306 clamped to "255.0",
                                                    // and "-0.1" gives "0.0". Since the cache holds this
                                                    // formatted text, repeating "1" and "1.0" both
                                                    // produce "255.0" and send nothing the second time.
                                                    final String string = Float.toString(level);
                                                    if (!values[channelIndex].equals(string)) {
                                                        hmDevice.sendValue(channelIndex, string);
                                                        values[channelIndex] = string;
                                                    }
                                                    break;
                                                }
                                                break;
                                            } catch (Exception e) {
                                                // Any exception in the conversion or in the slot
                                                // access, such as a non-numeric value or an index
                                                // past the array, is logged with the raw value. The
                                                // loop then moves on.
                                                MainApplication.logger.error("HmIP_FALMOT_C12 : Error bei value:{}  e:{}", value, e.getMessage());
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                    break;
                                case -564988702:
                                    if (type.equals("VALVE_STATE")) {
                                        final int channelIndex = HmDevice.parseChannelIndex(name);
                                        if (channelIndex != -1) {
                                            // valve states are stored after the 12 level slots
                                            final int n = channelIndex + 12;
                                            // Only the exact string "4" counts as "1", and every
                                            // other valve state, including "", becomes "0". Unlike
                                            // LEVEL, this path has no inner try block, and a
                                            // NullPointerException from a missing value is not
                                            // caught here.
                                            final String s = (value.equals("4") ? "1" : "0");
                                            if (!values[n].equals(s)) {
                                                hmDevice.sendValue(n, s);
                                                values[n] = s;
                                            }
                                            break;
                                        }
                                        break;
                                    }
                                    break;
                            }
                        }
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            MainApplication.logger.error("HmIP_FALMOT_C12 : parsing file, {}", String.valueOf(e));
        } catch (IOException e) {
            MainApplication.logger.error("HmIP_FALMOT_C12 : reading file, {}", String.valueOf(e));
        }
    }

    /**
     * Required by XmlResponseHandler. The parse methods read attributes only, so element text is
     * not needed by any branch.
     */
    @Override
    public void handleText(final String s) {
        // text content is not used by any device type
    }

    private final void parseStateLowBat(final XmlPullParser xmlPullParser) {
        // Slot layout for type 19: STATE in slot 0, battery in slot 1 and UNREACH in slot 2, each
        // sent only on change. The battery datapoint is matched as "LOWBAT" without an underscore,
        // so a "LOW_BAT" datapoint does nothing here.
        final HmDevice hmDevice = (HmDevice) this.target;
        final String[] values = hmDevice.values;
        try {
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (xmlPullParser.getName().equalsIgnoreCase("datapoint")) {
                            final String type = xmlPullParser.getAttributeValue(null, "type");
                            final String value = xmlPullParser.getAttributeValue(null, "value");
                            switch (type.hashCode()) {
                                case 79219825:
                                    if (type.equals("STATE")) {
                                        // Only a case-insensitive "true" gives "1". A numeric
                                        // STATE such as "1" is stored as "0" in this method.
                                        final String s = value.equalsIgnoreCase("true") ? "1" : "0";
                                        if (!values[0].equals(s)) {
                                            hmDevice.sendValue(0, s);
                                            values[0] = s;
                                            break;
                                        }
                                        break;
                                    }
                                    break;
                                case -2043536319:
                                    if (type.equals("LOWBAT")) {
                                        final String s2 = value.equalsIgnoreCase("true") ? "1" : "0";
                                        if (!values[1].equals(s2)) {
                                            hmDevice.sendValue(1, s2);
                                            values[1] = s2;
                                            break;
                                        }
                                        break;
                                    }
                                    break;
                                case 439324250:
                                    if (type.equals("UNREACH")) {
                                        final String s3 = value.equalsIgnoreCase("true") ? "1" : "0";
                                        if (!values[2].equals(s3)) {
                                            hmDevice.sendValue(2, s3);
                                            values[2] = s3;
                                            break;
                                        }
                                        break;
                                    }
                                    break;
                            }
                        }
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            MainApplication.logger.error("parsing file, {}", String.valueOf(e));
        } catch (IOException e) {
            MainApplication.logger.error("reading file, {}", String.valueOf(e));
        }
    }

    private final void ignoreB(final String s) {
    }

    private final void ignoreC(final String s) {
    }

    private final void ignoreD(final String s) {
    }

    private final void ignoreE(final String s) {
    }

    private final void ignoreF(final String s) {
    }

    private final void ignoreG(final String s) {
    }

    private final void ignoreH(final String s) {
    }

    private final void ignoreJ(final String s) {
    }

    private final void ignoreK(final String s) {
    }

    private final void ignoreL(final String s) {
    }

    private final void ignoreM(final String s) {
    }

    private final void ignoreN(final String s) {
    }

    private final void ignoreO(final String s) {
    }

    private final void ignoreP(final String s) {
    }

    private final void ignoreQ(final String s) {
    }

    private final void ignoreS(final String s) {
    }

    private final void ignoreT(final String s) {
    }

    private final void ignoreU(final String s) {
    }

    private final void ignoreV(final String s) {
    }

    private final void ignoreW(final String s) {
    }

    private final void ignoreX(final String s) {
    }

    private final void parseButtonEvents(final XmlPullParser xmlPullParser) {
        // Two-channel button: PRESS_SHORT on channels 1 and 2 goes to slots 0 and 2 with setting3
        // and setting4. PRESS_LONG goes to slots 1 and 3 with setting5 and setting6. This is a
        // different pairing from type 1, where both presses of a channel share one setting.
        // LOW_BAT and UNREACH use slots 4 and 5.
        final HmIpDevice hmIpDevice = (HmIpDevice) this.target;
        final String[] values = hmIpDevice.values;
        try {
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (xmlPullParser.getName().equalsIgnoreCase("datapoint")) {
                            final String name = xmlPullParser.getAttributeValue(null, "name");
                            final String type = xmlPullParser.getAttributeValue(null, "type");
                            final String value = xmlPullParser.getAttributeValue(null, "value");
                            final String timestamp = xmlPullParser.getAttributeValue(null, "timestamp");
                            // Dispatch is by hash and then equals, so only the listed type strings
                            // have any effect. A missing type throws NullPointerException out of
                            // the method.
                            switch (type.hashCode()) {
                                case 1075747946:
                                    if (type.equals("LOW_BAT")) {
                                        final String s = value.equalsIgnoreCase("true") ? "1" : "0";
                                        if (!values[4].equals(s)) {
                                            hmIpDevice.sendValue(4, s);
                                            values[4] = s;
                                            break;
                                        }
                                        break;
                                    }
                                    break;
                                case 954643776:
                                    if (type.equals("PRESS_SHORT")) {
                                        if (name.endsWith(":1.PRESS_SHORT")) {
                                            // The datapoint's value is not used. The stored value
                                            // is the configured setting as text, handed to
                                            // storeValueIfSet with the timestamp, so the device
                                            // decides what to do with repeated timestamps.
                                            hmIpDevice.storeValueIfSet(0, Integer.toString(hmIpDevice.setting3), timestamp);
                                            break;
                                        }
                                        if (name.endsWith(":2.PRESS_SHORT")) {
                                            hmIpDevice.storeValueIfSet(2, Integer.toString(hmIpDevice.setting4), timestamp);
                                            break;
                                        }
                                        break;
                                    }
                                    break;
                                case 439324250:
                                    if (type.equals("UNREACH")) {
                                        final String s2 = value.equalsIgnoreCase("true") ? "1" : "0";
                                        if (!values[5].equals(s2)) {
                                            hmIpDevice.sendValue(5, s2);
                                            values[5] = s2;
                                            break;
                                        }
                                        break;
                                    }
                                    break;
                                case -1909069544:
                                    if (type.equals("PRESS_LONG")) {
                                        if (name.endsWith(":1.PRESS_LONG")) {
                                            hmIpDevice.storeValueIfSet(1, Integer.toString(hmIpDevice.setting5), timestamp);
                                            break;
                                        }
                                        if (name.endsWith(":2.PRESS_LONG")) {
                                            hmIpDevice.storeValueIfSet(3, Integer.toString(hmIpDevice.setting6), timestamp);
                                            break;
                                        }
                                        break;
                                    }
                                    break;
                            }
                        }
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            MainApplication.logger.error("analyse file, {}", String.valueOf(e));
        } catch (IOException e) {
            MainApplication.logger.error("reading file, {}", String.valueOf(e));
        }
    }

    /**
     * Maps heating-control datapoints to HmIpRadiatorThermostat slots. Slot 15 is a derived mode: "0" after
     * SET_POINT_MODE "0", "4" while frost protection is on, and 1..4 when the set point matches a
     * configured temperature. Several ise_ids go into two neighbouring slots so that each pair
     * refers to the same datapoint.
     */
    private final void parseClimateValues(final XmlPullParser xmlPullParser) {
        final HmIpRadiatorThermostat climateDevice = (HmIpRadiatorThermostat) this.target;
        // iseIds is the device's own array. Several datapoints write two neighbouring entries, for
        // example 11 and 12, and these pairs stay equal after each such datapoint.
        final String[] iseIds = climateDevice.iseIds;
        try {
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (xmlPullParser.getName().equalsIgnoreCase("datapoint")) {
                            final String type = xmlPullParser.getAttributeValue(null, "type");
                            final String value = xmlPullParser.getAttributeValue(null, "value");
                            final String iseId = xmlPullParser.getAttributeValue(null, "ise_id");
                            switch (type.hashCode()) {
                                case 1831061840:
                                    // The profile number is passed on as raw text to slot 12. Its
                                    // ise_id is stored in slots 11 and 12.
                                    if (type.equals("ACTIVE_PROFILE")) {
                                        climateDevice.updateValueIfChanged(12, value);
                                        iseIds[12] = iseId;
                                        iseIds[11] = iseId;
                                        break;
                                    }
                                    break;
                                case 1075747946:
                                    if (type.equals("LOW_BAT")) {
                                        // Battery in slot 16 and reachability in slot 17 both use
                                        // the "true" to "1" rule, like every boolean in this
                                        // method.
                                        final String s = (value.equalsIgnoreCase("true") ? "1" : "0");
                                        climateDevice.updateValueIfChanged(16, s);
                                        iseIds[16] = iseId;
                                        break;
                                    }
                                    break;
                                case 1977184291:
                                    if (type.equals("ACTUAL_TEMPERATURE")) {
                                        climateDevice.updateValueIfChanged(0, value);
                                        iseIds[0] = iseId;
                                        break;
                                    }
                                    break;
                                case 439324250:
                                    if (type.equals("UNREACH")) {
                                        final String s2 = (value.equalsIgnoreCase("true") ? "1" : "0");
                                        climateDevice.updateValueIfChanged(17, s2);
                                        iseIds[17] = iseId;
                                        break;
                                    }
                                    break;
                                case 993891196:
                                    if (type.equals("PARTY_MODE")) {
                                        final String s3 = (value.equalsIgnoreCase("true") ? "1" : "0");
                                        climateDevice.updateValueIfChanged(7, s3);
                                        iseIds[7] = iseId;
                                        break;
                                    }
                                    break;
                                case -37968044:
                                    if (type.equals("FROST_PROTECTION")) {
                                        final String s4 = (value.equalsIgnoreCase("true") ? "1" : "0");
                                        climateDevice.updateValueIfChanged(9, s4);
                                        iseIds[9] = iseId;
                                        iseIds[8] = iseId;
                                        // Only switching frost protection on touches slot 15.
                                        // Turning it off leaves slot 15 at "4" until a
                                        // SET_POINT_MODE of "0" or a matching set point overwrites
                                        // it.
                                        if (s4.equalsIgnoreCase("1")) {
                                            climateDevice.updateValueIfChanged(15, "4");
                                            break;
                                        }
                                        break;
                                    }
                                    break;
                                case -1249563857:
                                    if (type.equals("SET_POINT_MODE")) {
                                        climateDevice.updateValueIfChanged(4, value);
                                        iseIds[4] = iseId;
                                        iseIds[3] = iseId;
                                        // Only the mode text "0" resets slot 15. Other mode values
                                        // are stored in slot 4 without touching slot 15.
                                        if (value.equalsIgnoreCase("0")) {
                                            climateDevice.updateValueIfChanged(15, "0");
                                            break;
                                        }
                                        break;
                                    }
                                    break;
                                case -2048558881:
                                    if (type.equals("BOOST_MODE")) {
                                        final String s5 = (value.equalsIgnoreCase("true") ? "1" : "0");
                                        climateDevice.updateValueIfChanged(6, s5);
                                        iseIds[6] = iseId;
                                        iseIds[5] = iseId;
                                        break;
                                    }
                                    break;
                                case -1833677982:
                                    if (type.equals("WINDOW_STATE")) {
                                        climateDevice.updateValueIfChanged(10, value);
                                        iseIds[10] = iseId;
                                        break;
                                    }
                                    break;
                                case -437663160:
                                    if (type.equals("SET_POINT_TEMPERATURE")) {
                                        climateDevice.updateValueIfChanged(2, value);
                                        iseIds[2] = iseId;
                                        iseIds[1] = iseId;
                                        // The search runs only while lastValues[4], the slot fed
                                        // by SET_POINT_MODE, reads "1". Whether a SET_POINT_MODE
                                        // earlier in the same document already counts depends on
                                        // what updateValueIfChanged does with lastValues.
                                        if (climateDevice.lastValues[4].equalsIgnoreCase("1")) {
                                            try {
                                                // find the KNX mode whose configured temperature matches the set point
                                                final float setPoint = Float.parseFloat(value);
                                                // Worked example: with config values "17", "19",
                                                // "21" and "23" for i = 1 to 4 and a set point of
                                                // "21.0", the third comparison matches and slot 15
                                                // becomes "3". The inner break leaves only the for
                                                // loop, and the first match wins. If nothing
                                                // matches, slot 15 keeps its previous value.
                                                for (int i = 1; i <= 4; ++i) {
                                                    final float modeSetPoint = Float.parseFloat(climateDevice.getConfigValue(i));
                                                    // The comparison is exact float equality after
                                                    // parsing. "21" and "21.0" match, but "20.99" and
                                                    // "21" do not.
                                                    if (modeSetPoint == setPoint) {
                                                        climateDevice.updateValueIfChanged(15, Integer.toString(i));
                                                        break;
                                                    }
                                                }
                                                break;
                                            } catch (NumberFormatException ex) {
                                                // A non-numeric set point or config value stops the
                                                // search at that point and leaves slot 15 unchanged.
                                                // Slot 2 and the ise_ids were already written before
                                                // the search began.
                                                MainApplication.logger.error("KNX mode can not be determined, Error:{}", String.valueOf(ex));
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                    break;
                                case 723662693:
                                    if (type.equals("CONTROL_MODE")) {
                                        // Only the ise_id is kept from CONTROL_MODE. Its value is
                                        // not used.
                                        climateDevice.controlModeIseId = iseId;
                                        break;
                                    }
                                    break;
                                case 72328036:
                                    if (type.equals("LEVEL")) {
                                        // Worked example: "0.25" times 255 is 63.75, formatted as
                                        // "63.750000". Locale.US keeps "." as the decimal mark,
                                        // and "%f" always gives six decimals. There is no clamping
                                        // here, unlike parseValveLevel. A non-numeric or empty
                                        // value throws NumberFormatException, which the catch
                                        // blocks below do not handle.
                                        final float n = Float.parseFloat(value) * 255.0f;
                                        climateDevice.updateValueIfChanged(13, String.format(Locale.US, "%f", n));
                                        iseIds[13] = iseId;
                                        break;
                                    }
                                    break;
                            }
                        }
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            MainApplication.logger.error("parsing file, {}", String.valueOf(e));
        } catch (IOException e) {
            MainApplication.logger.error("reading file, {}", String.valueOf(e));
        }
    }

    private final void parseClimateValuesAlt(final XmlPullParser xmlPullParser) {
        // Same datapoints, slot numbers and ise_id pairs as parseClimateValues, except that every
        // write goes through updateValueIfChangedAlt and the set-point search reads
        // getConfigValueAlt. A change to the slot layout has to be made in both methods.
        final HmIpRadiatorThermostat climateDevice = (HmIpRadiatorThermostat) this.target;
        final String[] iseIds = climateDevice.iseIds;
        try {
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (xmlPullParser.getName().equalsIgnoreCase("datapoint")) {
                            final String type = xmlPullParser.getAttributeValue(null, "type");
                            final String value = xmlPullParser.getAttributeValue(null, "value");
                            final String iseId = xmlPullParser.getAttributeValue(null, "ise_id");
                            switch (type.hashCode()) {
                                case 1831061840:
                                    if (type.equals("ACTIVE_PROFILE")) {
                                        climateDevice.updateValueIfChangedAlt(12, value);
                                        iseIds[12] = iseId;
                                        iseIds[11] = iseId;
                                        break;
                                    }
                                    break;
                                case 1075747946:
                                    if (type.equals("LOW_BAT")) {
                                        final String s = (value.equalsIgnoreCase("true") ? "1" : "0");
                                        climateDevice.updateValueIfChangedAlt(16, s);
                                        iseIds[16] = iseId;
                                        break;
                                    }
                                    break;
                                case 1977184291:
                                    if (type.equals("ACTUAL_TEMPERATURE")) {
                                        climateDevice.updateValueIfChangedAlt(0, value);
                                        iseIds[0] = iseId;
                                        break;
                                    }
                                    break;
                                case 439324250:
                                    if (type.equals("UNREACH")) {
                                        final String s2 = (value.equalsIgnoreCase("true") ? "1" : "0");
                                        climateDevice.updateValueIfChangedAlt(17, s2);
                                        iseIds[17] = iseId;
                                        break;
                                    }
                                    break;
                                case -37968044:
                                    if (type.equals("FROST_PROTECTION")) {
                                        final String s3 = (value.equalsIgnoreCase("true") ? "1" : "0");
                                        climateDevice.updateValueIfChangedAlt(9, s3);
                                        iseIds[9] = iseId;
                                        iseIds[8] = iseId;
                                        if (s3.equalsIgnoreCase("1")) {
                                            climateDevice.updateValueIfChangedAlt(15, "4");
                                            break;
                                        }
                                        break;
                                    }
                                    break;
                                case -1249563857:
                                    if (type.equals("SET_POINT_MODE")) {
                                        climateDevice.updateValueIfChangedAlt(4, value);
                                        iseIds[4] = iseId;
                                        iseIds[3] = iseId;
                                        if (value.equalsIgnoreCase("0")) {
                                            climateDevice.updateValueIfChangedAlt(15, "0");
                                            break;
                                        }
                                        break;
                                    }
                                    break;
                                case -2048558881:
                                    if (type.equals("BOOST_MODE")) {
                                        final String s4 = (value.equalsIgnoreCase("true") ? "1" : "0");
                                        climateDevice.updateValueIfChangedAlt(6, s4);
                                        iseIds[6] = iseId;
                                        iseIds[5] = iseId;
                                        break;
                                    }
                                    break;
                                case -1833677982:
                                    if (type.equals("WINDOW_STATE")) {
                                        climateDevice.updateValueIfChangedAlt(10, value);
                                        iseIds[10] = iseId;
                                        break;
                                    }
                                    break;
                                case -437663160:
                                    if (type.equals("SET_POINT_TEMPERATURE")) {
                                        climateDevice.updateValueIfChangedAlt(2, value);
                                        iseIds[2] = iseId;
                                        iseIds[1] = iseId;
                                        // As in parseClimateValues, the mode search depends on
                                        // lastValues[4] reading "1" at the time this datapoint is
                                        // reached.
                                        if (climateDevice.lastValues[4].equalsIgnoreCase("1")) {
                                            try {
                                                // find the KNX mode whose configured temperature matches the set point
                                                final float setPoint = Float.parseFloat(value);
                                                // Same first-match search over config values 1 to 4
                                                // as parseClimateValues, with exact float equality,
                                                // but the configuration is taken from the Alt
                                                // getter.
                                                for (int i = 1; i <= 4; ++i) {
                                                    final float modeSetPoint = Float.parseFloat(climateDevice.getConfigValueAlt(i));
                                                    if (modeSetPoint == setPoint) {
                                                        climateDevice.updateValueIfChangedAlt(15, Integer.toString(i));
                                                        break;
                                                    }
                                                }
                                                break;
                                            } catch (NumberFormatException ex) {
                                                MainApplication.logger.error("KNX mode can not be determined, Error:{}", String.valueOf(ex));
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                    break;
                                case 723662693:
                                    if (type.equals("CONTROL_MODE")) {
                                        climateDevice.controlModeIseId = iseId;
                                        break;
                                    }
                                    break;
                                case 72328036:
                                    if (type.equals("LEVEL")) {
                                        // Unclamped scaling to 0 to 255 with six decimals, for
                                        // example "1" gives "255.000000". A bad number escapes the
                                        // method as NumberFormatException.
                                        final float n = Float.parseFloat(value) * 255.0f;
                                        climateDevice.updateValueIfChangedAlt(13, String.format(Locale.US, "%f", n));
                                        iseIds[13] = iseId;
                                        break;
                                    }
                                    break;
                                case 993891196:
                                    if (type.equals("PARTY_MODE")) {
                                        final String s5 = (value.equalsIgnoreCase("true") ? "1" : "0");
                                        climateDevice.updateValueIfChangedAlt(7, s5);
                                        iseIds[7] = iseId;
                                        break;
                                    }
                                    break;
                            }
                        }
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            MainApplication.logger.error("parsing file, {}", String.valueOf(e));
        } catch (IOException e) {
            MainApplication.logger.error("reading file, {}", String.valueOf(e));
        }
    }

    private final void parseButtonPress(final XmlPullParser xmlPullParser) {
        // Identical slot and setting mapping to parseButtonEvents: short presses go to slots 0 and
        // 2, long presses to slots 1 and 3, and LOW_BAT and UNREACH to slots 4 and 5. The
        // difference is that presses go through storeValueOnce instead of storeValueIfSet.
        final HmIpDevice hmIpDevice = (HmIpDevice) this.target;
        final String[] values = hmIpDevice.values;
        try {
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (xmlPullParser.getName().equalsIgnoreCase("datapoint")) {
                            final String name = xmlPullParser.getAttributeValue(null, "name");
                            final String type = xmlPullParser.getAttributeValue(null, "type");
                            final String value = xmlPullParser.getAttributeValue(null, "value");
                            final String timestamp = xmlPullParser.getAttributeValue(null, "timestamp");
                            switch (type.hashCode()) {
                                case 1075747946:
                                    if (type.equals("LOW_BAT")) {
                                        final String s = value.equalsIgnoreCase("true") ? "1" : "0";
                                        if (!values[4].equals(s)) {
                                            hmIpDevice.sendValue(4, s);
                                            values[4] = s;
                                            break;
                                        }
                                        break;
                                    }
                                    break;
                                case 954643776:
                                    if (type.equals("PRESS_SHORT")) {
                                        if (name.endsWith(":1.PRESS_SHORT")) {
                                            // The setting number, not the datapoint value, is
                                            // stored, together with the timestamp that
                                            // storeValueOnce receives.
                                            hmIpDevice.storeValueOnce(0, Integer.toString(hmIpDevice.setting3), timestamp);
                                            break;
                                        }
                                        if (name.endsWith(":2.PRESS_SHORT")) {
                                            hmIpDevice.storeValueOnce(2, Integer.toString(hmIpDevice.setting4), timestamp);
                                            break;
                                        }
                                        break;
                                    }
                                    break;
                                case 439324250:
                                    if (type.equals("UNREACH")) {
                                        final String s2 = value.equalsIgnoreCase("true") ? "1" : "0";
                                        if (!values[5].equals(s2)) {
                                            hmIpDevice.sendValue(5, s2);
                                            values[5] = s2;
                                            break;
                                        }
                                        break;
                                    }
                                    break;
                                case -1909069544:
                                    if (type.equals("PRESS_LONG")) {
                                        if (name.endsWith(":1.PRESS_LONG")) {
                                            hmIpDevice.storeValueOnce(1, Integer.toString(hmIpDevice.setting5), timestamp);
                                            break;
                                        }
                                        if (name.endsWith(":2.PRESS_LONG")) {
                                            hmIpDevice.storeValueOnce(3, Integer.toString(hmIpDevice.setting6), timestamp);
                                            break;
                                        }
                                        break;
                                    }
                                    break;
                            }
                        }
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            MainApplication.logger.error("analyse file, {}", String.valueOf(e));
        } catch (IOException e) {
            MainApplication.logger.error("reading file, {}", String.valueOf(e));
        }
    }

    private final void parseSmokeDetector(final XmlPullParser xmlPullParser) {
        // Smoke detector layout: alarm status in slot 0, the command value in slots 1 and 3, the
        // test result in slot 5, battery in slot 6 and reachability in slot 7. Raw values are kept
        // as text except for the two booleans.
        final MultiSwitchDevice multiSwitchDevice = (MultiSwitchDevice) this.target;
        final String[] iseIds = multiSwitchDevice.iseIds;
        try {
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (xmlPullParser.getName().equalsIgnoreCase("datapoint")) {
                            final String type = xmlPullParser.getAttributeValue(null, "type");
                            final String value = xmlPullParser.getAttributeValue(null, "value");
                            final String iseId = xmlPullParser.getAttributeValue(null, "ise_id");
                            switch (type.hashCode()) {
                                case 1168993442:
                                    if (type.equals("SMOKE_DETECTOR_COMMAND")) {
                                        // One datapoint feeds two value slots and three ise_id
                                        // entries, 1, 2 and 4. Slot 3's ise_id is not written by
                                        // this method.
                                        multiSwitchDevice.updateValueIfChanged(1, value);
                                        multiSwitchDevice.updateValueIfChanged(3, value);
                                        iseIds[1] = iseId;
                                        iseIds[2] = iseId;
                                        iseIds[4] = iseId;
                                        break;
                                    }
                                    break;
                                case 439324250:
                                    if (type.equals("UNREACH")) {
                                        final String s = (value.equalsIgnoreCase("true") ? "1" : "0");
                                        multiSwitchDevice.updateValueIfChanged(7, s);
                                        iseIds[7] = iseId;
                                        break;
                                    }
                                    break;
                                case 1075747946:
                                    if (type.equals("LOW_BAT")) {
                                        final String s2 = (value.equalsIgnoreCase("true") ? "1" : "0");
                                        multiSwitchDevice.updateValueIfChanged(6, s2);
                                        iseIds[6] = iseId;
                                        break;
                                    }
                                    break;
                                case -1035344215:
                                    if (type.equals("SMOKE_DETECTOR_ALARM_STATUS")) {
                                        // The alarm status and test result are passed on as raw
                                        // text. No "true"/"false" conversion is applied to them.
                                        multiSwitchDevice.updateValueIfChanged(0, value);
                                        iseIds[0] = iseId;
                                        break;
                                    }
                                    break;
                                case -2061893023:
                                    if (type.equals("SMOKE_DETECTOR_TEST_RESULT")) {
                                        multiSwitchDevice.updateValueIfChanged(5, value);
                                        iseIds[5] = iseId;
                                        break;
                                    }
                                    break;
                            }
                        }
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            MainApplication.logger.error("parsing file, {}", String.valueOf(e));
        } catch (IOException e) {
            MainApplication.logger.error("reading file, {}", String.valueOf(e));
        }
    }

    private final void parseWeatherStation(final XmlPullParser xmlPullParser) {
        // Weather station with slots 0 to 26 except 19 and 24, which no datapoint here fills. No
        // ise_ids are recorded. Status datapoints map "0" to "0" and any other text to "1", while
        // boolean datapoints map "true" to "1".
        final HmIpWeatherSensor hmIpWeatherSensor = (HmIpWeatherSensor) this.target;
        try {
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (xmlPullParser.getName().equalsIgnoreCase("datapoint")) {
                            final String type = xmlPullParser.getAttributeValue(null, "type");
                            final String value = xmlPullParser.getAttributeValue(null, "value");
                            switch (type.hashCode()) {
                                case -1899975525:
                                    if (type.equals("WIND_DIR_STATUS")) {
                                        // Status rule: only the exact text "0" stays "0". So "1",
                                        // "2" and even an empty value all become "1".
                                        final String s1 = (value.equalsIgnoreCase("0") ? "0" : "1");
                                        hmIpWeatherSensor.updateValueIfChanged(11, s1);
                                        break;
                                    }
                                    break;
                                case -1868268739:
                                    if (type.equals("WIND_DIR_RANGE_STATUS")) {
                                        final String s2 = (value.equalsIgnoreCase("0") ? "0" : "1");
                                        hmIpWeatherSensor.updateValueIfChanged(13, s2);
                                        break;
                                    }
                                    break;
                                case -1687608946:
                                    if (type.equals("SUNSHINEDURATION_OVERFLOW")) {
                                        final String s3 = (value.equalsIgnoreCase("true") ? "1" : "0");
                                        hmIpWeatherSensor.updateValueIfChanged(22, s3);
                                        break;
                                    }
                                    break;
                                case -1492128464:
                                    if (type.equals("WIND_SPEED")) {
                                        // Wind speed, illumination, humidity and temperature are
                                        // passed on as raw text with no unit or number check.
                                        hmIpWeatherSensor.updateValueIfChanged(7, value);
                                        break;
                                    }
                                    break;
                                case -689526612:
                                    if (type.equals("WIND_THRESHOLD_OVERRUN")) {
                                        final String s4 = (value.equalsIgnoreCase("true") ? "1" : "0");
                                        hmIpWeatherSensor.updateValueIfChanged(9, s4);
                                        break;
                                    }
                                    break;
                                case -635577037:
                                    if (type.equals("SUNSHINEDURATION")) {
                                        String sunshine = value;
                                        try {
                                            // subtract the stored offset; a counter below it restarts from the raw value
                                            int n = (hmIpWeatherSensor.pendingSunshineDuration = Integer.parseInt(value)) - hmIpWeatherSensor.sunshineDuration;
                                            if (n < 0) {
                                                hmIpWeatherSensor.sunshineDuration = 0;
                                                n = Integer.parseInt(value);
                                            }
                                            sunshine = Integer.toString(n);
                                        } catch (Exception e) {
                                            MainApplication.logger.error("SUNSHINEDURATION: parse int value = {}  e: {}", value, e.toString());
                                        }
                                        hmIpWeatherSensor.updateValueIfChanged(21, sunshine);
                                        break;
                                    }
                                    break;
                                case -549293170:
                                    if (type.equals("ACTUAL_TEMPERATURE_STATUS")) {
                                        final String s5 = (value.equalsIgnoreCase("0") ? "0" : "1");
                                        hmIpWeatherSensor.updateValueIfChanged(1, s5);
                                        break;
                                    }
                                    break;
                                case -495073418:
                                    if (type.equals("ERROR_WIND_COMMUNICATION")) {
                                        final String s6 = (value.equalsIgnoreCase("true") ? "1" : "0");
                                        hmIpWeatherSensor.updateValueIfChanged(14, s6);
                                        break;
                                    }
                                    break;
                                case -425660251:
                                    if (type.equals("ERROR_WIND_NORTH")) {
                                        final String s7 = (value.equalsIgnoreCase("true") ? "1" : "0");
                                        hmIpWeatherSensor.updateValueIfChanged(15, s7);
                                        break;
                                    }
                                    break;
                                case -339861676:
                                    // Empty direction values are dropped, so slot 12 keeps its
                                    // last direction range. The same holds for WIND_DIR and slot
                                    // 10 below.
                                    if (type.equals("WIND_DIR_RANGE") && !value.isEmpty()) {
                                        hmIpWeatherSensor.updateValueIfChanged(12, value);
                                        break;
                                    }
                                    break;
                                case -332293194:
                                    if (type.equals("WIND_DIR") && !value.isEmpty()) {
                                        hmIpWeatherSensor.updateValueIfChanged(10, value);
                                        break;
                                    }
                                    break;
                                case -72580016:
                                    if (type.equals("RAIN_COUNTER_OVERFLOW")) {
                                        final String s8 = (value.equalsIgnoreCase("true") ? "1" : "0");
                                        hmIpWeatherSensor.updateValueIfChanged(20, s8);
                                        break;
                                    }
                                    break;
                                case 7158705:
                                    if (type.equals("TEMPERATURE_OUT_OF_RANGE")) {
                                        final String s9 = (value.equalsIgnoreCase("true") ? "1" : "0");
                                        hmIpWeatherSensor.updateValueIfChanged(2, s9);
                                        break;
                                    }
                                    break;
                                case 55202255:
                                    if (type.equals("ILLUMINATION")) {
                                        hmIpWeatherSensor.updateValueIfChanged(5, value);
                                        break;
                                    }
                                    break;
                                case 126654562:
                                    if (type.equals("ILLUMINATION_STATUS")) {
                                        final String s10 = (value.equalsIgnoreCase("0") ? "0" : "1");
                                        hmIpWeatherSensor.updateValueIfChanged(6, s10);
                                        break;
                                    }
                                    break;
                                case 188086321:
                                    if (type.equals("RAIN_COUNTER")) {
                                        String rain = value;
                                        try {
                                            // subtract the stored offset; a counter below it restarts from the raw value
                                            float floatValue = (hmIpWeatherSensor.pendingRainCounter = Float.parseFloat(value)) - hmIpWeatherSensor.rainCounter;
                                            if (floatValue < 0.0f) {
                                                hmIpWeatherSensor.rainCounter = 0.0f;
                                                floatValue = Float.parseFloat(value);
                                            }
                                            rain = Float.toString(floatValue);
                                        } catch (Exception e) {
                                            MainApplication.logger.error("RAIN_COUNTER: parse int value = {}  e: {}", value, e.toString());
                                        }
                                        hmIpWeatherSensor.updateValueIfChanged(17, rain);
                                        break;
                                    }
                                    break;
                                case 382261123:
                                    if (type.equals("SUNSHINE_THRESHOLD_OVERRUN")) {
                                        final String s11 = (value.equalsIgnoreCase("true") ? "1" : "0");
                                        hmIpWeatherSensor.updateValueIfChanged(23, s11);
                                        break;
                                    }
                                    break;
                                case 411918272:
                                    if (type.equals("RAIN_COUNTER_STATUS")) {
                                        final String s12 = (value.equalsIgnoreCase("0") ? "0" : "1");
                                        hmIpWeatherSensor.updateValueIfChanged(18, s12);
                                        break;
                                    }
                                    break;
                                case 439324250:
                                    if (type.equals("UNREACH")) {
                                        final String s13 = (value.equalsIgnoreCase("true") ? "1" : "0");
                                        // Reachability in slot 25 and battery in slot 26 are the
                                        // two highest slots this method writes.
                                        hmIpWeatherSensor.updateValueIfChanged(25, s13);
                                        break;
                                    }
                                    break;
                                case 1050975713:
                                    if (type.equals("WIND_SPEED_STATUS")) {
                                        final String s14 = (value.equalsIgnoreCase("0") ? "0" : "1");
                                        hmIpWeatherSensor.updateValueIfChanged(8, s14);
                                        break;
                                    }
                                    break;
                                case 1075747946:
                                    if (type.equals("LOW_BAT")) {
                                        final String s15 = (value.equalsIgnoreCase("true") ? "1" : "0");
                                        hmIpWeatherSensor.updateValueIfChanged(26, s15);
                                        break;
                                    }
                                    break;
                                case 1330654387:
                                    if (type.equals("HUMIDITY")) {
                                        hmIpWeatherSensor.updateValueIfChanged(3, value);
                                        break;
                                    }
                                    break;
                                case 1621718270:
                                    if (type.equals("HUMIDITY_STATUS")) {
                                        final String s16 = (value.equalsIgnoreCase("0") ? "0" : "1");
                                        hmIpWeatherSensor.updateValueIfChanged(4, s16);
                                        break;
                                    }
                                    break;
                                case 1691565998:
                                    if (type.equals("RAINING")) {
                                        final String s17 = (value.equalsIgnoreCase("true") ? "1" : "0");
                                        hmIpWeatherSensor.updateValueIfChanged(16, s17);
                                        break;
                                    }
                                    break;
                                case 1977184291:
                                    if (type.equals("ACTUAL_TEMPERATURE")) {
                                        hmIpWeatherSensor.updateValueIfChanged(0, value);
                                        break;
                                    }
                                    break;
                            }
                        }
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            MainApplication.logger.error("parsing file, {}", String.valueOf(e));
        } catch (IOException e) {
            MainApplication.logger.error("reading file, {}", String.valueOf(e));
        }
    }

    private final void parseSabotageState(final XmlPullParser xmlPullParser) {
        // Slot layout for type 13: STATE in slot 0 as raw text, LOW_BAT in slot 1, UNREACH in slot
        // 2 and SABOTAGE in slot 3. The last three are "1"/"0". storeName is called for each
        // matching datapoint, and no cached comparison is made here.
        final HmDevice hmDevice = (HmDevice) this.target;
        try {
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (xmlPullParser.getName().equalsIgnoreCase("datapoint")) {
                            final String type = xmlPullParser.getAttributeValue(null, "type");
                            final String value = xmlPullParser.getAttributeValue(null, "value");
                            switch (type.hashCode()) {
                                case 1075747946:
                                    if (type.equals("LOW_BAT")) {
                                        final String s = value.equalsIgnoreCase("true") ? "1" : "0";
                                        hmDevice.storeName(1, s);
                                        break;
                                    }
                                    break;
                                case 79219825:
                                    if (type.equals("STATE")) {
                                        hmDevice.storeName(0, value);
                                        break;
                                    }
                                    break;
                                case 439324250:
                                    if (type.equals("UNREACH")) {
                                        final String s2 = value.equalsIgnoreCase("true") ? "1" : "0";
                                        hmDevice.storeName(2, s2);
                                        break;
                                    }
                                    break;
                                case -1852383834:
                                    if (type.equals("SABOTAGE")) {
                                        final String s3 = value.equalsIgnoreCase("true") ? "1" : "0";
                                        hmDevice.storeName(3, s3);
                                        break;
                                    }
                                    break;
                            }
                        }
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            MainApplication.logger.error("parsing file, {}", String.valueOf(e));
        } catch (IOException e) {
            MainApplication.logger.error("reading file, {}", String.valueOf(e));
        }
    }

    /**
     * LOW_BAT and STATE are kept in slots 1 and 0, checked against the cached values before
     * reporting them through sendValue; UNREACH goes to slot 2.
     */
    private final void parseLowBatState(final XmlPullParser xmlPullParser) {
        final HmDevice hmDevice = (HmDevice) this.target;
        final String[] values = hmDevice.values;
        try {
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (xmlPullParser.getName().equalsIgnoreCase("datapoint")) {
                            final String type = xmlPullParser.getAttributeValue(null, "type");
                            final String value = xmlPullParser.getAttributeValue(null, "value");
                            switch (type.hashCode()) {
                                case 1075747946:
                                    if (type.equals("LOW_BAT")) {
                                        final String s = value.equalsIgnoreCase("true") ? "1" : "0";
                                        if (!values[1].equals(s)) {
                                            hmDevice.sendValue(1, s);
                                            values[1] = s;
                                            break;
                                        }
                                        break;
                                    }
                                    break;
                                case 79219825:
                                    if (type.equals("STATE")) {
                                        // This STATE test is exact: only "1" gives "1", so "true",
                                        // " 1" or "2" all give "0". This differs from the "true"
                                        // rule used for battery and reachability in the same
                                        // method.
                                        final String s2 = value.equals("1") ? "1" : "0";
                                        if (!values[0].equals(s2)) {
                                            hmDevice.sendValue(0, s2);
                                            values[0] = s2;
                                            break;
                                        }
                                        break;
                                    }
                                    break;
                                case 439324250:
                                    if (type.equals("UNREACH")) {
                                        final String s3 = value.equalsIgnoreCase("true") ? "1" : "0";
                                        if (!values[2].equals(s3)) {
                                            hmDevice.sendValue(2, s3);
                                            values[2] = s3;
                                            break;
                                        }
                                        break;
                                    }
                                    break;
                            }
                        }
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            MainApplication.logger.error("parsing file, {}", String.valueOf(e));
        } catch (IOException e) {
            MainApplication.logger.error("reading file, {}", String.valueOf(e));
        }
    }

    private final void parseThermostat(final XmlPullParser xmlPullParser) {
        // Same datapoints as parseClimateValues but a shifted layout, with HUMIDITY in slot 3 and
        // most later entries one higher. SET_POINT_MODE is in slot 5, frost protection in 10,
        // window in 11, profile in 13, and slot 15 is still the derived mode. LEVEL is not
        // handled.
        final HmIpTempHumidityDisplay thermostatDevice = (HmIpTempHumidityDisplay) this.target;
        final String[] iseIds = thermostatDevice.iseIds;
        try {
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (xmlPullParser.getName().equalsIgnoreCase("datapoint")) {
                            final String type = xmlPullParser.getAttributeValue(null, "type");
                            final String value = xmlPullParser.getAttributeValue(null, "value");
                            final String iseId = xmlPullParser.getAttributeValue(null, "ise_id");
                            switch (type.hashCode()) {
                                case 1330654387:
                                    if (type.equals("HUMIDITY")) {
                                        thermostatDevice.updateValueIfChanged(3, value);
                                        iseIds[3] = iseId;
                                        break;
                                    }
                                    break;
                                case 1075747946:
                                    if (type.equals("LOW_BAT")) {
                                        final String s = (value.equalsIgnoreCase("true") ? "1" : "0");
                                        thermostatDevice.updateValueIfChanged(16, s);
                                        iseIds[16] = iseId;
                                        break;
                                    }
                                    break;
                                case 1977184291:
                                    if (type.equals("ACTUAL_TEMPERATURE")) {
                                        thermostatDevice.updateValueIfChanged(0, value);
                                        iseIds[0] = iseId;
                                        break;
                                    }
                                    break;
                                case 439324250:
                                    if (type.equals("UNREACH")) {
                                        final String s2 = (value.equalsIgnoreCase("true") ? "1" : "0");
                                        thermostatDevice.updateValueIfChanged(17, s2);
                                        iseIds[17] = iseId;
                                        break;
                                    }
                                    break;
                                case -37968044:
                                    if (type.equals("FROST_PROTECTION")) {
                                        final String s3 = (value.equalsIgnoreCase("true") ? "1" : "0");
                                        thermostatDevice.updateValueIfChanged(10, s3);
                                        iseIds[10] = iseId;
                                        iseIds[9] = iseId;
                                        if (s3.equalsIgnoreCase("1")) {
                                            thermostatDevice.updateValueIfChanged(15, "4");
                                            break;
                                        }
                                        break;
                                    }
                                    break;
                                case -1249563857:
                                    if (type.equals("SET_POINT_MODE")) {
                                        thermostatDevice.updateValueIfChanged(5, value);
                                        iseIds[5] = iseId;
                                        iseIds[4] = iseId;
                                        if (value.equalsIgnoreCase("0")) {
                                            thermostatDevice.updateValueIfChanged(15, "0");
                                            break;
                                        }
                                        break;
                                    }
                                    break;
                                case -2048558881:
                                    if (type.equals("BOOST_MODE")) {
                                        final String s4 = (value.equalsIgnoreCase("true") ? "1" : "0");
                                        thermostatDevice.updateValueIfChanged(7, s4);
                                        iseIds[7] = iseId;
                                        iseIds[6] = iseId;
                                        break;
                                    }
                                    break;
                                case -1833677982:
                                    if (type.equals("WINDOW_STATE")) {
                                        thermostatDevice.updateValueIfChanged(11, value);
                                        iseIds[11] = iseId;
                                        break;
                                    }
                                    break;
                                case -437663160:
                                    if (type.equals("SET_POINT_TEMPERATURE")) {
                                        thermostatDevice.updateValueIfChanged(2, value);
                                        iseIds[2] = iseId;
                                        iseIds[1] = iseId;
                                        // Here the mode search depends on lastValues[5], the slot
                                        // fed by SET_POINT_MODE in this layout, reading "1".
                                        if (thermostatDevice.lastValues[5].equalsIgnoreCase("1")) {
                                            try {
                                                // find the KNX mode whose configured temperature matches the set point
                                                final float setPoint = Float.parseFloat(value);
                                                // Same first-match search as in the radiator
                                                // methods. The config value i is compared to the set
                                                // point as floats, and a match sets slot 15 to the
                                                // text of i.
                                                for (int i = 1; i <= 4; ++i) {
                                                    final float modeSetPoint = Float.parseFloat(thermostatDevice.getConfigValue(i));
                                                    if (modeSetPoint == setPoint) {
                                                        thermostatDevice.updateValueIfChanged(15, Integer.toString(i));
                                                        break;
                                                    }
                                                }
                                                break;
                                            } catch (NumberFormatException ex) {
                                                MainApplication.logger.error("KNX mode can not be determined, Error:{}", String.valueOf(ex));
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                    break;
                                case 723662693:
                                    if (type.equals("CONTROL_MODE")) {
                                        thermostatDevice.controlModeIseId = iseId;
                                        break;
                                    }
                                    break;
                                case 993891196:
                                    if (type.equals("PARTY_MODE")) {
                                        final String s5 = (value.equalsIgnoreCase("true") ? "1" : "0");
                                        thermostatDevice.updateValueIfChanged(8, s5);
                                        iseIds[8] = iseId;
                                        break;
                                    }
                                    break;
                                case 1831061840:
                                    if (type.equals("ACTIVE_PROFILE")) {
                                        thermostatDevice.updateValueIfChanged(13, value);
                                        iseIds[13] = iseId;
                                        iseIds[12] = iseId;
                                        break;
                                    }
                                    break;
                            }
                        }
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            MainApplication.logger.error("parsing file, {}", String.valueOf(e));
        } catch (IOException e) {
            MainApplication.logger.error("reading file, {}", String.valueOf(e));
        }
    }

    private final void parseWindowSensor(final XmlPullParser xmlPullParser) {
        // Window contact: STATE is spread over three slots. Sabotage, battery and reachability are
        // "1"/"0" in slots 3, 4 and 5 through storeLabel.
        final HmDevice hmDevice = (HmDevice) this.target;
        try {
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (xmlPullParser.getName().equalsIgnoreCase("datapoint")) {
                            final String type = xmlPullParser.getAttributeValue(null, "type");
                            final String value = xmlPullParser.getAttributeValue(null, "value");
                            switch (type.hashCode()) {
                                case 79219825:
                                    if (type.equals("STATE")) {
                                        // State "2" sets slots 0, 1, 2 to "1", "0", "1". State "1"
                                        // sets them to "0", "1", "1". State "0" sets all three to
                                        // "0". Slot 2 is therefore "1" whenever the state is not
                                        // zero, and slots 0 and 1 tell the two non-zero states
                                        // apart.
                                        switch (value) {
                                            case "2":
                                                hmDevice.storeLabel(0, "1");
                                                hmDevice.storeLabel(1, "0");
                                                hmDevice.storeLabel(2, "1");
                                                break;
                                            case "1":
                                                hmDevice.storeLabel(0, "0");
                                                hmDevice.storeLabel(1, "1");
                                                hmDevice.storeLabel(2, "1");
                                                break;
                                            case "0":
                                                hmDevice.storeLabel(0, "0");
                                                hmDevice.storeLabel(1, "0");
                                                hmDevice.storeLabel(2, "0");
                                                break;
                                            default:
                                                // An unknown state is only logged and the three
                                                // slots keep their previous values. A missing value
                                                // attribute throws NullPointerException from the
                                                // String switch instead.
                                                MainApplication.logger.error("Value NOK Value ={}", value);
                                                break;
                                        }
                                        break;
                                    }
                                    break;
                                case 1075747946:
                                    if (type.equals("LOW_BAT")) {
                                        final String s = value.equalsIgnoreCase("true") ? "1" : "0";
                                        hmDevice.storeLabel(4, s);
                                        break;
                                    }
                                    break;
                                case 439324250:
                                    if (type.equals("UNREACH")) {
                                        final String s2 = value.equalsIgnoreCase("true") ? "1" : "0";
                                        hmDevice.storeLabel(5, s2);
                                        break;
                                    }
                                    break;
                                case -1852383834:
                                    if (type.equals("SABOTAGE")) {
                                        final String s3 = value.equalsIgnoreCase("true") ? "1" : "0";
                                        hmDevice.storeLabel(3, s3);
                                        break;
                                    }
                                    break;
                            }
                        }
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            MainApplication.logger.error("parsing file, {}", String.valueOf(e));
        } catch (IOException e) {
            MainApplication.logger.error("reading file, {}", String.valueOf(e));
        }
    }

    private final void parseMeterValues(final XmlPullParser xmlPullParser) {
        // Power meter layout: slots 2 to 5 hold power, current, voltage and frequency as raw text,
        // slot 6 holds the switch state, slot 7 reachability, slot 1 the raw energy counter and
        // slot 8 the adjusted energy. deviceType is read once, before the loop.
        final PowerMeterDevice powerMeterDevice = (PowerMeterDevice) this.target;
        final String deviceType = powerMeterDevice.deviceType;
        final String[] iseIds = powerMeterDevice.iseIds;
        try {
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (xmlPullParser.getName().equalsIgnoreCase("datapoint")) {
                            final String name = xmlPullParser.getAttributeValue(null, "name");
                            final String type = xmlPullParser.getAttributeValue(null, "type");
                            final String value = xmlPullParser.getAttributeValue(null, "value");
                            final String iseId = xmlPullParser.getAttributeValue(null, "ise_id");
                            // Switching on the type String throws NullPointerException for a
                            // datapoint with no type attribute, and nothing here catches it.
                            switch (type) {
                                case "POWER":
                                    powerMeterDevice.storeValueIfChanged(2, value);
                                    iseIds[2] = iseId;
                                    break;
                                case "CURRENT":
                                    powerMeterDevice.storeValueIfChanged(3, value);
                                    iseIds[3] = iseId;
                                    break;
                                case "VOLTAGE":
                                    powerMeterDevice.storeValueIfChanged(4, value);
                                    iseIds[4] = iseId;
                                    break;
                                case "FREQUENCY":
                                    powerMeterDevice.storeValueIfChanged(5, value);
                                    iseIds[5] = iseId;
                                    break;
                                case "STATE":
                                    // The switch state comes from channel 3 unless the device type
                                    // is one of the two listed models. For those models, a STATE
                                    // datapoint on any channel is accepted, and the last one in
                                    // the document wins.
                                    if (name.endsWith(":3.STATE") || deviceType.equals("HM-ES-PMSw1-Pl") || deviceType.equals("HM-ES-PMSw1-DR")) {
                                        final String s2 = (value.equalsIgnoreCase("true") ? "1" : "0");
                                        powerMeterDevice.storeValueIfChanged(6, s2);
                                        iseIds[6] = iseId;
                                        iseIds[0] = iseId;
                                        break;
                                    }
                                    break;
                                case "UNREACH":
                                    final String s3 = (value.equalsIgnoreCase("true") ? "1" : "0");
                                    powerMeterDevice.storeValueIfChanged(7, s3);
                                    iseIds[7] = iseId;
                                    break;
                                case "ENERGY_COUNTER":
                                    try {
                                        if (value != null && !value.isEmpty()) {
                                            // The raw counter plus the stored energy offset,
                                            // divided by 1000. Worked example: raw "2500" with
                                            // energy 500 gives 3000/1000 = 3.0, stored as "3.0" in
                                            // slot 8. An empty or null value skips slot 8, and a
                                            // non-numeric value is logged as a warning.
                                            final float energyVertual = (Float.parseFloat(value) + powerMeterDevice.energy) / 1000.0f;
                                            final String string = Float.toString(energyVertual);
                                            powerMeterDevice.storeValueIfChanged(8, string);
                                            iseIds[8] = iseId;
                                        }
                                    } catch (Exception e) {
                                        MainApplication.logger.warn("Energie Fehler bei umwandlung vom String String: {}  e:{}", value, e.toString());
                                    }
                                    // Slot 1 and its ise_id are written for every ENERGY_COUNTER
                                    // datapoint, even when the conversion above failed or was
                                    // skipped.
                                    powerMeterDevice.storeValueIfChanged(1, value);
                                    iseIds[1] = iseId;
                                    break;
                            }
                        }
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            MainApplication.logger.error("parsing file, {}", String.valueOf(e));
        } catch (IOException e) {
            MainApplication.logger.error("reading file, {}", String.valueOf(e));
        }
    }

    private final void parseEnergyDatapoints(final XmlPullParser xmlPullParser) {
        // Switch actuator with metering, using the same slot numbers as parseMeterValues: energy
        // 1, power 2, current 3, voltage 4, frequency 5, state 6, reachability 7. The differences
        // are that energy is stored raw with no offset or scaling, and writes go through
        // setValueIfChanged.
        final MultiSwitchDevice multiSwitchDevice = (MultiSwitchDevice) this.target;
        final String[] iseIds = multiSwitchDevice.iseIds;
        try {
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (xmlPullParser.getName().equalsIgnoreCase("datapoint")) {
                            final String name = xmlPullParser.getAttributeValue(null, "name");
                            final String type = xmlPullParser.getAttributeValue(null, "type");
                            final String value = xmlPullParser.getAttributeValue(null, "value");
                            final String iseId = xmlPullParser.getAttributeValue(null, "ise_id");
                            switch (type.hashCode()) {
                                case -1921931483:
                                    if (type.equals("ENERGY_COUNTER")) {
                                        multiSwitchDevice.setValueIfChanged(1, value);
                                        iseIds[1] = iseId;
                                        break;
                                    }
                                    break;
                                case -1578396356:
                                    if (type.equals("FREQUENCY")) {
                                        multiSwitchDevice.setValueIfChanged(5, value);
                                        iseIds[5] = iseId;
                                        break;
                                    }
                                    break;
                                case 76320997:
                                    if (type.equals("POWER")) {
                                        multiSwitchDevice.setValueIfChanged(2, value);
                                        iseIds[2] = iseId;
                                        break;
                                    }
                                    break;
                                case 79219825:
                                    // Only channel 2's STATE counts. Its ise_id is kept in both
                                    // slot 6 and slot 0.
                                    if (type.equals("STATE") && name.endsWith(":2.STATE")) {
                                        final String s2 = (value.equalsIgnoreCase("true")) ? "1" : "0";
                                        multiSwitchDevice.setValueIfChanged(6, s2);
                                        iseIds[6] = iseId;
                                        iseIds[0] = iseId;
                                        break;
                                    }
                                    break;
                                case 439324250:
                                    if (type.equals("UNREACH")) {
                                        final String s3 = (value.equalsIgnoreCase("true")) ? "1" : "0";
                                        multiSwitchDevice.setValueIfChanged(7, s3);
                                        iseIds[7] = iseId;
                                        break;
                                    }
                                    break;
                                case 1350362942:
                                    if (type.equals("VOLTAGE")) {
                                        multiSwitchDevice.setValueIfChanged(4, value);
                                        iseIds[4] = iseId;
                                        break;
                                    }
                                    break;
                                case 1844922713:
                                    if (type.equals("CURRENT")) {
                                        multiSwitchDevice.setValueIfChanged(3, value);
                                        iseIds[3] = iseId;
                                        break;
                                    }
                                    break;
                            }
                        }
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            MainApplication.logger.error("parsing file, {}", String.valueOf(e));
        } catch (IOException e) {
            MainApplication.logger.error("reading file, {}", String.valueOf(e));
        }
    }

    /**
     * Switch actuator. Channel 3's STATE goes to slot 1 and UNREACH to slot 2, each written
     * through sendValue only on change.
     */
    private final void parseStateUnreach(final XmlPullParser xmlPullParser) {
        final PowerSwitchDevice powerSwitchDevice = (PowerSwitchDevice) this.target;
        // values and iseIds are the device's own arrays, read once. Slot 1 holds the switch state
        // and slot 2 reachability.
        final String[] values = powerSwitchDevice.values;
        final String[] iseIds = powerSwitchDevice.iseIds;
        try {
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (xmlPullParser.getName().equalsIgnoreCase("datapoint")) {
                            final String name = xmlPullParser.getAttributeValue(null, "name");
                            final String type = xmlPullParser.getAttributeValue(null, "type");
                            final String value = xmlPullParser.getAttributeValue(null, "value");
                            final String iseId = xmlPullParser.getAttributeValue(null, "ise_id");
                            switch (type.hashCode()) {
                                case 79219825:
                                    if (type.equals("STATE") && name.endsWith(":3.STATE")) {
                                        final String s = (value.equalsIgnoreCase("true")) ? "1" : "0";
                                        if (!values[1].equals(s)) {
                                            powerSwitchDevice.sendValue(1, s);
                                            values[1] = s;
                                        }
                                        // The ise_ids are refreshed for every channel-3 STATE
                                        // datapoint, whether or not the value changed. sendValue
                                        // runs only on a change.
                                        iseIds[0] = iseId;
                                        iseIds[1] = iseId;
                                        break;
                                    }
                                    break;
                                case 439324250:
                                    if (type.equals("UNREACH")) {
                                        final String s2 = (value.equalsIgnoreCase("true")) ? "1" : "0";
                                        if (!values[2].equals(s2)) {
                                            powerSwitchDevice.sendValue(2, s2);
                                            values[2] = s2;
                                        }
                                        iseIds[2] = iseId;
                                        break;
                                    }
                                    break;
                            }
                        }
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            MainApplication.logger.error("parsing file, {}", String.valueOf(e));
        } catch (IOException e) {
            MainApplication.logger.error("reading file, {}", String.valueOf(e));
        }
    }

    /**
     * Builds the instance used for MediaStore queries. queryLogFiles casts target to
     * ContentResolver, which only this constructor supplies. Type 21 matches no explicit case in
     * parseResponse, so calling parseResponse on this instance reaches the default branch.
     */
    public DeviceXmlParser(Context context) {
        type = 21;
        target = context.getContentResolver();
    }
}
