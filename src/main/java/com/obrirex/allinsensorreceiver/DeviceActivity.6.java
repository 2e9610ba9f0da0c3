package com.obrirex.allinsensorreceiver;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

public class DeviceActivity extends AppCompatActivity {
    private int lastPos;
    private String currCentralSNo;
    private SharedPreferences prefs;
    //Entry Fields
    private LinearLayout entryFieldTemperature;
    private LinearLayout entryFieldHumidity;
    private LinearLayout entryFieldDaylight;
    private LinearLayout entryFieldMotion;
    private LinearLayout entryFieldSmoke;
    private LinearLayout entryField3G;
    private LinearLayout entryFieldSabotage;
    private LinearLayout entryFieldMagnet;
    private LinearLayout entryFieldUSB;
    private LinearLayout entryFieldUSB2;
    private LinearLayout entryFieldIR;
    private LinearLayout entryFieldEmergency;

    //Entry Fields small
    private LinearLayout entryFieldTemperatureSmall;
    private LinearLayout entryFieldHumiditySmall;
    private LinearLayout entryFieldDaylightSmall;
    private LinearLayout entryFieldMotionSmall;
    private LinearLayout entryFieldSmokeSmall;
    private LinearLayout entryField3GSmall;
    private LinearLayout entryFieldSabotageSmall;
    private LinearLayout entryFieldMagnetSmall;
    private LinearLayout entryFieldUSBSmall;
    private LinearLayout entryFieldUSB2Small;
    private LinearLayout entryFieldIRSmall;
    private LinearLayout entryFieldEmergencySmall;

    //icons
    private ImageView temperatureIconLog;
    private ImageView humidityIconLog;
    private ImageView daylightIconLog;
    private ImageView motionIconLog;
    private ImageView smokeIconLog;
    private ImageView gyrIconLog;
    private ImageView sabotageIconLog;
    private ImageView magentIconLog;
    private ImageView usbIconLog;
    private ImageView usb2IconLog;
    private ImageView irIconLog;
    private ImageView emergencyIconLog;
    //buttons
    private Button thresholdButton1;
    private Button thresholdButton4;
    private Button thresholdButton4_2;
    private Button thresholdButton5;
    private Button thresholdButton5_2;
    private Button thresholdButton6;
    private Button thresholdButton6_2;
    private Button thresholdButton7;
    private Button thresholdButton8;
    private Button thresholdButton8_1;
    private Button autoRefreshButton;

    private RelativeLayout timerButtonMotion;
    private RelativeLayout timerButton3G;
    private RelativeLayout timerButtonSmoke;

    //passiv buttons
    private RelativeLayout loadingThresholdButton1;
    private RelativeLayout loadingThresholdButton4;
    private RelativeLayout loadingThresholdButton4_2;
    private RelativeLayout loadingThresholdButton5;
    private RelativeLayout loadingThresholdButton5_2;
    private RelativeLayout loadingThresholdButton6;
    private RelativeLayout loadingThresholdButton6_2;
    private RelativeLayout loadingThresholdButton7;
    private RelativeLayout loadingThresholdButton8;
    private RelativeLayout loadingThresholdButton8_1;
    private RelativeLayout loadingButtonAutorefresh;

    private RelativeLayout loadingTimerMotion;
    private RelativeLayout loadingTimer3G;
    private RelativeLayout loadingTimerSmoke;

    /**
     * Enables the threshold and refresh buttons of the given sub-sensor type (1 to 12) and sets
     * the background of its large and small entry. Types 7 to 12 have no buttons here, so only
     * their backgrounds change.
     */
    private void enableSensorBackground(int sensortype) {
        LinearLayout ll = null;
        LinearLayout ll_small = null;
        ImageView iv = null;
        boolean disable_message = true;
        int last_message = 0;
        if (sensortype == 1) {
            ll = entryFieldTemperature;
            ll_small = entryFieldTemperatureSmall;
            iv = temperatureIconLog;
            // Temperature owns two buttons, 5 for the threshold and 5_2 for the refresh; both are
            // turned back on together.
            thresholdButton5.setEnabled(true);
            thresholdButton5_2.setEnabled(true);
        } else if (sensortype == 2) {
            ll = entryFieldHumidity;
            ll_small = entryFieldHumiditySmall;
            iv = humidityIconLog;
            thresholdButton6.setEnabled(true);
            thresholdButton6_2.setEnabled(true);
        } else if (sensortype == 3) {
            ll = entryFieldDaylight;
            ll_small = entryFieldDaylightSmall;
            iv = daylightIconLog;
            thresholdButton4.setEnabled(true);
            thresholdButton4_2.setEnabled(true);
        } else if (sensortype == 4) {
            ll = entryFieldMotion;
            ll_small = entryFieldMotionSmall;
            iv = motionIconLog;
            // Motion has a single threshold button and no refresh button.
            thresholdButton1.setEnabled(true);
        } else if (sensortype == 5) {
            ll = entryFieldSmoke;
            ll_small = entryFieldSmokeSmall;
            iv = smokeIconLog;
            thresholdButton7.setEnabled(true);
        } else if (sensortype == 6) {
            ll = entryField3G;
            ll_small = entryField3GSmall;
            iv = gyrIconLog;
            // Button 8_1 is the zero action of the 3G sensor, paired with its threshold button 8.
            thresholdButton8.setEnabled(true);
            thresholdButton8_1.setEnabled(true);
        } else if (sensortype == 7) {
            ll = entryFieldSabotage;
            ll_small = entryFieldSabotageSmall;
            iv = sabotageIconLog;
        } else if (sensortype == 8) {
            ll = entryFieldMagnet;
            ll_small = entryFieldMagnetSmall;
            iv = magentIconLog;
        } else if (sensortype == 9) {
            ll = entryFieldUSB;
            ll_small = entryFieldUSBSmall;
            iv = usbIconLog;
        } else if (sensortype == 10) {
            ll = entryFieldUSB2;
            ll_small = entryFieldUSB2Small;
            iv = usb2IconLog;
        } else if (sensortype == 11) {
            ll = entryFieldIR;
            ll_small = entryFieldIRSmall;
            iv = irIconLog;
        } else if (sensortype == 12) {
            ll = entryFieldEmergency;
            ll_small = entryFieldEmergencySmall;
            iv = emergencyIconLog;
        }

        // The key is "sensor", the slot position, the central serial number and the suffix joined
        // with no separator. For example, lastPos 2 and serial "A1" give "sensor2A1LastMessage".
        // Missing keys read as 0.
        last_message = prefs.getInt("sensor" + lastPos + currCentralSNo + "LastMessage", 0);
        // The highlight depends on the stored last message. It is shown only when the function of
        // that message maps back to this same sensortype; any other mapping clears it.
        if (sensortype != GeneralFunctions.getSensortypeByFunction(getApplicationContext(), last_message)) {
            disable_message = false;
        }
        // Each branch above sets ll, ll_small and iv together, so iv is non-null whenever this
        // check passes. An unknown sensortype leaves all three null: nothing is restyled and no
        // button is enabled.
        if (ll != null && ll_small != null) {
            // Message state: the log icon is visible and both the large and small entries get the
            // message background.
            if (disable_message) {
                iv.setVisibility(View.VISIBLE);
                ll.setBackgroundResource(R.drawable.entry_layout2_message);
                ll_small.setBackgroundResource(R.drawable.entry_layout2_message);
            } else {
                iv.setVisibility(View.GONE);
                ll.setBackgroundResource(R.drawable.entry_layout2_2);
                ll_small.setBackgroundResource(R.drawable.entry_layout2_2);
            }
        }
    }

    /**
     * Reapplies the enabled or disabled look of every sub-sensor for the current slot and central.
     * The order has no effect because each type touches only its own views.
     */
    private void refreshAllSensorBackgrounds() {
        boolean subtemp_enable = true;
        boolean subhum_enable = true;
        boolean subdaylight_enable = true;
        boolean submotion_enable = true;
        boolean subsmoke_enable = true;
        boolean sub3G_enable = true;
        boolean subsabotage_enable = true;
        boolean submagnet_enable = true;
        boolean subusb_enable = true;
        boolean subusb2_enable = true;
        boolean subir_enable = true;
        boolean subemergency_enable = true;

        // Absent flags default to true, so a sub-sensor counts as enabled until it is explicitly
        // stored as false.
        subtemp_enable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorTemperature", true);
        subhum_enable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorHumidity", true);
        subdaylight_enable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorDaylight", true);
        submotion_enable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorMotion", true);
        subsmoke_enable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorSmoke", true);
        sub3G_enable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensor3G", true);
        subsabotage_enable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorSabotage", true);
        submagnet_enable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorMagnet", true);
        subusb_enable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorUSB", true);
        subusb2_enable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorUSB2", true);
        subir_enable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorIR", true);
        subemergency_enable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorEmergency", true);

        // The type numbers passed here must match the branches in enableSensorBackground and the
        // values returned by getSensortypeByFunction.
        if (subtemp_enable) {
            enableSensorBackground(1); //Temperatur
        } else { disableSensorBackground(1); }
        if (subhum_enable) {
            enableSensorBackground(2); //Humidity
        } else { disableSensorBackground(2); }
        if (subdaylight_enable) {
            enableSensorBackground(3); //Daylight
        } else { disableSensorBackground(3); }
        if (submotion_enable) {
            enableSensorBackground(4); //Motion
        } else { disableSensorBackground(4); }
        if (subsmoke_enable) {
            enableSensorBackground(5); //Smoke Values
        } else { disableSensorBackground(5); }
        if (sub3G_enable) {
            enableSensorBackground(6); //3D Sensor
        } else { disableSensorBackground(6); }
        if (subsabotage_enable) {
            enableSensorBackground(7); //Sabotage
        } else { disableSensorBackground(7); }
        if (submagnet_enable) {
            enableSensorBackground(8); //Magnet
        } else { disableSensorBackground(8); }
        if (subusb_enable) {
            enableSensorBackground(9); //USB
        } else { disableSensorBackground(9); }
        if (subusb2_enable) {
            enableSensorBackground(10); //USB2
        } else { disableSensorBackground(10); }
        if (subir_enable) {
            enableSensorBackground(11); //IR
        } else { disableSensorBackground(11); }
        if (subemergency_enable) {
            enableSensorBackground(12); //Emergency
        } else { disableSensorBackground(12); }
    }

    //---------------------------------Loading Button-------------------------------------------------


    private void setLoadingRefreshTemperature() {
        // While a request is pending, the button is blocked and dimmed to 20 percent, and its
        // loading overlay is shown so it cannot be triggered twice.
        thresholdButton5_2.setEnabled(false);
        thresholdButton5_2.setAlpha((float) 0.2);
        loadingThresholdButton5_2.setVisibility(View.VISIBLE);
    }

    /**
     * Ends the loading state. The overlay is always hidden, but the button is re-enabled only if
     * the temperature sub-sensor is still enabled. Otherwise it stays dimmed and disabled, as it
     * was shown before loading.
     */
    private void resetRefreshTemperature() {
        boolean subsetenable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorTemperature", true);
        loadingThresholdButton5_2.setVisibility(View.GONE);
        if (subsetenable) {
            thresholdButton5_2.setEnabled(true);
            thresholdButton5_2.setAlpha((float) 1);
        }
    }


    private void setLoadingRefreshHumidity() {
        thresholdButton6_2.setEnabled(false);
        thresholdButton6_2.setAlpha((float) 0.2);
        loadingThresholdButton6_2.setVisibility(View.VISIBLE);
    }

    /**
     * Same rule as for temperature: the button is restored only while the humidity sub-sensor flag
     * is true.
     */
    private void resetRefreshHumidity() {
        boolean subsetenable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorHumidity", true);
        loadingThresholdButton6_2.setVisibility(View.GONE);
        if (subsetenable) {
            thresholdButton6_2.setEnabled(true);
            thresholdButton6_2.setAlpha((float) 1);
        }
    }

    private void setLoadingRefreshDaylight() {
        thresholdButton4_2.setEnabled(false);
        thresholdButton4_2.setAlpha((float) 0.2);
        loadingThresholdButton4_2.setVisibility(View.VISIBLE);
    }

    /**
     * Same rule as for temperature: the button is restored only while the daylight sub-sensor flag
     * is true.
     */
    private void resetRefreshDaylight() {
        boolean subsetenable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorDaylight", true);
        loadingThresholdButton4_2.setVisibility(View.GONE);
        if (subsetenable) {
            thresholdButton4_2.setEnabled(true);
            thresholdButton4_2.setAlpha((float) 1);
        }
    }


    private void setLoadingThresholdTemperature() {
        thresholdButton5.setEnabled(false);
        thresholdButton5.setAlpha((float) 0.2);
        loadingThresholdButton5.setVisibility(View.VISIBLE);
    }

    /**
     * The threshold button is re-enabled only when the temperature flag is true; the overlay is
     * hidden either way.
     */
    private void resetThresholdTemperature() {
        boolean subsetenable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorTemperature", true);
        loadingThresholdButton5.setVisibility(View.GONE);
        if (subsetenable) {
            thresholdButton5.setEnabled(true);
            thresholdButton5.setAlpha((float) 1);
        }
    }

    private void setLoadingThresholdHumidity() {
        thresholdButton6.setEnabled(false);
        thresholdButton6.setAlpha((float) 0.2);
        loadingThresholdButton6.setVisibility(View.VISIBLE);
    }

    private void resetThresholdHumidity() {
        boolean subsetenable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorHumidity", true);
        loadingThresholdButton6.setVisibility(View.GONE);
        if (subsetenable) {
            thresholdButton6.setEnabled(true);
            thresholdButton6.setAlpha((float) 1);
        }
    }

    private void setLoadingThresholdDaylight() {
        thresholdButton4.setEnabled(false);
        thresholdButton4.setAlpha((float) 0.2);
        loadingThresholdButton4.setVisibility(View.VISIBLE);
    }

    private void resetThresholdDaylight() {
        boolean subsetenable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorDaylight", true);
        loadingThresholdButton4.setVisibility(View.GONE);
        if (subsetenable) {
            thresholdButton4.setEnabled(true);
            thresholdButton4.setAlpha((float) 1);
        }
    }

    private void setLoadingThresholdMotion() {
        thresholdButton1.setEnabled(false);
        thresholdButton1.setAlpha((float) 0.2);
        loadingThresholdButton1.setVisibility(View.VISIBLE);
    }

    /**
     * Motion uses button 1, which has no refresh counterpart.
     */
    private void resetThresholdMotion() {
        boolean subsetenable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorMotion", true);
        loadingThresholdButton1.setVisibility(View.GONE);
        if (subsetenable) {
            thresholdButton1.setEnabled(true);
            thresholdButton1.setAlpha((float) 1);
        }
    }

    private void setLoadingThresholdFire() {
        thresholdButton7.setEnabled(false);
        thresholdButton7.setAlpha((float) 0.2);
        loadingThresholdButton7.setVisibility(View.VISIBLE);
    }

    /**
     * Fire maps to the smoke flag, not a separate fire key.
     */
    private void resetThresholdFire() {
        boolean subsetenable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorSmoke", true);
        loadingThresholdButton7.setVisibility(View.GONE);
        if (subsetenable) {
            thresholdButton7.setEnabled(true);
            thresholdButton7.setAlpha((float) 1);
        }
    }

    private void setLoadingThreshold3G() {
        thresholdButton8.setEnabled(false);
        thresholdButton8.setAlpha((float) 0.2);
        loadingThresholdButton8.setVisibility(View.VISIBLE);
    }

    /**
     * Both 3G buttons, 8 and 8_1, follow the same SubSensor3G flag.
     */
    private void resetThreshold3G() {
        boolean subsetenable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensor3G", true);
        loadingThresholdButton8.setVisibility(View.GONE);
        if (subsetenable) {
            thresholdButton8.setEnabled(true);
            thresholdButton8.setAlpha((float) 1);
        }
    }

    private void setLoadingThreshold3GZero() {
        thresholdButton8_1.setEnabled(false);
        thresholdButton8_1.setAlpha((float) 0.2);
        loadingThresholdButton8_1.setVisibility(View.VISIBLE);
    }

    /**
     * The zero button shares the 3G flag, so disabling 3G keeps it greyed after loading ends.
     */
    private void resetThreshold3GZero() {
        boolean subsetenable = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensor3G", true);
        loadingThresholdButton8_1.setVisibility(View.GONE);
        if (subsetenable) {
            thresholdButton8_1.setEnabled(true);
            thresholdButton8_1.setAlpha((float) 1);
        }
    }


    private void setLoadingTimerMotion() {
        timerButtonMotion.setEnabled(false);
        timerButtonMotion.setAlpha((float) 0.2);
        loadingTimerMotion.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike the threshold resets, the timer buttons are always re-enabled, with no sub-sensor
     * flag check.
     */
    private void resetTimerMotion() {
        loadingTimerMotion.setVisibility(View.GONE);
        timerButtonMotion.setEnabled(true);
        timerButtonMotion.setAlpha((float) 1);
    }

    private void setLoadingTimer3G() {
        timerButton3G.setEnabled(false);
        timerButton3G.setAlpha((float) 0.2);
        loadingTimer3G.setVisibility(View.VISIBLE);
    }

    private void resetTimer3G() {
        loadingTimer3G.setVisibility(View.GONE);
        timerButton3G.setEnabled(true);
        timerButton3G.setAlpha((float) 1);
    }

    private void setLoadingTimerSmoke() {
        timerButtonSmoke.setEnabled(false);
        timerButtonSmoke.setAlpha((float) 0.2);
        loadingTimerSmoke.setVisibility(View.VISIBLE);
    }

    private void resetTimerSmoke() {
        loadingTimerSmoke.setVisibility(View.GONE);
        timerButtonSmoke.setEnabled(true);
        timerButtonSmoke.setAlpha((float) 1);
    }

    private void setLoadingAutorefresh() {
        autoRefreshButton.setEnabled(false);
        autoRefreshButton.setAlpha((float) 0.2);
        loadingButtonAutorefresh.setVisibility(View.VISIBLE);
    }

    /**
     * The auto-refresh button is always re-enabled, because it is not tied to any sub-sensor.
     */
    private void resetAutorefresh() {
        loadingButtonAutorefresh.setVisibility(View.GONE);
        autoRefreshButton.setEnabled(true);
        autoRefreshButton.setAlpha((float) 1);
    }

}
