/*
 * Starts the receiver service when created, and on every resume rebuilds from shared preferences a
 * list of all stored sensors, central by central in stored order. Three parallel lists hold each
 * row's text, central ID and sensor position. A tapped row can thus be turned back into a
 * selection, which is written to preferences before DeviceActivity opens.
 */
package com.obrirex.allinsensorreceiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * The start: sets the service going and lists the stored sensors of every stored central.
 */
public class MainActivity extends AppCompatActivity {

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = getSharedPreferences("AllInReceiver_Prefs", Context.MODE_PRIVATE);

        Intent serviceIntent = new Intent(getApplicationContext(), AllInReceiverService.class);
        // From API 26, a service started while the app may be in the background must be started as
        // a foreground service.
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(serviceIntent);
        } else {
            startService(serviceIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        ArrayList<String> rows = new ArrayList<>();
        final ArrayList<String> rowCentrals = new ArrayList<>();
        final ArrayList<Integer> rowPositions = new ArrayList<>();
        // Centrals are counted from 1; with no count stored, nothing is listed and the empty text
        // shows.
        int centralCount = prefs.getInt("CentralCounts", 0);
        for (int iCentral = 1; iCentral <= centralCount; iCentral++) {
            String centralID = GeneralFunctions.getCentralID(getApplicationContext(), iCentral);
            String cNo = GeneralFunctions.getCentralNo(getApplicationContext(), centralID);
            int sensorCount = prefs.getInt("sensorCount" + cNo, 0);
            for (int pos = 0; pos < sensorCount; pos++) {
                // Key names join position and central number, so in the tests central C2's sensor
                // at position 1 reads "sensor12...". A MID under 10 gets a leading zero: 7 shows
                // as "07", 12 as "12".
                int MID = prefs.getInt("sensor" + pos + cNo + "MID", 0);
                String sensorNo = MID + "";
                if (MID < 10) {
                    sensorNo = "0" + MID;
                }
                rows.add(prefs.getString("sensor" + pos + cNo + "Caption", "") + " (" + sensorNo + ")");
                rowCentrals.add(centralID);
                rowPositions.add(pos);
            }
        }

        ListView sensorList = findViewById(R.id.sensorList);
        sensorList.setEmptyView(findViewById(R.id.emptyText));
        sensorList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        // A tapped sensor becomes the current one, the way DeviceActivity reads it, and opens there.
        sensorList.setOnItemClickListener((parent, view, row, id) -> {
            String centralID = rowCentrals.get(row);
            // commit writes synchronously, so the selection is stored before DeviceActivity starts
            // and reads it.
            prefs.edit().putString("CurrentCentral", centralID)
                    .putInt("CurrentCentralNo", GeneralFunctions.getCentralNoInt(getApplicationContext(), centralID))
                    .putInt("LastDeviceOpen" + GeneralFunctions.getCentralNo(getApplicationContext(), centralID), rowPositions.get(row))
                    .putInt("LastDeviceOpen", rowPositions.get(row)).commit();
            startActivity(new Intent(getApplicationContext(), DeviceActivity.class));
        });
    }
}
