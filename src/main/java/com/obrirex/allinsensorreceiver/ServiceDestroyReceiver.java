package com.obrirex.allinsensorreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Told by the service's onDestroy. Starts the service again, unless it was stopped by hand
 * (manualOffTime within the last 5 seconds, as killService checks).
 */
public class ServiceDestroyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        long manualOffTime = context.getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE).getLong("manualOffTime", 0);
        if (System.currentTimeMillis() - manualOffTime < 5000) {
            return;
        }

        Intent serviceIntent = new Intent(context, AllInReceiverService.class);
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }
}
