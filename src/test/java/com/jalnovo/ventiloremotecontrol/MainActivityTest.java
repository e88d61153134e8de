/*
 * These tests drive MainActivity through the App helpers: pairing devices, granting or withholding
 * permissions, and starting the activity. They check that each paired device gets one CLOSE
 * message and a closed background, and that rows are bound once permissions arrive. They also
 * check that the automatic update check runs at most once a day and fetches the APK only after its
 * interval. Finally they check that an advertising URL from the server is opened. The tests share
 * state through the preferences, whose LastUpdateCheck and LastApkUpdateCheck values they rewrite,
 * and through the update server's reports, filtered by this installation's id.
 */
package com.jalnovo.ventiloremotecontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

import updateserver.UpdateServer;
import valves.ShadowValve;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowValve.class, ShadowValve.Connection.class})
public class MainActivityTest {
    // One day in milliseconds, 86,400,000, used to move stored timestamps back.
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void listsEveryPairedValveClosed() throws Exception {
        BluetoothDevice garden = App.pair("00:11:22:33:44:01", "Garden valve");
        BluetoothDevice pool = App.pair("00:11:22:33:44:02", "Pool valve");
        MainActivity activity = App.start();
        // The commands reach the valves off the main thread, so the test polls until each valve
        // has received exactly one message.
        App.waitFor(() -> ShadowValve.received(garden).size() == 1 && ShadowValve.received(pool).size() == 1);
        for (BluetoothDevice valve : Arrays.asList(garden, pool)) {
            // The single message each valve gets on start must be the CLOSE bytes, and its row
            // must use the closed background.
            assertArrayEquals(ValvesTest.CLOSE, ShadowValve.received(valve).get(0));
            assertEquals(R.drawable.device_background_closed, shadowOf(App.row(activity, valve.getName()).getBackground()).getCreatedFromResId());
        }
        // Two paired devices give exactly two rows.
        assertEquals(2, App.list(activity).getChildCount());
    }

    @Test
    public void rowsAreBoundOnceThePermissionsAreGranted() throws Exception {
        BluetoothDevice garden = App.pair("00:11:22:33:44:01", "Garden valve");
        // launch skips granting, so all three permissions are requested in App.PERMISSIONS order;
        // this holds only where both SDK checks in MainActivity pass.
        MainActivity activity = App.launch();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(App.PERMISSIONS), Arrays.asList(request.requestedPermissions));
        // Before the grant the first row is present but shows an empty name.
        assertEquals("", ((TextView) App.list(activity).getChildAt(0).findViewById(R.id.device_name)).getText().toString());

        App.grantPermissions();
        int[] granted = new int[App.PERMISSIONS.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // The answer is delivered by hand with every result granted, as the system would after the
        // dialog.
        activity.onRequestPermissionsResult(request.requestCode, App.PERMISSIONS, granted);
        App.idle();
        assertEquals(View.VISIBLE, App.row(activity, "Garden valve").getVisibility());
        App.waitFor(() -> ShadowValve.received(garden).size() == 1);
    }

    @Test
    public void theAutomaticCheckRunsOnceADayAndFetchesTheApkOnlyWhenTheIntervalHasPassed() throws Exception {
        App.start();
        // The first start sends one automatic report: no stored help version gives NA, the server
        // offers version 3, and no APK part is sent on this first check.
        App.waitFor(() -> App.reports().size() == 1);
        String report = App.reports().get(0);
        assertTrue(report, report.contains("&category=automatic&manual_old_version=NA&manual_new_version=3"));
        assertFalse(report, report.contains("apk_new_version"));
        long lastCheck = App.preferences().getLong("LastUpdateCheck", 0);
        assertTrue(lastCheck > 0);

        // A second start on the same day leaves LastUpdateCheck unchanged, so no new check ran.
        App.start();
        assertEquals(lastCheck, App.preferences().getLong("LastUpdateCheck", 0));

        // weekly, last APK check six days ago: not yet
        App.preferences().edit().putLong("LastUpdateCheck", lastCheck - DAY).putInt("UpdateCheckInterval", 1)
                .putLong("LastApkUpdateCheck", System.currentTimeMillis() - 6 * DAY).commit();
        // With the last check a day back and interval 1 (reported as weekly), a check runs, but
        // six days since the APK check is too soon for the APK.
        App.start();
        App.waitFor(() -> App.reports().size() == 2);
        assertFalse(App.reports().get(1).contains("apk_new_version"));

        // eight days ago: the APK is downloaded
        App.preferences().edit().putLong("LastUpdateCheck", lastCheck - DAY)
                .putLong("LastApkUpdateCheck", System.currentTimeMillis() - 8 * DAY).commit();
        // Eight days since the last APK check exceeds a week, so the report carries the APK
        // versions and the file appears in Downloads.
        App.start();
        App.waitFor(() -> App.reports().size() == 3);
        assertTrue(App.reports().get(2).endsWith("&apk_old_version=0.41.10&apk_new_version=0.42.0&update_interval=weekly"));
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ventiloremotecontrol-0.42.0.apk").canRead());
    }

    @Test
    public void showsTheAdvertisingThatTheInfoServerHasForThisDevice() throws Exception {
        // The server returns advertising for this id, so the activity opens info.php with the id
        // as a VIEW intent.
        App.preferences().edit().putString("JalnovoDeviceId", "advertised-device").commit();
        MainActivity activity = App.start();
        App.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(UpdateServer.address() + "/update/info.php?id=advertised-device", intent.getDataString());

        App.preferences().edit().putString("JalnovoDeviceId", "device-without-advertising").commit();
        // For an id without advertising showAdvertising returns null, the case in which
        // MainActivity opens nothing.
        assertNull(SettingsActivity.showAdvertising(activity));
    }
}
