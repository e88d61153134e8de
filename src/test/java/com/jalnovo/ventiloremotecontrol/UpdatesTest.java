/*
 * Each test starts MainActivity with today's automatic check already recorded, then drives the
 * manual update check from SettingsActivity. It follows the notifications that check posts: id 1
 * opens UpdateActivity, id 2 opens ManualActivity, and id 0 reports that nothing could be fetched.
 * It then checks the screens those notifications open, the files downloaded to Downloads and the
 * external files folder, and the reports the server received. Tests share the preferences and the
 * server, so the server is restarted if a test stops it.
 */
package com.jalnovo.ventiloremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.text.Spanned;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.stream.Collectors;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {
    private MainActivity mActivity;

    @Before
    public void start() throws Exception {
        // As on a device, Downloads lies in the external storage; FileProvider caches its roots
        // statically, while each Robolectric test has new folders.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // The automatic check has run today, so each test starts its own.
        App.preferences().edit().putLong("LastUpdateCheck", System.currentTimeMillis()).commit();
        mActivity = App.start();
    }

    private SettingsActivity openSettings() {
        // The menu click only records an intent; building SettingsActivity from that intent stands
        // for the system opening it.
        shadowOf(mActivity).clickMenuItem(R.id.menu_settings);
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(mActivity).getNextStartedActivity()).setup().get();
    }

    private static Notification notification(int id) {
        // This gives null until a notification with that id has been posted.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(id);
    }

    /** Runs the manual check and returns what its notification with this id opens. */
    private Intent checkUpdates(int notificationId) throws InterruptedException {
        openSettings().findViewById(R.id.settings_check_updates).performClick();
        // The notification and the report both come from background work, so the test waits for
        // both before reading the notification's saved intent.
        App.waitFor(() -> notification(notificationId) != null && !App.reports().isEmpty());
        return shadowOf(notification(notificationId).contentIntent).getSavedIntent();
    }

    private static <T extends Activity> T open(Class<T> activity, Intent intent) {
        // The intent must name the expected activity before it is built, so a wrong target fails
        // here.
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    private static File apk() {
        // The APK is saved in Downloads under a name carrying the offered version, 0.42.0.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ventiloremotecontrol-0.42.0.apk");
    }

    @Test
    public void settingsShowAndStoreTheUpdateInterval() {
        SettingsActivity settings = openSettings();
        // With no interval stored, "never" is the checked option.
        assertTrue(((RadioButton) settings.findViewById(R.id.settings_check_updates_never)).isChecked());
        settings.findViewById(R.id.settings_check_updates_monthly).performClick();
        // Picking monthly stores 4, and reopening the settings shows monthly checked again.
        assertEquals(4, App.preferences().getInt("UpdateCheckInterval", -1));
        assertTrue(((RadioButton) openSettings().findViewById(R.id.settings_check_updates_monthly)).isChecked());
    }

    @Test
    public void theManualCheckDownloadsTheHelpFileAndTheApk() throws Exception {
        // The manual report carries category=manual, both help and APK versions, and
        // update_interval=never.
        Intent update = checkUpdates(1);
        assertEquals("id=" + App.preferences().getString("JalnovoDeviceId", null) + "&category=manual&manual_old_version=NA&manual_new_version=3"
                + "&apk_old_version=0.41.10&apk_new_version=0.42.0&update_interval=never", App.reports().get(0));
        assertTrue(apk().canRead());
        // The parsed UpdateTextResult travels in the notification's intent as a Parcelable extra.
        assertEquals("0.42.0", ((UpdateTextResult) update.getParcelableExtra(UpdateActivity.UPDATE_RESULT_EXTRA)).getApkVersion());
        open(ManualActivity.class, shadowOf(notification(2).contentIntent).getSavedIntent());

        // The server's update text sets ValveAnimationTime to 2000, and a row built after a
        // restart gives its animation view that time.
        assertEquals(2000, App.preferences().getInt("ValveAnimationTime", 0));
        App.pair("00:11:22:33:44:01", "Garden valve");
        mActivity = App.start();
        assertEquals(2000, (int) ReflectionHelpers.getField(App.row(mActivity, "Garden valve").findViewById(R.id.device_animation), "mAnimationTime"));
    }

    @Test
    public void theManualCheckSaysSoWhenNothingCanBeFetched() throws Exception {
        // With the server stopped, only notification 0 appears; the finally block restarts the
        // server so later steps and tests can reach it.
        UpdateServer.stop();
        try {
            openSettings().findViewById(R.id.settings_check_updates).performClick();
            App.waitFor(() -> notification(0) != null);
        } finally {
            UpdateServer.start();
        }
        assertEquals(mActivity.getString(R.string.notification_text_updates), shadowOf(notification(0)).getContentText());
    }

    @Test
    public void theUpdateScreenShowsTheNewVersionAndInstallsIt() throws Exception {
        UpdateActivity updateActivity = open(UpdateActivity.class, checkUpdates(1));
        // The update screen heads with the version, and the description's HTML becomes a Spanned
        // with bold, relative size, strike-through and rule spans.
        assertEquals("New version 0.42.0", ((TextView) updateActivity.findViewById(R.id.update_version)).getText().toString());
        Spanned description = (Spanned) ((TextView) updateActivity.findViewById(R.id.update_description)).getText();
        assertEquals("Version 0.42.0\n\n\nWhat is new:\nvalves turn faster\nold menu removed\n\n-\n", description.toString());
        Set<String> spans = Arrays.stream(description.getSpans(0, description.length(), Object.class))
                .map(span -> span.getClass().getSimpleName()).collect(Collectors.toSet());
        assertTrue(spans.toString(), spans.containsAll(Arrays.asList("StyleSpan", "RelativeSizeSpan", "StrikethroughSpan", "HrSpan")));

        // Install opens the APK through a content URI under the provider authority's downloads
        // path, and sends a report with category=install.
        updateActivity.findViewById(R.id.update_install).performClick();
        Intent install = shadowOf(updateActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.jalnovo.ventiloremotecontrol.provider/downloads/ventiloremotecontrol-0.42.0.apk", install.getDataString());
        App.waitFor(() -> App.reports().size() == 2);
        assertTrue(App.reports().get(1).endsWith("&category=install&apk_old_version=0.41.10&apk_new_version=0.42.0"));

        // Once the APK is deleted, install starts nothing.
        assertTrue(apk().delete());
        updateActivity.findViewById(R.id.update_install).performClick();
        assertNull(shadowOf(updateActivity).getNextStartedActivity());
    }

    @Test
    public void theManualShowsTheDownloadedHelpFile() throws Exception {
        ManualActivity manual = open(ManualActivity.class, new Intent(mActivity, ManualActivity.class));
        WebView webView = (WebView) App.content(manual);
        // Before any check there is no help file, so the manual shows the manual_missing text.
        assertEquals(manual.getString(R.string.manual_missing), shadowOf(webView).getLastLoadData().data);

        manual = open(ManualActivity.class, checkUpdates(2));
        webView = (WebView) App.content(manual);
        assertEquals(new File(manual.getExternalFilesDir(null), "help-jalnovo-remote-control_android_en.html").toURI().toString().replace("file:/", "file:///"),
                shadowOf(webView).getLastLoadedUrl());
    }
}
