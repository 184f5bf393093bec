// Stand-in for Zebra's DataWedge service: takes CREATE_PROFILE and SET_CONFIG on its API action,
// keeps the profiles by name, answers RESULT_ACTION when SEND_RESULT is "true" (RESULT_INFO on a
// failure), and sends a presented barcode to the intent output of the enabled profile whose
// APP_LIST holds the app, with a SCANNER_STATUS notification before it.
package com.symbol.datawedge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataWedge extends BroadcastReceiver {
    private static final String API = "com.symbol.datawedge.api.";

    private final Context context;
    // profile name -> PROFILE_ENABLED, APP_LIST and one bundle of parameters per plugin name
    private final Map<String, Bundle> profiles = new LinkedHashMap<>();

    private DataWedge(Context context) {
        this.context = context;
    }

    public static DataWedge install(Context context) {
        DataWedge dataWedge = new DataWedge(context);
        context.registerReceiver(dataWedge, new IntentFilter(API + "ACTION"), Context.RECEIVER_EXPORTED);
        return dataWedge;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        Bundle extras = intent.getExtras();
        for (String command : extras.keySet()) {
            if (!command.startsWith(API)) {
                continue;
            }
            String failure = apply(command, extras.get(command));
            if ("true".equals(intent.getStringExtra("SEND_RESULT"))) {
                Intent result = new Intent(API + "RESULT_ACTION")
                        .putExtra("COMMAND", command)
                        .putExtra("RESULT", failure == null ? "SUCCESS" : "FAILURE");
                if (failure != null) {
                    Bundle info = new Bundle();
                    info.putString("RESULT_CODE", failure);
                    result.putExtra("RESULT_INFO", info);
                }
                context.sendBroadcast(result);
            }
        }
    }

    /** Carries a command out; the failure code, or null. */
    private String apply(String command, Object value) {
        if (command.equals(API + "CREATE_PROFILE")) {
            if (profiles.containsKey((String) value)) {
                return "PROFILE_ALREADY_EXISTS";
            }
            profiles.put((String) value, new Bundle());
            return null;
        }
        if (command.equals(API + "SET_CONFIG")) {
            Bundle config = (Bundle) value;
            String name = config.getString("PROFILE_NAME");
            String mode = config.getString("CONFIG_MODE", "UPDATE");
            if (!profiles.containsKey(name) || mode.equals("OVERWRITE")) {
                if (mode.equals("UPDATE")) {
                    return "PROFILE_NOT_FOUND";
                }
                profiles.put(name, new Bundle());
            }
            Bundle profile = profiles.get(name);
            if (config.containsKey("PROFILE_ENABLED")) {
                profile.putString("PROFILE_ENABLED", config.getString("PROFILE_ENABLED"));
            }
            if (config.containsKey("APP_LIST")) {
                profile.putParcelableArray("APP_LIST", config.getParcelableArray("APP_LIST"));
            }
            Bundle plugin = config.getBundle("PLUGIN_CONFIG");
            if (plugin != null) {
                String pluginName = plugin.getString("PLUGIN_NAME");
                Bundle params = "true".equals(plugin.getString("RESET_CONFIG")) || profile.getBundle(pluginName) == null
                        ? new Bundle() : profile.getBundle(pluginName);
                Bundle given = plugin.getBundle("PARAM_LIST");
                if (given != null) {
                    params.putAll(given);
                }
                profile.putBundle(pluginName, params);
            }
            return null;
        }
        // Any other command fails here, though DataWedge itself carries out many more, such as
        // queries and profile deletion.
        return "COMMAND_NOT_SUPPORTED";
    }

    /** The profile's settings, null when there is none of that name. */
    public Bundle getProfile(String name) {
        return profiles.get(name);
    }

    /** A barcode read by the scanner while the app is in front. */
    public void present(String data) {
        for (Map.Entry<String, Bundle> entry : profiles.entrySet()) {
            Bundle profile = entry.getValue();
            Bundle output = profile.getBundle("INTENT");
            if (!"true".equals(profile.getString("PROFILE_ENABLED")) || !holdsApp(profile) || output == null) {
                continue;
            }
            Bundle status = new Bundle();
            status.putString("NOTIFICATION_TYPE", "SCANNER_STATUS");
            status.putString("STATUS", "SCANNING");
            status.putString("PROFILE_NAME", entry.getKey());
            // Sent before every delivery here, though DataWedge sends it only to apps that
            // registered for scanner-status notifications.
            context.sendBroadcast(new Intent(API + "NOTIFICATION_ACTION").putExtra(API + "NOTIFICATION", status));
            // intent_delivery 2 is a broadcast, the only delivery an app's receiver takes
            if ("true".equals(output.getString("intent_output_enabled")) && "2".equals(output.getString("intent_delivery"))) {
                context.sendBroadcast(new Intent(output.getString("intent_action")).putExtra("com.symbol.datawedge.data_string", data));
            }
            return;
        }
    }

    private boolean holdsApp(Bundle profile) {
        Parcelable[] apps = profile.getParcelableArray("APP_LIST");
        for (Parcelable app : apps == null ? new Parcelable[0] : apps) {
            Bundle entry = (Bundle) app;
            if (context.getPackageName().equals(entry.getString("PACKAGE_NAME"))
                    && Arrays.asList(entry.getStringArray("ACTIVITY_LIST")).contains("*")) {
                return true;
            }
        }
        return false;
    }
}
