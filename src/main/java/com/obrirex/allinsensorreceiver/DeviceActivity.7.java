package com.obrirex.allinsensorreceiver;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceActivity extends AppCompatActivity {

    private class JsonGetValuesTask extends AsyncTask<String, Void, String> {
        /**
         * readLine drops line breaks, so the lines are joined with no separator. On a read error,
         * whatever was read so far is returned.
         */
        private StringBuilder inputStreamToString(InputStream is) {
            String rLine = "";
            StringBuilder answer = new StringBuilder();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));

            try {
                while ((rLine = rd.readLine()) != null) {
                    answer.append(rLine);
                }
            }catch (IOException e) {
                e.printStackTrace();
            }
            return answer;
        }
        @Override
        protected void onPreExecute() {
            // Cleared at the start of every run, so the retry decision only reflects this attempt.
            gError=0;
        }

        @Override
        protected String doInBackground(String... params) {
            String centralID = prefs.getString("centralID","");
            String mid = GeneralFunctions.getSensorMID(getApplicationContext(),centralID, lastPos);
            String mType="temp";

            String posturl = prefs.getString("ServerURL", "https://sensorhub.example") + "/i/ais/getvaluesgraph2.php" + "?cid=" + centralID + "&mid=" + mid + "&type=" + mType + "&interval=168";

            //create connection
            HttpParams httpParameters = new BasicHttpParams();
            // A connection timeout and a read timeout of 4000 ms each. A timeout surfaces as an
            // IOException and counts as a failed attempt.
            int timeoutConnection = 4000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 4000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();
            registry.register(new Scheme("https", factory, 443));
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParameters, registry);
            httpclient = new DefaultHttpClient(ccm, httpParameters);
            HttpGet httpget = new HttpGet(posturl);

            try {
                HttpResponse response = httpclient.execute(httpget);
                HttpEntity entity = response.getEntity();
                InputStream inputStream = entity.getContent();
                jsonResult = inputStreamToString(inputStream).toString();
                // The response is parsed here on the background thread, not in onPostExecute.
                ListValues();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                gError = 1;
            } catch (IOException e) {
                e.printStackTrace();
                gError = 1;
            } catch (Exception e) {
                e.printStackTrace();
                gError = 1;
            }
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            // The first failure (count 1) starts one more fetch. A second consecutive failure
            // resets the count and gives up. Any success also resets it.
            if (gError>0) {
                gErrorCount++;
                if (gErrorCount <= 1) {
                    // retry once
                    getGraphValues();
                } else {
                    gErrorCount=0;
                }
            } else {
                gErrorCount=0;
            }
        }
    }


    private class writeTaskSwitch extends AsyncTask<Void, Void, Integer> {
        /**
         * Reset in onPreExecute, so a reused flag never carries over from an earlier run.
         */
        boolean error = false;

        @Override
        protected void onPreExecute() {
            error = false;
            Log.e("Write Switch Task","Started");
        }

        @Override
        protected Integer doInBackground(Void... params) {
            HashMap<String, String> postParams = new HashMap<String, String>();

            String cid = getCentralID();
            String updatetime=System.currentTimeMillis()+"";

            // The server receives the switch state as "1" or "0".
            int mNewState=writeSwitchSensorState?1:0;
            String mMaintype="";
            // Sensor type codes map 0 to 12 onto these names. Any other code sends an empty
            // "type".
            if (writeSwitchSensorType==0) {
                mMaintype = "ais";
            } else if (writeSwitchSensorType==1) {
                mMaintype = "temp";
            } else if (writeSwitchSensorType==2) {
                mMaintype = "hum";
            } else if (writeSwitchSensorType == 3) {
                mMaintype="light";
            } else if (writeSwitchSensorType == 4) {
                mMaintype="motion";
            } else if (writeSwitchSensorType== 5) {
                mMaintype="fire";
            } else if (writeSwitchSensorType== 6) {
                mMaintype="3g";
            } else if (writeSwitchSensorType== 7) {
                mMaintype="sabotage";
            } else if (writeSwitchSensorType==8) {
                mMaintype="magnet";
            } else if (writeSwitchSensorType==9) {
                mMaintype="usb";
            } else if (writeSwitchSensorType==10) {
                mMaintype="usb2";
            } else if (writeSwitchSensorType==11) {
                mMaintype="ir";
            }  else if (writeSwitchSensorType==12) {
                mMaintype="emergency";
            }

            String post_url = prefs.getString("ServerURL", "https://sensorhub.example") + "/i/ais/switchsensor.php";

            postParams.put("cid", cid);
            postParams.put("updatetime", updatetime);
            // "maintype" is always sent as "ais"; the specific sensor goes in "type".
            postParams.put("maintype", "ais");
            postParams.put("type", mMaintype);
            postParams.put("pos", lastPos+"");
            postParams.put("newstate", mNewState+"");

            int ret = 0;

            try {
                URL url = new URL(post_url);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(8000);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                // The form body is encoded as UTF-8.
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(postDataStr(postParams));

                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();
                conn.disconnect();
                // Any status other than 200 returns 1, which onPostExecute does not log as
                // success.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    return 1;
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return ret;

        }
        @Override
        protected void onPostExecute(Integer result) {
            if (result==0) {
                Log.e("Write Switch","Success");
            }
        }
    }

    private Vibrator vib;
    private int lastPos;
    private String currCentralSNo;

    private HttpClient httpclient;

    private SharedPreferences prefs;

    private Handler setTimerHandler;
    private Runnable setTimerRunnable;

    private JsonGetValuesTask getValuesTask;
    private String jsonResult;
    private int gError;
    private int gErrorCount;

    public Handler progressHandler;
    public Runnable progressRunnable;

    private int writeSwitchSensorType;
    private boolean writeSwitchSensorState;

    private void showTimer(final int sensorType) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(DeviceActivity.this);
        alertDialog.setTitle(getString(R.string.activation_time));
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.timer_dialog, null);

        TextView tDescritpion = (TextView) alertLayout.findViewById(R.id.timerDescription);

        final TimePicker startTimePicker = (TimePicker) alertLayout.findViewById(R.id.startTimePicker);
        final TimePicker endTimePicker = (TimePicker) alertLayout.findViewById(R.id.endTimePicker);

        final SwitchCompat switchTimerEnabled = (SwitchCompat) alertLayout.findViewById(R.id.switchTimerEnabled);

        boolean mEnabled=false;
        int mStartHour=0;
        int mStartMinute=0;
        int mEndHour=0;
        int mEndMinute=0;

        // Preference keys combine position, central serial and sensor name. For example, position
        // 2 and serial "AB" give "sensor2ABSubSensorMotionTimer". Types other than 4, 6 and 5 keep
        // the defaults: disabled, 00:00 to 00:00.
        if (sensorType==4) {
            mEnabled = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorMotionTimer", false);
            mStartHour = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorMotionTimerStartHour", 0);
            mStartMinute = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorMotionTimerStartMinute", 0);
            mEndHour = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorMotionTimerEndHour", 0);
            mEndMinute = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorMotionTimerEndMinute", 0);
        } else if (sensorType==6) {
            mEnabled = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensor3GTimer", false);
            mStartHour = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensor3GTimerStartHour", 0);
            mStartMinute = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensor3GTimerStartMinute", 0);
            mEndHour = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensor3GTimerEndHour", 0);
            mEndMinute = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensor3GTimerEndMinute", 0);
        } else if (sensorType==5) {
            mEnabled = prefs.getBoolean("sensor" + lastPos + currCentralSNo + "SubSensorSmokeTimer", false);
            mStartHour = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorSmokeTimerStartHour", 0);
            mStartMinute = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorSmokeTimerStartMinute", 0);
            mEndHour = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorSmokeTimerEndHour", 0);
            mEndMinute = prefs.getInt("sensor" + lastPos + currCentralSNo + "SubSensorSmokeTimerEndMinute", 0);
        }

        switchTimerEnabled.setChecked(mEnabled);
        startTimePicker.setIs24HourView(true);
        endTimePicker.setIs24HourView(true);
        // setHour and setMinute exist only from API 23. On older devices the pickers keep their
        // own initial time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startTimePicker.setHour(mStartHour);
            startTimePicker.setMinute(mStartMinute);
            endTimePicker.setHour(mEndHour);
            endTimePicker.setMinute(mEndMinute);
        }

        alertDialog.setView(alertLayout);
        alertDialog.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                vib.vibrate(10);
                final boolean setEnabled = switchTimerEnabled.isChecked();
                int setStartHour=0;
                int setStartMinute=0;
                int setEndHour=0;
                int setEndMinute=0;
                try {
                    // Below API 23 the times stay 0, so 00:00 is what gets stored and requested.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        setStartHour = startTimePicker.getHour();
                        setStartMinute = startTimePicker.getMinute();
                        setEndHour = endTimePicker.getHour();
                        setEndMinute = endTimePicker.getMinute();
                    }

                    if (sensorType==4) {
                        setLoadingTimerMotion();
                    } else if (sensorType==6) {
                        setLoadingTimer3G();
                    } else if (sensorType==5) {
                        setLoadingTimerSmoke();
                    }
                    // The pending request uses "CurrentCentral", not the "centralID" key used for
                    // graph values.
                    String centralID = prefs.getString("CurrentCentral","");
                    // Each value is committed synchronously and in this order, with
                    // "WaitingForSetTimer" written last. Anything that reacts to that flag
                    // therefore finds the central, position, type and times already stored.
                    prefs.edit().putString("WaitingForSetTimerCentral",centralID).commit();
                    prefs.edit().putInt("WaitingForSetTimerPos",lastPos).commit();
                    prefs.edit().putInt("WaitingForSetTimerType",sensorType).commit();
                    prefs.edit().putBoolean("WaitingForSetTimerEnable",setEnabled).commit();
                    prefs.edit().putInt("WaitingForSetTimerStartHour",setStartHour).commit();
                    prefs.edit().putInt("WaitingForSetTimerStartMinute",setStartMinute).commit();
                    prefs.edit().putInt("WaitingForSetTimerEndHour",setEndHour).commit();
                    prefs.edit().putInt("WaitingForSetTimerEndMinute",setEndMinute).commit();
                    prefs.edit().putBoolean("WaitingForSetTimer",true).commit();

                    // Defaults to central number 1 when none is stored.
                    int currCentralNo = prefs.getInt("CurrentCentralNo", 1);

                    prefs.edit().putInt("SetTimerNo",currCentralNo).commit();
                    // Writing false before true makes the stored value actually change, so a
                    // listener watching "SetTimer" is notified even if the key was already true
                    // from an earlier request.
                    prefs.edit().putBoolean("SetTimer",false).commit();
                    prefs.edit().putBoolean("SetTimer",true).commit();

                    setTimerHandler = new Handler();
                    setTimerRunnable = new Runnable() {
                        @Override
                        public void run() {
                            prefs.edit().putBoolean("WaitingForSetTimer",false).commit();

                            if (sensorType==4) {
                                resetTimerMotion();
                            } else if (sensorType==6) {
                                resetTimer3G();
                            } else if (sensorType==5) {
                                resetTimerSmoke();
                            }

                        }
                    };
                    // If nothing clears the request within 15000 ms, the waiting flag is dropped
                    // and the loading state for that sensor type is reset. Only the handler and
                    // runnable from the latest save are kept in these fields.
                    setTimerHandler.postDelayed(setTimerRunnable,15000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                vib.vibrate(10);
                dialog.dismiss();

            }
        });
        AlertDialog dialog = alertDialog.create();
        // With cancel disabled, the dialog closes only through its two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }


    private void setAutoRefreshTimer() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(DeviceActivity.this);
        alertDialog.setTitle(getString(R.string.auto_refresh_time));
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.autorefresh_dialog, null);

        TextView tDescription = alertLayout.findViewById(R.id.Description);
        tDescription.setText(R.string.auto_refresh_description);

        final RadioGroup autorefreshRadioGroup = (RadioGroup) alertLayout.findViewById(R.id.autorefreshRadioGroup);
        final RadioButton autorefreshRadioButton1 = (RadioButton) alertLayout.findViewById(R.id.autorefreshRadioButton1);
        final RadioButton autorefreshRadioButton2 = (RadioButton) alertLayout.findViewById(R.id.autorefreshRadioButton2);
        final RadioButton autorefreshRadioButton3 = (RadioButton) alertLayout.findViewById(R.id.autorefreshRadioButton3);


        // Defaults to 30 when no value was saved for this sensor and central.
        int mValue=prefs.getInt("sensor" + lastPos + currCentralSNo + "AutoRefreshValue", 30);

        int rb1 = autorefreshRadioButton1.getId();
        int rb2 = autorefreshRadioButton2.getId();
        int rb3 = autorefreshRadioButton3.getId();

        // These indices are computed but not used below.
        int rb1Index = autorefreshRadioGroup.indexOfChild(autorefreshRadioButton1);
        int rb2Index = autorefreshRadioGroup.indexOfChild(autorefreshRadioButton2);
        int rb3Index = autorefreshRadioGroup.indexOfChild(autorefreshRadioButton3);

        // Only 10, 30 and 60 have buttons. Any other stored value preselects the 10 option, so
        // saving without changing the selection stores 10.
        switch (mValue) {
            case 10: autorefreshRadioGroup.check(rb1);
                break;
            case 30: autorefreshRadioGroup.check(rb2);
                break;
            case 60: autorefreshRadioGroup.check(rb3);
                break;
            default: autorefreshRadioGroup.check(rb1);
                break;
        }

        alertDialog.setView(alertLayout);
        alertDialog.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                vib.vibrate(10);
                int setValue=0;
                int indexSelected = autorefreshRadioGroup.getCheckedRadioButtonId();
                if (indexSelected==rb1) {
                    setValue=10;
                } else if (indexSelected==rb2) {
                    setValue=30;
                } else if (indexSelected == rb3) {
                    setValue=60;
                } else {
                    // This is reached only if no button is checked, in which case the previously
                    // stored value is kept.
                    setValue=mValue;
                }

                setLoadingAutorefresh();

                String centralID = prefs.getString("CurrentCentral","");
                prefs.edit().putString("WaitingForSetAutorefreshCentral",centralID).commit();
                prefs.edit().putInt("WaitingForSetAutorefreshPos",lastPos).commit();
                prefs.edit().putInt("WaitingForSetAutorefreshTime",setValue).commit();
                // The waiting flag goes in after the central, position and time it refers to.
                prefs.edit().putBoolean("WaitingForSetAutorefresh",true).commit();

                int currCentralNo = prefs.getInt("CurrentCentralNo", 1);

                prefs.edit().putInt("SetAutorefreshNo",currCentralNo).commit();
                // Same false-then-true toggle as for "SetTimer", so a repeated request with the
                // flag already true still registers as a change.
                prefs.edit().putBoolean("SetAutorefresh",false).commit();
                prefs.edit().putBoolean("SetAutorefresh",true).commit();

                progressHandler = new Handler();
                progressRunnable = new Runnable() {
                    @Override
                    public void run() {
                        resetAutorefresh();
                        Toast toast = Toast.makeText(getApplicationContext(), R.string.set_autorefresh_failures, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.BOTTOM,0,300);
                        toast.show();
                    }
                };
                // After 15000 ms the loading state is reset and a failure toast is shown. Each
                // save replaces the previously stored handler and runnable.
                progressHandler.postDelayed(progressRunnable,15000);

                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                vib.vibrate(10);
                dialog.dismiss();

            }
        });
        AlertDialog dialog = alertDialog.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Whatever the central number, the returned ID is always the value of "CurrentCentral", or ""
     * if it is missing.
     */
    private String getCentralID() {
        String retCentralID = "";
        int cNo = prefs.getInt("CurrentCentralNo",1);

        String currCentralID = prefs.getString("CurrentCentral","");

        // Central 1 is stored under "centralID" without a suffix; others use "centralID" followed
        // by the number.
        String prefsCID = "centralID" + cNo;
        if (cNo == 1) {
            prefsCID = "centralID";
        }

        String mStr = prefs.getString(prefsCID, "");
        retCentralID = currCentralID;
        return retCentralID;
    }

    public void getGraphValues() {
        if (checkOnline()) {
            // The previous task is cancelled first, so an older request is less likely to
            // overwrite jsonResult after a newer one started.
            if (getValuesTask != null) {
                getValuesTask.cancel(true);
                getValuesTask = null;
            }
            getValuesTask = new JsonGetValuesTask();
            Utils.executeAsyncTask(getValuesTask);
        }
    }

    public void ListValues() {
        if(jsonResult != null) {
            try {
                // A response that is not a JSON object, or that lacks "ais_sensor_values", leaves
                // the stored lists untouched.
                JSONObject jsonResponse = new JSONObject(jsonResult);
                JSONArray jsonArray = jsonResponse.optJSONArray("ais_sensor_values");
                if (jsonArray != null) {
                    Log.e("GraphValues",jsonResult);

                    int arrayLength=jsonArray.length();

                    ArrayList<Integer> temps = new ArrayList<>();
                    ArrayList<Integer> lights = new ArrayList<>();
                    ArrayList<Integer> hums = new ArrayList<>();
                    ArrayList<Long> times = new ArrayList<>();

                    for(int i=0; i<jsonArray.length(); i++){
                        final JSONObject arrayObject = jsonArray.getJSONObject(i);

                        // optInt and optString never throw on a missing key; they return 0 or "".
                        // An empty string then fails parsing and the row is dropped.
                        int ojRow = arrayObject.optInt("row");
                        String ojTemp=arrayObject.optString("ais_temp");
                        String ojLight=arrayObject.optString("ais_light");
                        String ojHum=arrayObject.optString("ais_hum");
                        String ojTime=arrayObject.optString("time");

                        // All four values are parsed before any is added. A row with any
                        // unparsable field is therefore skipped entirely, and the four lists stay
                        // aligned by index.
                        try {
                            int ivTemp = Integer.parseInt(ojTemp);
                            int ivLigth = Integer.parseInt(ojLight);
                            int ivHum = Integer.parseInt(ojHum);
                            // time is delivered in seconds, stored in milliseconds
                            long ivTime = Long.parseLong(ojTime + "000");

                            temps.add(ivTemp);
                            lights.add(ivLigth);
                            hums.add(ivHum);
                            times.add(ivTime);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // The stored lists for this position are replaced only when the server
                    // returned at least one row. An empty array leaves the previous values in
                    // place.
                    if (jsonArray.length() > 0) {
                        try {
                            GeneralFunctions.aTemps.put(lastPos, temps);
                            GeneralFunctions.aLights.put(lastPos, lights);
                            GeneralFunctions.aHums.put(lastPos, hums);
                            GeneralFunctions.aTimes.put(lastPos, times);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Size classes are ordered, so this holds for both large and xlarge screens.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private void fetchValueUpdates() {
    }
}
