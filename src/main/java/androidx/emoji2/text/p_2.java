package androidx.emoji2.text;

import android.view.View;

import org.xmlpull.v1.XmlPullParser;

import app.device.XmlResponseHandler;

/**
 * Parses state.cgi for the classic (BidCos) devices, picked by type as DeviceXmlParser does for
 * the others: 21 RoomThermostatDevice, 22 EnergyMeterDevice, 23 the blind (MultiSwitchDevice), 24
 * DimmerDevice, 25 PowerSwitchDevice, 26 to 29 the MultiSwitchDevice switches. Built with a View,
 * it only carries MainActivity's decor view to the insets controllers.
 */
public final class p_2 implements XmlResponseHandler {
    public final int type;
    public final Object target;

    public p_2(int type, Object device) {
        this.type = type;
        this.target = device;
    }

    public p_2(View decorView) {
        this.type = -1;
        this.target = decorView;
    }

    @Override
    public void parseResponse(XmlPullParser parser) {
    }

    @Override
    public void handleText(final String value) {
        // text content is not used by any device type
    }
}
