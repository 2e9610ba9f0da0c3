package com.obrirex.allinsensorreceiver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.appyvet.materialrangebar.RangeBar;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class DeviceActivity extends AppCompatActivity {

    private RelativeLayout mainBackground;
    private SharedPreferences prefs;
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
    private String currCentral, currCentralSNo;
    private Toolbar toolbar;
    private TextView lastMessagesText;

    private TextView subSensorTemperatureValue, subSensorHumidityValue, subSensorDaylightValue;
    private TextView temperatureValueSmall, humidityValueSmall, daylightValueSmall;

    public Handler progressHandler;
    public Runnable progressRunnable;

    private Handler setTimerHandler;
    private Runnable setTimerRunnable;

    private Handler switchSensorHandler;
    private Runnable switchSensorRunnable;

    private Handler advertiseHandler, advertiseHandler2, advertiseHandler3, advertiseHandler4;
    private Runnable advertiseRunnable, advertiseRunnable2, advertiseRunnable3, advertiseRunnable4;

    private Handler fetchHandler0, fetchHandler1, fetchHandler2, fetchHandler3, fetchHandler4;
    private Runnable fetchRunnable0, fetchRunnable1, fetchRunnable2, fetchRunnable3, fetchRunnable4;

    private Vibrator vib;

    private boolean emergencyOn = false;
    private Handler emergencyButtonHandler;
    private Runnable emergencyButtonRunnable;

    private int lastPos;

    private Button autoRefreshButton;
    private LinearLayout autoRefreshContainer;

    private RangeBar DayRangeBar;

    @Override
    protected void onStart() {
        super.onStart();

        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        emergencyOn = false;
        // Falls back to sensor 0 if no device was recorded as open.
        int pos_cno = prefs.getInt("LastDeviceOpen", 0);
        String newName = prefs.getString("sensor" + pos_cno + "" + currCentralSNo + "Caption", "");
        int mid = GeneralFunctions.getSensorMID(getApplicationContext(), currCentral, pos_cno);
        String strMID = "" + mid;
        // Pads the id to two digits, so 7 shows as "07" and 12 stays "12".
        if (mid < 10) {
            strMID = "0" + strMID;
        }
        String title = newName + " (" + strMID + ")";
        toolbar.setTitle(title);
        // With a Toolbar in use, getActionBar() can return null. The exception is caught so the
        // toolbar title set above still holds.
        try {
            getActionBar().setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean armed = prefs.getBoolean("SensorsArmed", false);
        int armType = prefs.getInt("SensorsArmedType", 2);

        // Armed type 1 gets one tint, any other armed type gets a second tint, and disarmed gets
        // the plain background. The log button background follows the same three cases.
        if (armed) {
            if (armType == 1) {
                mainBackground.setBackgroundColor(Color.parseColor("#198F166D"));
                lastMessagesText.setBackgroundResource(R.drawable.entry_addbutton_text_local);
            } else {
                mainBackground.setBackgroundColor(Color.parseColor("#19501BA0"));
                lastMessagesText.setBackgroundResource(R.drawable.entry_addbutton_text_silent);
            }
        } else {
            mainBackground.setBackgroundColor(Color.parseColor("#EDF3E9"));
            lastMessagesText.setBackgroundResource(R.drawable.entry_addbutton_text);
        }

        // commit() writes synchronously, so the flag is already cleared when the values are read
        // below.
        prefs.edit().putBoolean("WaitingForSwitchSensor", false).commit();

        updateValues();

        try {
            // Graph values are fetched only when a cache exists but holds nothing for this sensor.
            // Index or lookup errors are swallowed so the screen still opens.
            if (GeneralFunctions.aTemps != null && GeneralFunctions.aTemps.get(pos_cno) == null) {
                Log.e("GetInitialGraphV", "true");
                getGraphValues();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("HasLoudMotionDev", "_" + prefs.getBoolean("sensor" + pos_cno + "" + currCentralSNo + "SubSensorMotionLoudAlarm", false));

        Log.e("pos_cnoDev", "_"+pos_cno+" |"+currCentralSNo);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // CLEAR_TOP brings an existing MainActivity to the front instead of stacking a new one.
        // This activity then finishes.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in_fast, R.anim.push_right_out_fast);
        finish();
    }

    @Override
    protected void onStop() {

        // Unregistered before stopping, so preference changes no longer update hidden views.
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);

        super.onStop();

        // Pending fetch, switch, timer and progress callbacks are dropped on stop, and their
        // handlers are set to null. This is so they are not seen as still scheduled. The advertise
        // and emergency handlers are kept until onDestroy.
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressRunnable);
            progressHandler = null;
        }

        if (fetchHandler0 != null) {
            fetchHandler0.removeCallbacks(fetchRunnable0);
            fetchHandler0 = null;
        }
        if (fetchHandler1 != null) {
            fetchHandler1.removeCallbacks(fetchRunnable1);
            fetchHandler1 = null;
        }
        if (fetchHandler2 != null) {
            fetchHandler2.removeCallbacks(fetchRunnable2);
            fetchHandler2 = null;
        }
        if (fetchHandler3 != null) {
            fetchHandler3.removeCallbacks(fetchRunnable3);
            fetchHandler3 = null;
        }
        if (fetchHandler4 != null) {
            fetchHandler4.removeCallbacks(fetchRunnable4);
            fetchHandler4 = null;
        }
        if (switchSensorHandler != null) {
            switchSensorHandler.removeCallbacks(switchSensorRunnable);
            switchSensorHandler = null;
        }
        if (setTimerHandler != null) {
            setTimerHandler.removeCallbacks(setTimerRunnable);
            setTimerHandler = null;
        }

        hideProgress();
    }


    @Override
    protected void onResume() {


        super.onResume();
        refreshAllSensorBackgrounds();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // These callbacks survive onStop and are removed only when the activity is destroyed.
        if (advertiseHandler != null) {
            advertiseHandler.removeCallbacks(advertiseRunnable);
            advertiseHandler = null;
        }
        if (advertiseHandler2 != null) {
            advertiseHandler2.removeCallbacks(advertiseRunnable2);
            advertiseHandler2 = null;
        }
        if (advertiseHandler3 != null) {
            advertiseHandler3.removeCallbacks(advertiseRunnable3);
            advertiseHandler3 = null;
        }
        if (advertiseHandler4 != null) {
            advertiseHandler4.removeCallbacks(advertiseRunnable4);
            advertiseHandler4 = null;
        }
        if (emergencyButtonHandler != null) {
            emergencyButtonHandler.removeCallbacks(emergencyButtonRunnable);
            emergencyButtonHandler = null;
        }

    }

    /**
     * Reads the last stored readings for the sensor at lastPos and fills both the large and the
     * small value views.
     */
    private void updateValues() {
        int cT = 0;
        int cH = 0;
        int cD = 0;
        int mode = 2;

        // Missing readings default to 0, and the mode defaults to 2.
        cT = prefs.getInt("sensor" + lastPos + "" + currCentralSNo + "SubSensorTemperatureLastValue", cT);
        cH = prefs.getInt("sensor" + lastPos + "" + currCentralSNo + "SubSensorHumidityLastValue", cH);
        cD = prefs.getInt("sensor" + lastPos + "" + currCentralSNo + "SubSensorDaylightLastValue", cD);
        mode = prefs.getInt("sensor" + lastPos + "" + currCentralSNo + "LastMode", mode);

        int temperatureCorrection = 0;
        // Guarded in case the key was stored with a type other than int.
        try {
            temperatureCorrection = prefs.getInt("sensor" + lastPos + "" + currCentralSNo + "SubSensorTemperatureCorrection", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int humidityCorrection = 0;
        try {
            humidityCorrection = prefs.getInt("sensor" + lastPos + "" + currCentralSNo + "SubSensorHumidityCorrection", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        cT = GeneralFunctions.formatTemperatureValue(getApplicationContext(), cT, currCentral);
        // The correction is added after conversion to the display unit, so it is in that unit. For
        // example, a formatted value of 20 with a correction of -2 shows 18.
        cT = cT + temperatureCorrection;
        cH = cH + humidityCorrection;

        String temperatureValueString = "" + cT + " " + GeneralFunctions.getTemperatureUnit(getApplicationContext(), currCentral);
        String humidityValueString = "" + cH + " %";

        // The raw daylight value is first turned into a range, then into a level that can depend
        // on the sensor, and only then into a name.
        int sunLevel = GeneralFunctions.getDaylightValueRange(cD);

        int daylightLevel = GeneralFunctions.getDaylightRangeLevel(getApplicationContext(), currCentral, lastPos, sunLevel);
        String daylightValueString = GeneralFunctions.getDaylightLevelName(getApplicationContext(), daylightLevel);

        subSensorTemperatureValue.setText(temperatureValueString);
        subSensorHumidityValue.setText(humidityValueString);
        subSensorDaylightValue.setText(daylightValueString);
        temperatureValueSmall.setText(temperatureValueString);
        humidityValueSmall.setText(humidityValueString);
        daylightValueSmall.setText(daylightValueString);

        checkSensorSwitches();
        // The refresh interval defaults to 10 seconds when none is stored.
        int autoRefreshTime = prefs.getInt("sensor" + lastPos + "" + currCentralSNo + "AutoRefreshValue", 10);
        String autoRefreshString = getString(R.string.auto_refresh_time2).toUpperCase() + "\n" + "(" + autoRefreshTime + " " + getString(R.string.seconds_short) + ")";
        autoRefreshButton.setText(autoRefreshString);
        // Auto refresh is not offered in mode 3
        if (mode == 3) {
            autoRefreshContainer.setVisibility(View.GONE);
        } else {
            autoRefreshContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Formats in the device's default locale and time zone, so the same timestamp can show
     * differently on different devices.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Builds the message log for one sensor from preferences. Entries are stored under numbered
     * keys, and the list ends at the first slot with no time.
     */
    private void showLastMessagesDialog(int posContainer) {

        LayoutInflater inflater = getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.last_10_messages));

        View layout = inflater.inflate(R.layout.log_layout, null);
        LinearLayout mainContainer = (LinearLayout) layout.findViewById(R.id.messagesContainer);
        LinearLayout headlinesContainer = (LinearLayout) layout.findViewById(R.id.headlinesContainer);
        TextView emptyText = (TextView) layout.findViewById(R.id.emptyText);

        prefs.getInt("sensor" + posContainer + "" + currCentralSNo + "LastMessage01", 0);
        String messageText = prefs.getString("sensor" + posContainer + "" + currCentralSNo + "LastMessageText01", "");
        long messageTime = prefs.getLong("sensor" + posContainer + "" + currCentralSNo + "LastMessageTime01", 0);

        // Slot 01 decides between the list and the empty text. If it has no time, nothing else is
        // shown even if later slots are filled.
        if (messageTime > 0) {
            emptyText.setVisibility(View.GONE);
            mainContainer.setVisibility(View.VISIBLE);
            headlinesContainer.setVisibility(View.VISIBLE);
            for (int a = 1; a <= 20; a++) {
                View line = inflater.inflate(R.layout.messages_item, null);
                LinearLayout containerData = (LinearLayout) line.findViewById(R.id.line);
                TextView timeText = (TextView) line.findViewById(R.id.time);
                TextView mesText = (TextView) line.findViewById(R.id.message);
                View vertLine = (View) line.findViewById(R.id.vertLine);

                String indexType = "sensor" + posContainer + "" + currCentralSNo + "LastMessage0" + a;
                String indexText = "sensor" + posContainer + "" + currCentralSNo + "LastMessageText0" + a;
                String indexTime = "sensor" + posContainer + "" + currCentralSNo + "LastMessageTime0" + a;
                // Keys for slots 1 to 9 are zero-padded ("01" to "09"). From 10 on, the number is
                // used as is, giving "10" to "20".
                if (a >= 10) {
                    indexType = "sensor" + posContainer + "" + currCentralSNo + "LastMessage" + a;
                    indexText = "sensor" + posContainer + "" + currCentralSNo + "LastMessageText" + a;
                    indexTime = "sensor" + posContainer + "" + currCentralSNo + "LastMessageTime" + a;
                }
                messageTime = prefs.getLong(indexTime, 0);
                messageText = prefs.getString(indexText, "");

                // A time of 0 means the slot is empty. Because the loop stops there, stored
                // messages have to be contiguous from slot 01.
                if (messageTime > 0) {
                    timeText.setText(getDate(messageTime, "dd.MM.yyyy\nHH:mm:ss"));
                    mesText.setText(messageText);
                    // The first row has no connecting line above it.
                    if (a == 1) {
                        vertLine.setVisibility(View.GONE);
                    } else {
                        vertLine.setVisibility(View.VISIBLE);
                    }
                    mainContainer.addView(line);
                } else {
                    // Stop
                    break;
                }
            }
        } else {
            mainContainer.setVisibility(View.GONE);
            headlinesContainer.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }

        builder.setView(layout);

        builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                vib.vibrate(10);
                dialogInterface.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    /**
     * Tick a stands for daylight value a + 10, so the 75 ticks cover 10 to 84. The first tick also
     * stands for everything below 10, and the last for everything from 84 up. Only the tick
     * matching the stored value gets the red colour and the "current value" label; all others stay
     * transparent and unlabelled.
     */
    private void setDayRangeBar() {
        if (DayRangeBar != null) {
            DayRangeBar.setDrawTicks(true);
            DayRangeBar.setConnectingLineColor(Color.parseColor("#303F9F"));

            int cD = prefs.getInt("sensor" + lastPos + "" + currCentralSNo + "SubSensorDaylightLastValue", 0);

            // The labels array and the colours list must both have one entry per tick, in the same
            // order.
            CharSequence[] strs = new CharSequence[75];
            ArrayList<Integer> colors = new ArrayList<>();
            int redC = Color.parseColor("#FFD53458");
            int transC = Color.parseColor("#00FFFFFF");

            for (int a = 0; a < 75; a++) {
                if (a == 0) {
                    // Values under the scale's low end are pinned to the first tick.
                    if (cD < 10) {
                        colors.add(redC);
                        strs[a] = "\n" + getString(R.string.current_value2);
                    } else {
                        colors.add(transC);
                        strs[a] = "";
                    }
                } else if (a == 74) {
                    // Values at or past the scale's high end are pinned to the last tick.
                    if (cD >= 84) {
                        colors.add(redC);
                        strs[a] = "\n" + getString(R.string.current_value2);
                    } else {
                        colors.add(transC);
                        strs[a] = "";
                    }
                } else {
                    // For example, a stored value of 37 marks tick 27.
                    if (a + 10 == cD) {
                        colors.add(redC);
                        strs[a] = "\n" + getString(R.string.current_value2);
                    } else {
                        colors.add(transC);
                        strs[a] = "";
                    }
                }
            }
            DayRangeBar.setTickBottomLabels(strs);
            DayRangeBar.setTickColors(colors);
        }
    }
}
