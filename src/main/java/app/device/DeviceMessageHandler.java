/*
 * Dispatches the message codes posted to a device thread's looper. 203 resolves the device id and
 * then starts state polling. 200 loads state and reschedules itself. 202 drains one queued
 * request, 201 sends a built request URL, and 207 tears the thread down. Every message is reported
 * as handled, and any exception is logged rather than thrown back into the looper.
 */
package app.device;

import android.os.Handler;
import android.os.Message;

import com.sytavik.sytavik_homematic.MainApplication;

import java.net.URL;
import java.util.Stack;

public final class DeviceMessageHandler implements Handler.Callback {
    public final HomematicDeviceThread device;

    public DeviceMessageHandler(HomematicDeviceThread thread) {
        device = thread;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        final HomematicDeviceThread device = this.device;
        final Stack urlQueue = device.urlQueue;
        try {
            switch (msg.what) {
                case 203: // load the device id, then the state
                    // The 500 ms delay runs the first state load after the id lookup, because
                    // loadState builds its URL from the iseId that loadDeviceId sets.
                    device.loadDeviceId();
                    device.handler.sendEmptyMessageDelayed(200, 500);
                    break;
                case 200: // load the state, repeat after the poll interval
                    device.loadState();
                    // A poll interval of zero gives a single load with no repeat. An argument of
                    // "30" gives 30000 ms between loads.
                    if (device.pollIntervalMs != 0) {
                        device.handler.sendEmptyMessageDelayed(msg.what, device.pollIntervalMs);
                    }
                    break;
                case 202: // send the next queued request
                    // 202 fires 550 ms after each real send and sends one queued URL. That send
                    // schedules the next 202, so the queue drains one request per window, oldest
                    // first.
                    if (!urlQueue.isEmpty()) {
                        // While this 202 runs it is no longer pending, so httpGet sends at once
                        // instead of queueing the URL again. remove(0) takes the oldest entry
                        // because Stack is a Vector.
                        device.httpGet((URL) urlQueue.remove(0), false);
                    }
                    break;
                case 201: // send a request
                    try {
                        String url_s = "http://" + device.host + msg.obj;
                        MainApplication.logger.debug("DeviceMain: url:{}", url_s);
                        device.httpGet(new URL(url_s), false);
                    } catch (Exception e) {
                        MainApplication.logger.error("DeviceMain: send request, {}", String.valueOf(e));
                    }
                    break;
                case 207: // finish the thread
                    MainApplication.logger.info("DeviceMain: finish Device Main");
                    // The null check makes a second 207 do nothing. Clearing pending messages
                    // first keeps queued polls or sends from running, and nulling handler stops
                    // requestFinish from posting again.
                    if (device.handler != null) {
                        try {
                            device.stateListener.handleText("Beenden");
                            device.handler.removeCallbacksAndMessages(null);
                            device.handler.getLooper().quit();
                            device.handler = null;
                            device.quit();
                        } catch (Exception e) {
                            MainApplication.logger.error("DeviceMain: error at finish, e:{}", e.toString());
                        }
                    }
                    break;
                default:
                    MainApplication.logger.error("DeviceMain: unknown message: {}, arg1:{}, arg2:{}", msg.what, msg.arg1, msg.arg2);
                    break;
            }
        } catch (Exception e) {
            MainApplication.logger.error("DeviceMain: message handler: {}, e:{}", msg.what, e.toString());
        }

        // Returning true marks the message as consumed, so the Handler's own handleMessage is not
        // called.
        return true;
    }
}
