/*
 * Shows a line chart of one sensor's temperature, humidity or daylight readings over the last 24
 * hours or 7 days, fetched as JSON from a server. onStart puts the screen into a loading state and
 * starts a JsonGetValuesTask. The task's background thread downloads the readings, and ListValues
 * parses them. On the UI thread ListValues then replaces the four parallel lists and calls
 * hideLoading, which draws the chart through showGraph and setData. If hideLoading is never
 * reached, a 10-second runnable posted by showLoading ends the loading state and draws whatever
 * the lists hold. The time and scale buttons redraw from the stored lists, the scale choice is
 * kept per sensor position in shared preferences for temperature and humidity, and a failed fetch
 * is retried once from onPostExecute.
 */
package com.obrirex.allinsensorreceiver;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphActivity extends AppCompatActivity {

    private LineChart    chart;
	private ImageView    sensorIcon;
	private RelativeLayout loadingButton;
	LinearLayout graphTimeButtons;

	private String           centralID;
    private String           mID;
	private String           type;
    /**
     * Hours of the shown range as text, "24" or "168". It is set from the intent, then by the time
     * buttons and the fetch methods, and compared as a string in onStart, showGraph, setData and
     * the retry.
     */
    private String           interval;

    /**
     * Raw body of the last response; it is written on the background thread and parsed by
     * ListValues on that same thread.
     */
    private String jsonResult;
    private TextView Button24hours;
    private TextView Button7Days;
    private TextView ButtonScalePrivate;
    private TextView ButtonScaleEconomy;
    private TextView closeButton;
    /**
     * Replaced by each fetch with a fresh client whose connection manager is shut down when that
     * fetch ends.
     */
    private HttpClient       httpclient;

    /**
     * Set to 1 by any failure during a fetch and cleared in onPreExecute; onPostExecute reads it
     * to decide on a retry.
     */
    private int gError         = 0;
	/**
	 * Counts consecutive failed fetches so that just one retry follows a failure; it is reset to 0
	 * after a success or after the retry also fails.
	 */
	private int gErrorCount	   = 0;

    /**
     * Scale codes stored in shared preferences; showGraph gives PRIVATE a narrow y-range and
     * ECONOMY a wide one.
     */
    private static int SCALE_PRIVATE = 0;
    private static int SCALE_ECONOMY = 1;

    private Vibrator vib;
    private SharedPreferences prefs;
    /**
     * One of the two scale codes, read from preferences for temperature and humidity; for daylight
     * it stays SCALE_PRIVATE.
     */
    private int    scale;
    /**
     * Sensor position used to build the preference keys; stays 0 if the lookup in onCreate throws.
     */
    private int    sPos;

    private LinearLayout graphScaleButtons;

    /**
     * Non-null only while the 10-second fallback from showLoading is pending; hideLoading and
     * onStop cancel it and set it back to null.
     */
    Handler loadingHandler;
    Runnable loadingRunnable;

    /**
     * Parallel lists of readings and their times in milliseconds: the same index in each list
     * belongs to one reading, in response order. They are changed only on the UI thread by the
     * runnable in ListValues and read by showGraph and setData.
     */
    private ArrayList<Integer> allTemps = new ArrayList<>();
    private ArrayList<Integer> allLights = new ArrayList<>();
    private ArrayList<Integer> allHums = new ArrayList<>();
    private ArrayList<Long> allTimes = new ArrayList<>();

    /**
     * The fetch most recently started; each new fetch cancels it before starting its own task.
     */
    private JsonGetValuesTask getValuesTask;

    /**
     * Reads the sensor identifiers, the chart type and the starting interval from the intent,
     * restores the saved scale and wires the buttons. No data is fetched here; that starts in
     * onStart, which runs after this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph);

        vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        prefs = getSharedPreferences("AllInReceiver_Prefs", MODE_PRIVATE);

        chart = findViewById(R.id.chart);

	    // type and interval are later used with equals, so both extras have to be set by the
	    // caller.
	    centralID = getIntent().getStringExtra("EXTRA_CENTRAL_ID");
	    mID 	  = getIntent().getStringExtra("EXTRA_MID");
	    type      = getIntent().getStringExtra("EXTRA_TYPE");
        interval  = getIntent().getStringExtra("EXTRA_INTERVAL");

        sPos = 0;
        try {
        	// mID has to parse as an integer; if parsing or the lookup throws, sPos keeps 0 and
        	// the scale preferences of position 0 are used.
        	sPos = GeneralFunctions.getSensorPosByMID(getApplicationContext(), centralID, Integer.parseInt(mID));
        } catch (Exception e) {
            e.printStackTrace();
        }

        scale = SCALE_PRIVATE;

        // get scale-type from prefs
        if (type.equals("temp")) {
            // The key is built from the position, e.g. position 2 reads
            // "aisSensor2SubSensorTemperatureScale"; with no stored value the private scale is
            // used.
            scale = prefs.getInt("aisSensor"+sPos+"SubSensorTemperatureScale", SCALE_PRIVATE);
        } else if (type.equals("hum")) {
            scale = prefs.getInt("aisSensor"+sPos+"SubSensorHumidityScale", SCALE_PRIVATE);
        }

        closeButton = findViewById(R.id.closeButton);
        loadingButton = findViewById(R.id.loadingButton);
	    sensorIcon = findViewById(R.id.sensorIcon);

	    Button24hours = findViewById(R.id.graphTimeButton1);
        Button7Days = findViewById(R.id.graphTimeButton2);
        ButtonScalePrivate = findViewById(R.id.graphScaleButton1);
        ButtonScaleEconomy = findViewById(R.id.graphScaleButton2);

        graphTimeButtons = findViewById(R.id.graphTimesButtons);
        graphScaleButtons = findViewById(R.id.graphScaleButtons);

        // set scale-buttons
        if (scale == SCALE_PRIVATE) {
            // The active scale button gets the active background and white text, the other one the
            // primary color; the scale click handlers repeat this after a change.
            int colorEC = getResources().getColor(R.color.colorPrimaryNew);
            ButtonScaleEconomy.setTextColor(colorEC);
            ButtonScalePrivate.setTextColor(Color.parseColor("#ffffff"));

            ButtonScaleEconomy.setBackgroundResource(R.drawable.graph_scale_button_background);
            ButtonScalePrivate.setBackgroundResource(R.drawable.graph_scale_button_background_active);

        } else {
            int colorPR = getResources().getColor(R.color.colorPrimaryNew);
            ButtonScalePrivate.setTextColor(colorPR);
            ButtonScaleEconomy.setTextColor(Color.parseColor("#ffffff"));

            ButtonScalePrivate.setBackgroundResource(R.drawable.graph_scale_button_background);
            ButtonScaleEconomy.setBackgroundResource(R.drawable.graph_scale_button_background_active);
        }

        // Scale buttons apply only to temperature and humidity; for daylight the row is hidden, so
        // scale never changes from its start value.
        if (type.equals("temp") || type.equals("hum")) {
            graphScaleButtons.setVisibility(View.VISIBLE);
            if (type.equals("temp")) {
                ButtonScalePrivate.setText(R.string.scale_temp_private);
                ButtonScaleEconomy.setText(R.string.scale_temp_economy);
            } else if (type.equals("hum")) {
                ButtonScalePrivate.setText(R.string.scale_hum_private);
                ButtonScaleEconomy.setText(R.string.scale_hum_economy);
            }
        } else {
            graphScaleButtons.setVisibility(View.GONE);
        }

        Button24hours.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
                vib.vibrate(10);
                // Redraws from the already loaded lists without fetching; setData drops readings
                // older than the start of the 24-hour window.
                interval = "24";
                showGraph(type, interval, scale);
                int colorPR = getResources().getColor(R.color.colorPrimary);
                Button7Days.setTextColor(colorPR);
                Button24hours.setTextColor(Color.parseColor("#ffffff"));

                Button7Days.setBackgroundResource(R.drawable.graph_time_button_background);
                Button24hours.setBackgroundResource(R.drawable.graph_time_button_background_active);
	        }
        });

        Button7Days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                // Works like the 24-hour button but with the 168-hour window, again without a new
                // fetch.
                interval = "168";
                showGraph(type, interval, scale);
                int colorPR = getResources().getColor(R.color.colorPrimary);
                Button24hours.setTextColor(colorPR);
                Button7Days.setTextColor(Color.parseColor("#ffffff"));

                Button24hours.setBackgroundResource(R.drawable.graph_time_button_background);
                Button7Days.setBackgroundResource(R.drawable.graph_time_button_background_active);
            }
        });

        ButtonScalePrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                scale = SCALE_PRIVATE;

                // store scale-type in prefs
                if (type.equals("temp")) {
                    // commit writes synchronously, so the choice is stored before the redraw and
                    // is read again in onCreate the next time this sensor's chart opens.
                    prefs.edit().putInt("aisSensor"+sPos+"SubSensorTemperatureScale", SCALE_PRIVATE).commit();
                } else if (type.equals("hum")) {
                    prefs.edit().putInt("aisSensor"+sPos+"SubSensorHumidityScale", SCALE_PRIVATE).commit();
                }

                showGraph(type, interval, scale);

                int colorPR = getResources().getColor(R.color.colorPrimaryNew);
                ButtonScaleEconomy.setTextColor(colorPR);
                ButtonScalePrivate.setTextColor(Color.parseColor("#ffffff"));

                ButtonScaleEconomy.setBackgroundResource(R.drawable.graph_scale_button_background);
                ButtonScalePrivate.setBackgroundResource(R.drawable.graph_scale_button_background_active);
            }
        });

        ButtonScaleEconomy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vib.vibrate(10);
                // With the economy scale setData adds 10 to every temperature, so values down to
                // -10 fit the y-axis that starts at 0; see showGraph.
                scale = SCALE_ECONOMY;

                // store scale-type in prefs
                if (type.equals("temp")) {
                    prefs.edit().putInt("aisSensor"+sPos+"SubSensorTemperatureScale", SCALE_ECONOMY).commit();
                } else if (type.equals("hum")) {
                    prefs.edit().putInt("aisSensor"+sPos+"SubSensorHumidityScale", SCALE_ECONOMY).commit();
                }

                showGraph(type, interval, scale);

                int colorPR = getResources().getColor(R.color.colorPrimaryNew);
                ButtonScalePrivate.setTextColor(colorPR);
                ButtonScaleEconomy.setTextColor(Color.parseColor("#ffffff"));

                ButtonScalePrivate.setBackgroundResource(R.drawable.graph_scale_button_background);
                ButtonScaleEconomy.setBackgroundResource(R.drawable.graph_scale_button_background_active);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
                vib.vibrate(10);

		        // Returns to DeviceActivity; FLAG_ACTIVITY_CLEAR_TOP closes the activities above
		        // an existing DeviceActivity in this task, and finish removes this screen.
		        Intent intent = new Intent(getApplicationContext(), DeviceActivity.class);
		        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivity(intent);
		        overridePendingTransition(R.anim.slide_none, R.anim.push_right_out_fast);
		        finish();
	        }
        });

		String  headline   = "";
		TextView headView  = findViewById(R.id.headline);

        // Headline and icon are set here for the first frame; showGraph sets them again on each
        // redraw. A type other than the three known ones leaves the headline empty.
        if (type.equals("temp")) {
        	headline = getString(R.string.temperature);
        	sensorIcon.setImageResource(R.drawable.picto_sensor_temperature_dark);
        } else if (type.equals("hum")) {
        	headline = getString(R.string.humidity);
        	sensorIcon.setImageResource(R.drawable.picto_sensor_humidity_dark);
        } else if (type.equals("light")) {
        	headline = getString(R.string.daylight);
            sensorIcon.setImageResource(R.drawable.picto_sensor_light_dark);
        }

		headView.setText(headline);
    }

    /**
     * Cancels the pending loading fallback so it cannot draw the chart while the activity is
     * stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Remove loading-animation for showing Graph On startup
        if (loadingHandler != null) {
            loadingHandler.removeCallbacks(loadingRunnable);
            loadingHandler = null;
        }
    }

    /**
     * Runs on each return to the foreground, so every visit shows the loading state and fetches
     * anew; the current interval picks the fetch method.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // show loading state, then fetch the values
        showLoading();

        // Both fetch methods send the same request; they differ only in the interval they store,
        // which the redraw and the retry then use.
        if (interval.equals("168")) {
            getGraphValues7Days();
        } else {
            getGraphValues();
        }
    }

    /**
     * super finishes this activity; DeviceActivity is then opened the same way the close button
     * opens it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), DeviceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_none, R.anim.push_right_out_fast);
        finish();
    }

    /**
     * Hides the chart and dims both button rows while a fetch runs. It also posts a fallback that
     * ends this state after 10 seconds even if hideLoading is never called.
     */
    private void showLoading() {
        // make graph invisible for animation
        chart.setVisibility(View.GONE);

        // show loading_animation
        loadingButton.setVisibility(View.VISIBLE);
        graphTimeButtons.setEnabled(false);
        graphTimeButtons.setAlpha(0.5f);
        graphScaleButtons.setEnabled(false);
        graphScaleButtons.setAlpha(0.5f);

        // Remove loading-animation including graph-button inputs after 10 seconds and show graph
        loadingHandler = new Handler();
        loadingRunnable = new Runnable() {
            public void run() {
                // remove loading-animation and show graph

                loadingButton.setVisibility(View.GONE); // remove loading-Animation

                graphTimeButtons.setAlpha(1f);
                graphTimeButtons.setVisibility(View.VISIBLE);
                graphTimeButtons.setEnabled(true); // enable TimeButtons

                graphScaleButtons.setAlpha(1.0f);
                graphScaleButtons.setEnabled(true); // enable Scale-Buttons

                // Draws whatever the lists hold at that moment, which may be readings from an
                // earlier fetch or nothing.
                showGraph(type, interval, scale);
            }
        };
        loadingHandler.postDelayed(loadingRunnable, 10000);
    }

    /**
     * Reached on the UI thread from ListValues once new values are in the lists. Cancelling the
     * fallback first keeps the chart from being drawn a second time when the 10 seconds pass.
     */
    private void hideLoading() {
        // remove loading-animation and show graph
        if (loadingHandler != null) {
            loadingHandler.removeCallbacks(loadingRunnable);
            loadingHandler = null;
        }

        loadingButton.setVisibility(View.GONE); // remove loading-Animation

        graphTimeButtons.setAlpha(1f);
        graphTimeButtons.setVisibility(View.VISIBLE);
        graphTimeButtons.setEnabled(true); // enable TimeButtons

        graphScaleButtons.setAlpha(1.0f);
        graphScaleButtons.setEnabled(true); // enable Scale-Buttons

        showGraph(type, interval, scale);
    }

    /**
     * Does nothing when offline; the loading state then stays until the 10-second fallback draws
     * the current lists.
     */
    public void getGraphValues() {
		if (checkOnline()) {
            // fetch for the 24-hour view; the time buttons only change interval and redraw
            interval = "24";

            // stop old calls from Background
            if (getValuesTask != null) {
                // cancel(true) may interrupt the background thread, and a cancelled AsyncTask does
                // not get onPostExecute, so it cannot start a retry.
                getValuesTask.cancel(true);
                getValuesTask = null;
            }

            getValuesTask = new JsonGetValuesTask();
            Utils.executeAsyncTask(getValuesTask);
		}
    }

    public void getGraphValues7Days() {
        if (checkOnline()) {
            // Stored before the task starts so that onPostExecute retries through this same
            // method.
            interval = "168";

            // stop old calls from Background
            if (getValuesTask != null) {
                getValuesTask.cancel(true);
                getValuesTask = null;
            }

            getValuesTask = new JsonGetValuesTask();
            Utils.executeAsyncTask(getValuesTask);
        }
    }

    /**
     * Runs on the background thread inside doInBackground. It parses jsonResult into local lists,
     * then posts one runnable that moves them into the shared lists and calls hideLoading, so the
     * UI thread never sees half-filled lists.
     */
    public void ListValues() {
        if (jsonResult != null) {

            try {
                // The catch at the end turns a body that is not a JSON object into gError = 1.
                JSONObject fullObject  	 = new JSONObject(jsonResult);

                final JSONArray jArray   = fullObject.optJSONArray("ais_sensor_values");
                if (jArray != null) {
                    Log.e("GraphValues", jsonResult);

                    // filled here, handed over to the lists the graph reads on the UI thread
                    final ArrayList<Integer> temps = new ArrayList<>();
                    final ArrayList<Integer> lights = new ArrayList<>();
                    final ArrayList<Integer> hums = new ArrayList<>();
                    final ArrayList<Long> times = new ArrayList<>();

                    // pos counts only rows that parsed, so the four lists stay the same length and
                    // aligned even when rows are skipped.
                    int pos = 0;
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject oneObject = jArray.getJSONObject(i);

                        // GET "values"
                        int row = oneObject.optInt("row");
                        String temp = oneObject.optString("ais_temp");
                        String light = oneObject.optString("ais_light");
                        String hum = oneObject.optString("ais_hum");
                        String ts = oneObject.optString("time");

                        // A row is kept only if temperature, light, humidity and time all parse.
                        // One missing or bad field drops the whole row, since optString returns an
                        // empty string that parseInt rejects.
                        try {
                            int tempValue = Integer.parseInt(temp);
                            int lightValue = Integer.parseInt(light);
                            int humValue = Integer.parseInt(hum);
                            // The server time is in seconds, and appending three zeros as text
                            // turns it into milliseconds, e.g. "1234" becomes 1234000. A missing
                            // time gives "000", which is 0, and setData then drops that reading as
                            // older than the window.
                            long time = Long.parseLong(ts + "000");

                            temps.add(pos, tempValue);
                            lights.add(pos, lightValue);
                            hums.add(pos, humValue);
                            times.add(pos, time);

                            pos++;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Hide Loading + Show graph
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // clear all arrays
                            if (jArray.length() > 0) {
                                allTemps.clear();
                                allLights.clear();
                                allHums.clear();
                                allTimes.clear();
                            }
                            allTemps.addAll(temps);
                            allLights.addAll(lights);
                            allHums.addAll(hums);
                            allTimes.addAll(times);

                            hideLoading();
                        }
                    });
                }
            } catch (final JSONException e) {
                // Returning leaves the shared lists untouched; onPostExecute reads gError and
                // starts the retry.
                gError = 1;
                return;
            }
        }
    }

    /**
     * Both fetch methods skip the request when this returns false.
     */
    public boolean checkOnline() {
        return AppStatus.getInstance(this).isOnline(this);
    }

    /**
     * Rebuilds the axes for the given type, interval and scale and refills the chart from the
     * shared lists. It touches views, so it has to run on the UI thread; the buttons, hideLoading
     * and the loading fallback all call it there.
     */
    private void showGraph(String type, String interval, int scale) {
        String headline = "";
        TextView headView = findViewById(R.id.headline);

        long tLen = 1440;

        long now = System.currentTimeMillis();
        // The window starts at now minus 23 hours (24 back, 1 forward) and is later rounded down
        // to a full hour, so the axis ends within the current hour. E.g. at 14:37 this gives 15:37
        // the day before, then 15:00. The int products, at most 604,800,000, stay within int range
        // before being added to the long.
        long after24h = now - 24*3600*1000   + 1*3600*1000;
        long after7d = now - 168*3600*1000  + 1*3600*1000;

        Calendar calendar = Calendar.getInstance();
        int hour    = 0;
        int minutes = 0;
        int seconds = 0;

        if (interval.equals("168")) {
            calendar.setTimeInMillis(after7d);
        } else {
            calendar.setTimeInMillis(after24h);
        }

        hour    = calendar.get(Calendar.HOUR_OF_DAY);
        minutes = calendar.get(Calendar.MINUTE);
        seconds = calendar.get(Calendar.SECOND);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.set(year,month,day,hour,0,0); // round down to the full hour
        long minValueX = calendar.getTimeInMillis();

        // one x-value per minute (24h) or per 10 minutes (7 days)
        tLen = 1440;
        if (interval.equals("168")) {
            // 1008 slots of 10 minutes are 10080 minutes, the same 168 hours; the 1440 one-minute
            // slots cover 24 hours.
            tLen = 1008;
        }

        // Each array index is one x-value; IndexAxisValueFormatter shows the string at the index
        // of an x position.
        String xValues[] = new String[(int)tLen];

        long labelTime = minValueX;
        for (int i = 0; i < tLen; i++) {
            if (interval.equals("168")) {
                // Each label starts with a line break. In the 7-day view every slot of a day gets
                // the same date, and in the 24-hour view every minute of an hour gets the same
                // H:00 text.
                xValues[i] = getDate(labelTime,"\ndd.MM."); // cut minutes
            } else {
                xValues[i] = getDate(labelTime,"\nH:00"); // cut minutes
            }
            if (interval.equals("168")) {
                labelTime += 10*60*1000; // + 10 minutes
            } else {
                labelTime += 1*60*1000; // + 1 minute
            }
        }

        Log.e("tLen", tLen + "");

        if (type.equals("temp")) {
            headline = getString(R.string.temperature);
        } else if (type.equals("hum")) {
            headline = getString(R.string.humidity);
        } else if (type.equals("light")) {
            headline = getString(R.string.daylight);
        }
        headView.setText(headline);

        XAxis xAxis = chart.getXAxis();
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.setValueFormatter(new IndexAxisValueFormatter(xValues));

		YAxis leftAxis = chart.getAxisLeft();
        YAxis rightAxis = chart.getAxisRight();
	    rightAxis.setEnabled(false);

        leftAxis.enableGridDashedLine(10f, 10f, 0f);

        leftAxis.setDrawLabels(true);
		xAxis.setDrawLabels(true);

        if (interval.equals("168")) {
            // With the count forced, labels fall on evenly spaced x-values: 8 labels over 0..1008
            // are 144 slots apart, one day, and 13 labels over 0..1440 are 120 slots apart, two
            // hours.
            xAxis.setLabelCount(8, true);
        } else {
            int divX = 13;
            xAxis.setLabelCount(divX, true);
        }

        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum(tLen);

        xAxis.setTextSize(9f);

        xAxis.setCenterAxisLabels(false);

        if (type.equals("temp")) {

            sensorIcon.setImageResource(R.drawable.picto_sensor_temperature_dark);

            int maxValue = -99;
            int minValue = 99;

            // Collections.max and min throw on an empty list; the catch then keeps the starting
            // values.
            try {
                maxValue = Collections.max(allTemps);
                minValue = Collections.min(allTemps);
            } catch (Exception e) {
                e.printStackTrace();
            }

            int maxLast = maxValue%10;
            int minLast = minValue%10;
            leftAxis.setDrawTopYLabelEntry(true);

            // The private scale shows 15 to 35 °C; the label at index i stands for the y-value i,
            // so indexes below 15 get blank labels.
            if (scale == SCALE_PRIVATE) {
                leftAxis.setAxisMaximum(35);
                leftAxis.setAxisMinimum(15);
                leftAxis.setLabelCount(4);

                String yValues[] = new String[36];

                for (int i = 0; i < yValues.length; i++) {
                    if (i < 15) {
                        yValues[i] = "";
                    } else {
                        yValues[i] = i + " °C";
                    }
                }

                leftAxis.setValueFormatter(new IndexAxisValueFormatter(yValues));
            } else { // ECO
                // The economy axis runs 0..60 but its labels read i-10, so it covers -10 to 50 °C,
                // matching the +10 in setData. E.g. a reading of 21 is plotted at y = 31, which is
                // labelled "21 °C".
                leftAxis.setAxisMaximum(60);
                leftAxis.setAxisMinimum(0);
                leftAxis.setLabelCount(13);

                String yValues[] = new String[61];

                for (int i = 0; i < yValues.length; i++) {
                    yValues[i] = (i-10) + " °C";
                }

                leftAxis.setValueFormatter(new IndexAxisValueFormatter(yValues));
            }
            
        } else if (type.equals("hum")) {

            sensorIcon.setImageResource(R.drawable.picto_sensor_humidity_dark);

            int maxValue = 99;
            int minValue = -99;

            try {
                maxValue = Collections.max(allHums);
	            minValue = Collections.min(allHums);
            } catch (Exception e) {
                e.printStackTrace();
            }

			if (scale == SCALE_PRIVATE) {
                leftAxis.setAxisMaximum(70);
                leftAxis.setAxisMinimum(30);
                leftAxis.setLabelCount(5);

                String yValues[] = new String[100];
                for (int i = 0; i < yValues.length; i++) {
                    if (i < 30) {
                        yValues[i] = "";
                    } else {
                        yValues[i] = i+"%";
                    }
                }
                
                // The override formats the y-value directly as an integer percentage, so the axis
                // text comes from here rather than from the label array.
                leftAxis.setValueFormatter(new IndexAxisValueFormatter(yValues) {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        return (int)value + "%";
                    }
                });
            } else { // ECO
                // The economy humidity scale spans 10 to 90 % and asks for nine labels, one every
                // 10 %.
                leftAxis.setAxisMaximum(90);
                leftAxis.setAxisMinimum(10);
                leftAxis.setLabelCount(9);
				
				String yValues[] = new String[100];
                for (int i = 0; i < yValues.length; i++) {
                    if (i < 10) {
                        yValues[i] = "";
                    } else {
                        yValues[i] = i+"%";
                    }
                }

                leftAxis.setValueFormatter(new IndexAxisValueFormatter(yValues) {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        return (int)value + "%";
                    }
                });
            }

            leftAxis.setCenterAxisLabels(true);
            
        } else if (type.equals("light")) {

			sensorIcon.setImageResource(R.drawable.picto_sensor_light_dark);

            int maxValue = 255;
            int minValue = 0;

            try {
                maxValue = Collections.max(allLights);
                minValue = Collections.min(allLights);
            } catch (Exception e) {
                e.printStackTrace();
            }

            int maxLast = maxValue%10;
            int minLast = minValue%10;
                        
            // Daylight values are plotted as received on a 0..127 axis with five forced labels,
            // and the labels name a brightness band instead of a number.
            leftAxis.setAxisMaximum(127);
	        leftAxis.setAxisMinimum(0);
            
            leftAxis.setLabelCount(5, true);
            
            leftAxis.setCenterAxisLabels(true);
            leftAxis.setDrawLabels(true);
            
            String yValues[] = new String[127];
            
            for (int i = 0; i < yValues.length; i++) {

                // Bands by y-value: 0 to 5 dark, 6 to 30 dusk, 31 to 87 daylight, 88 to 126 bright
                // sun.
                if (i <= 5) {
                    yValues[i] = getString(R.string.dark_title);
                } else if (i <= 30) {
                    yValues[i] = getString(R.string.sensor_daylight_dusk_title);
                } else if (i <= 87) {
                    yValues[i] = getString(R.string.sensor_daylight_daylight_title);
                } else {
                    yValues[i] = getString(R.string.brightsun_title);
                }
            }
            
            leftAxis.setValueFormatter(new IndexAxisValueFormatter(yValues));
        }

        // The count comes from the list of the shown type; the four lists have equal length
        // because ListValues fills them together.
        if (type.equals("temp")) {
        	setData(allTemps.size(), type, interval, scale, minValueX, now);
        } else if (type.equals("hum")) {
			setData(allHums.size(), type, interval, scale, minValueX, now);
        } else if (type.equals("light")) {
			setData(allLights.size(), type, interval, scale, minValueX, now);
        }

		chart.animateX(500);

		Legend l = chart.getLegend();
		l.setEnabled(false); // hide legend for dataset
		l.setTextSize(12.0f);

	    // Shown again here because showLoading hid it.
	    chart.setVisibility(View.VISIBLE);
    }

    /**
     * Turns the shared lists into chart entries. Each reading at or after minValueX becomes an
     * Entry whose x is its offset in slots (minutes for 24 h, 10-minute steps for 7 days) and
     * whose y is the value, shifted by +10 for economy temperatures.
     */
    private void setData(int count, String type, String interval, int scale, long minValueX, long now) {

	    ArrayList<Entry> values = new ArrayList<>();
	    int value = 0;
	    long thisTime = 0;
            
	    for (int i = 0; i < count; i++) {
	        value = allTemps.get(i);
	        if (type.equals("temp")) {
				if (scale == SCALE_PRIVATE) {
					value = allTemps.get(i);
				} else {
					value = allTemps.get(i)+10;
				}
	        } else if (type.equals("hum")) {
		        value = allHums.get(i);
            } else if (type.equals("light")) {
	            value = allLights.get(i);
            }

            thisTime = allTimes.get(i);

            // Readings before the window start are dropped; this is how the 24-hour view picks its
            // part of the fetched data.
            if (thisTime >= minValueX) {
	            Log.e("MinValueX", minValueX + "");
	            Log.e("ThisTime", thisTime + "");

                int timeDiff = 0;

	            if (interval.equals("168")) {
		            // Dividing by 10000 and then by 60 is a division by 600000 ms, ten minutes;
		            // the 24-hour branch divides by 60000 ms, one minute. E.g. a reading one hour
		            // after minValueX (3600000 ms) gets x = 60 in the 24-hour view and x = 6 in
		            // the 7-day view.
		            timeDiff = (int) ((thisTime-minValueX)/10000);
	            } else {
		            timeDiff = (int) ((thisTime-minValueX)/1000);
	            }

	            // x-index: minutes (24h) or 10-minute steps (7 days)
                timeDiff /= 60;

	            Log.e("TimeDIff", timeDiff + "");

	            values.add(new Entry(timeDiff, value));
	            Log.e("thisEntry", timeDiff + "");
            }
	    }

        LineDataSet set1;

        // After the first call the chart keeps its dataset, so later redraws only swap the entries
        // and notify the chart. The styling and title below are set once per activity, and the
        // title keeps the interval of that first draw.
        if (chart.getData() != null &&
                chart.getData().getDataSetCount() > 0) {

            set1 = (LineDataSet) chart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            set1.notifyDataSetChanged();

            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();

        } else {
            // create a dataset and give it a type
            String    dataTitle  = "";
            if (interval.equals("168")) {
                dataTitle = getString(R.string.last_7days);
            } else {
                dataTitle = getString(R.string.last_24h);
            }

            set1 = new LineDataSet(values, dataTitle);

            set1.setDrawIcons(false);

            // black lines and points
	        set1.setColor(Color.BLACK);
            set1.setCircleColor(Color.BLACK);

            // line thickness and point size
            set1.setLineWidth(3f);
            set1.setCircleRadius(3f);

            // no circle points
            set1.setDrawCircleHole(false);
            set1.setDrawCircles(false);

            // value text size
            set1.setValueTextSize(9f);

            // don't draw values
            set1.setDrawValues(false);

            // draw selection line as dashed
            set1.enableDashedHighlightLine(10f, 5f, 0f);

            // set the filled area
	        set1.setDrawFilled(true);
            set1.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    // The fill would reach down to the bottom of the left axis and not to zero;
                    // filling is turned off again below, so nothing is drawn.
                    return chart.getAxisLeft().getAxisMinimum();
                }
            });

            chart.getDescription().setEnabled(false);

            // disable horizontal zoom
	        chart.setScaleXEnabled(false);
            int axisLabels = chart.getXAxis().getLabelCount();
            set1.setDrawFilled(false);

            // create a data object with the data sets
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the datasets

            LineData data = new LineData(dataSets);

            // set data
            chart.setData(data);
        }
    }

    /**
     * Formats a millisecond time with the given pattern in the device's default locale and time
     * zone, creating a new SimpleDateFormat on each call.
     */
    public static String getDate(long milliSeconds, String dateFormat)
    {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Produces the same string as getDate for the same arguments.
     */
    public static String getDate2(long milliSeconds, String dateFormat)
    {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * One fetch of the readings: onPreExecute clears the error flag, doInBackground downloads and
     * parses, and onPostExecute decides on a retry. The result is always null; failures are passed
     * on through gError instead.
     */
    private class JsonGetValuesTask extends AsyncTask<String, Void, String> {

        /**
         * Clearing gError here keeps an earlier fetch's failure from causing a retry after this
         * one succeeds.
         */
        protected void onPreExecute() {
            gError = 0;

            HttpClient oldClient = httpclient;
        }

        @Override
        protected String doInBackground(final String... args) {

            // The base URL comes from preferences with a built-in default, and the request asks
            // for the 168-hour range whichever interval is shown.
            String url = prefs.getString("ServerURL", "https://sensors.example") + "/i/ais/getvaluesgraph2.php?";
            url += "cid=" + centralID + "&";
            url += "mid=" + mID + "&";
            url += "type=" + type + "&";
            url += "interval=168";

            BasicHttpParams httpParams = new BasicHttpParams();
            // Connect and read each time out after 4.5 seconds; a timeout throws an IOException,
            // which sets gError below.
            HttpConnectionParams.setConnectionTimeout(httpParams, 4500);
            HttpConnectionParams.setSoTimeout(httpParams, 4500);

            // The registry maps http to port 80 with plain sockets and https to port 443 with the
            // default SSL socket factory.
            SchemeRegistry registry = new SchemeRegistry();

            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

            SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
            registry.register(new Scheme("https", sslSocketFactory, 443));

            // A new connection manager is made for each task; the finally block shuts it down so
            // its connections are released even when the request fails.
            final ThreadSafeClientConnManager mgr = new ThreadSafeClientConnManager(httpParams, registry);
            httpclient = new DefaultHttpClient(mgr, httpParams);

            HttpGet httpGet = new HttpGet(url);

            try {
                HttpResponse response = httpclient.execute(httpGet);
                InputStream inputStream = response.getEntity().getContent();

                // ListValues parses here on the background thread and moves to the UI thread to
                // refill the shared lists and hideLoading.
                jsonResult =inputStreamToString(inputStream).toString();

                // If the body is not valid JSON, ListValues sets gError and the fetch is retried;
                // if it has no "ais_sensor_values" array, hideLoading is never called, and the
                // loading state is only cleared by the 10-second runnable.
                ListValues();

            }
            catch (ClientProtocolException e) {
                e.printStackTrace();
                gError = 1;
            }
            catch (IOException e) {
                e.printStackTrace();
                gError = 1;
            }
            catch (Exception e) {
                e.printStackTrace();
                gError = 1;
            }
            finally {
                mgr.shutdown();
            }
            return null;
        }

        /**
         * Reads the body line by line and joins the lines without their line breaks, which leaves
         * JSON intact. On a read error it returns what was read so far and sets gError.
         */
        private StringBuilder inputStreamToString(InputStream is) {
            String rLine = "";
            StringBuilder answer = new StringBuilder();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));

            try {
                while ((rLine = rd.readLine()) != null) {
                    answer.append(rLine);
                }
                rd.close();

            } catch (IOException e) {
			    e.printStackTrace();
                gError = 1;
            }

            return answer;
        }

        /**
         * Runs on the UI thread. With gError set, gErrorCount becomes 1 on the first failure and
         * the same fetch starts again; if that retry also fails the count reaches 2 and is reset
         * to 0, with no further attempt. A success also resets the count.
         */
        @Override
        protected void onPostExecute(String result) {
            if (gError > 0) {
                gErrorCount++;

                if (gErrorCount <= 1) {

                    // An interval other than "24" picks the 7-day fetch; both routes go through
                    // checkOnline again.
                    if (interval.equals("24")) {
                        getGraphValues();
                    } else {
                        getGraphValues7Days();
                    }
                } else {
                    gErrorCount = 0;
                }
            } else {
                gErrorCount = 0;
            }
        }
    }
}
