/*
 * Builds MainActivity with Robolectric and checks two things. The list shows stored sensors, or
 * the empty text when there are none. The service that MainActivity starts posts a foreground
 * notification titled with running_in_background.
 */
package com.obrirex.allinsensorreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsStoredSensorsAndStartsTheServiceInTheForeground() {
        // One central, C1 in slot 1, holds both sensors, with MIDs 7 and 23.
        GeneralFunctions.addNewCentral(RuntimeEnvironment.getApplication(), "C1", 1);
        GeneralFunctions.addSensor(RuntimeEnvironment.getApplication(), "C1", "A1", "Hall", 7, false);
        GeneralFunctions.addSensor(RuntimeEnvironment.getApplication(), "C1", "A2", "Garage", 23, false);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ListView list = activity.findViewById(R.id.sensorList);
        assertEquals(2, list.getAdapter().getCount());
        // Each item is the name plus the MID padded to two digits, so 7 becomes "07".
        assertEquals("Hall (07)", list.getAdapter().getItem(0));
        assertEquals("Garage (23)", list.getAdapter().getItem(1));
        assertEquals(View.GONE, activity.findViewById(R.id.emptyText).getVisibility());

        // The intent MainActivity started is captured, not run; the service is built from it
        // below.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(AllInReceiverService.class.getName(), started.getComponent().getClassName());
        // create() and startCommand() run the service's start path; only after that is the
        // foreground notification checked.
        AllInReceiverService service = Robolectric.buildService(AllInReceiverService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(service.getString(R.string.running_in_background), notification.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void showsTheEmptyTextWithoutSensors() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // With nothing stored, the adapter is empty and the empty text is shown instead.
        assertEquals(0, ((ListView) activity.findViewById(R.id.sensorList)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyText).getVisibility());
    }
}
