package com.valdedor.homeshopping.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Patterns;
import android.widget.Spinner;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Shared helpers: message dialogs, input checks and saved preferences.
 */
public class CommonHelper {
    /**
     * Every helper here reads and writes this one private preferences file, so renaming it makes
     * values saved under the old name unreadable.
     */
    private static final String PREFERENCES = "homeshopping";

    /**
     * Shows an AlertDialog with a positive button and, when negative is not null, a negative one.
     */
    public static void showDialog(Context context, String title, String message, DialogButton positive, DialogButton negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // positive must not be null, because its title and listener are read without a check.
        builder.setPositiveButton(positive.getTitle(), positive.getListener());
        if (negative != null)
            builder.setNegativeButton(negative.getTitle(), negative.getListener());
        builder.show();
    }

    /**
     * Null or empty text is rejected before the platform's email pattern runs; otherwise the whole
     * text must match that pattern.
     */
    public static boolean isValidEmail(String email, Context context) {
        if (email == null || email.isEmpty())
            return false;
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Returns the first position whose item matches value ignoring case, or 0 when none does.
     */
    public static int getIndex(Spinner spinner, String value) {
        // A null value matches no item, so 0 comes back. Position 0 is also a real match, so a
        // return of 0 alone can't tell a first-item match from no match.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(value))
                return i;
        }
        return 0;
    }

    /**
     * The first non-loopback IPv4 address of the device, or "0.0.0.0" when there is none.
     */
    public static String getIpAddress(Context context) {
        try {
            // Interfaces and their addresses are walked in the order the platform lists them, and
            // the first one that qualifies wins.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address)
                        return address.getHostAddress();
                }
            }
        } catch (SocketException ignored) {
        }
        // Also returned when listing the interfaces throws SocketException.
        return "0.0.0.0";
    }

    public static void saveSharedPreferenceData(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // getSharedPreferenceData sees the value straight away.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Returns null when nothing is saved under key.
     */
    public static String getSharedPreferenceData(Context context, String key) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, null);
    }
}
