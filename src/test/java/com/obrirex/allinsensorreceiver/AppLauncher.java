package com.obrirex.allinsensorreceiver;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * README's start command: runs the app as Robolectric hosts it (MainActivity and the service it
 * starts) and prints what its screen shows.
 * -DServerURL=... points the app at a backend (the stand-in in stubs/server). Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        String serverUrl = System.getProperty("ServerURL");
        if (serverUrl != null) {
            RuntimeEnvironment.getApplication().getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE)
                    .edit().putString("ServerURL", serverUrl).commit();
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robolectric.buildService(AllInReceiverService.class, Shadows.shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
