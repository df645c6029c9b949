/*
 * Configures logging when the app process starts. It stores the log directory and the log file
 * base name (the app name plus "_log") as system properties keyed by string resources. Only then
 * does it create the static logger used across the app and set the root logback logger to INFO.
 */
package com.sytavik.sytavik_homematic;

import android.app.Application;
import android.os.Build;
import android.os.Environment;

import ch.qos.logback.classic.Level;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainApplication extends Application {

    public static Logger logger;
    public static ch.qos.logback.classic.Logger rootLogger;

    @Override
    public final void onCreate() {
        super.onCreate();

        String key = getString(R.string.key_LogHome);
        String value = null;

        // Below API 29 logs go to a public external folder; from API 29 they go to the
        // app-specific external directory, or to the app's internal one while external storage
        // is unavailable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File file = Environment.getExternalStoragePublicDirectory("_sytaVik/Logger/");
            // The directory string ends in a separator in every branch, so a file name can be
            // appended directly.
            value = file + File.separator;
        } else {
            File file = this.getExternalFilesDir("");
            if (null != file) {
                value = file + File.separator;
            } else {
                value = getFilesDir() + File.separator;
            }
        }

        System.setProperty(key, value);

        key = getString(R.string.key_Filneme_Log);
        value = getString(R.string.app_name) + "_log";
        System.setProperty(key, value);

        // Obtained only after both properties are set; MainActivity logs through this static
        // field.
        logger = LoggerFactory.getLogger("");

        rootLogger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger("ROOT");
        if (rootLogger != null) {
            rootLogger.setLevel(Level.toLevel("INFO"));
        }


    }
}
