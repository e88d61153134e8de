/*
 * Before each test, two devices are paired, the app is started, and the test waits until each
 * device has received its one start message. Taps on a row's open or close button are checked
 * against the exact bytes each valve received and the row's state afterwards. That state is its
 * background, its error label's visibility and the animation's target angle. A long press opens
 * the rename dialog; names are stored under Device_<address>_Name, kept across restarts, and
 * removed by a blank name.
 */
package com.jalnovo.ventiloremotecontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import valves.ShadowValve;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowValve.class, ShadowValve.Connection.class})
public class ValvesTest {
    // These are the exact bytes the open and close buttons must send; MainActivityTest also
    // expects CLOSE as each valve's start message.
    static final byte[] OPEN = {(byte) 0xA0, 0x01, 0x01, (byte) 0xA2};
    static final byte[] CLOSE = {(byte) 0xA0, 0x01, 0x00, (byte) 0xA1};
    private static final String GARDEN_ADDRESS = "00:11:22:33:44:01";

    private BluetoothDevice mGarden;
    private BluetoothDevice mPool;
    private MainActivity mActivity;

    @Before
    public void start() throws Exception {
        mGarden = App.pair(GARDEN_ADDRESS, "Garden valve");
        mPool = App.pair("00:11:22:33:44:02", "Pool valve");
        mActivity = App.start();
        App.waitFor(() -> ShadowValve.received(mGarden).size() == 1 && ShadowValve.received(mPool).size() == 1);
    }

    /** Taps a row's button and waits until the buttons come back. */
    private View tap(String name, int button) throws InterruptedException {
        View row = App.row(mActivity, name);
        row.findViewById(button).performClick();
        // Right after the click the buttons are disabled while the command is under way; the wait
        // then lasts until both are enabled again.
        assertFalse(row.findViewById(R.id.device_action_open).isEnabled());
        App.waitFor(() -> row.findViewById(R.id.device_action_open).isEnabled() && row.findViewById(R.id.device_action_close).isEnabled());
        return row;
    }

    private static void assertState(View row, int background, int errorVisibility, float valveAngle) {
        assertEquals(background, shadowOf(row.getBackground()).getCreatedFromResId());
        assertEquals(errorVisibility, row.findViewById(R.id.device_name_error).getVisibility());
        // The target angle is compared with zero tolerance: 0 for an open valve, 90 for a closed
        // one.
        assertEquals(valveAngle, (float) ReflectionHelpers.getField(row.findViewById(R.id.device_animation), "mAnimationTargetAngle"), 0f);
    }

    @Test
    public void openSendsTheOpenCommandToThatValveOnly() throws Exception {
        View row = tap("Garden valve", R.id.device_action_open);
        // Garden has its start message plus OPEN, while Pool still has only its start message.
        assertEquals(2, ShadowValve.received(mGarden).size());
        assertArrayEquals(OPEN, ShadowValve.received(mGarden).get(1));
        assertEquals(1, ShadowValve.received(mPool).size());
        assertState(row, R.drawable.device_background_open, View.GONE, 0f);
        assertState(App.row(mActivity, "Pool valve"), R.drawable.device_background_closed, View.GONE, 90f);
    }

    @Test
    public void aValveOutOfReachShowsTheErrorAndKeepsNoSocket() throws Exception {
        // An unreachable valve receives nothing new, and its row shows the error background and
        // the error label with the angle left at 90.
        ShadowValve.setOutOfReach(mGarden, true);
        View row = tap("Garden valve", R.id.device_action_open);
        assertEquals(1, ShadowValve.received(mGarden).size());
        assertState(row, R.drawable.device_background_error, View.VISIBLE, 90f);
        tap("Garden valve", R.id.device_action_close);
        // Even after a second failed command, no socket to that valve is left open.
        assertEquals(0, ShadowValve.openSockets(mGarden));
    }

    @Test
    public void theValveKeepsToTheWidthItIsGiven() {
        View valve = App.row(mActivity, "Garden valve").findViewById(R.id.device_animation);
        // With 16 pixels of padding on each side and an exact width of 300, the measured width
        // stays 300.
        valve.setPadding(16, 0, 16, 0);
        valve.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(300, valve.getMeasuredWidth());
    }

    @Test
    public void closeSendsTheCloseCommand() throws Exception {
        tap("Garden valve", R.id.device_action_open);
        View row = tap("Garden valve", R.id.device_action_close);
        // The third message, after the start message and OPEN, is CLOSE, and the row is back to
        // closed at 90 degrees.
        assertEquals(3, ShadowValve.received(mGarden).size());
        assertArrayEquals(CLOSE, ShadowValve.received(mGarden).get(2));
        assertState(row, R.drawable.device_background_closed, View.GONE, 90f);
    }

    /** Long presses the row, checks what the dialog shows and confirms the name typed. */
    private void rename(String shown, String typed) {
        App.row(mActivity, shown).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog always shows the Bluetooth name, even when the row already shows a custom
        // name.
        assertEquals("Bluetooth name: Garden valve", ((TextView) dialog.findViewById(R.id.alert_device_name)).getText().toString());
        EditText name = dialog.findViewById(R.id.alert_jalnovo_device_name);
        assertEquals(shown, name.getText().toString());
        name.setText(typed);
        dialog.findViewById(R.id.alert_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void renameKeepsTheNameAcrossARestart() throws Exception {
        rename("Garden valve", "Tap water");
        // The typed name is stored under a key built from the device address.
        assertEquals("Tap water", App.preferences().getString("Device_" + GARDEN_ADDRESS + "_Name", null));
        mActivity = App.start();
        rename("Tap water", "Roses");
        mActivity = App.start();
        assertEquals(View.VISIBLE, App.row(mActivity, "Roses").getVisibility());
    }

    @Test
    public void aBlankNameBringsBackTheBluetoothName() throws Exception {
        rename("Garden valve", "Tap water");
        // A name of spaces only removes the stored key, and the row shows the Bluetooth name
        // again.
        rename("Tap water", "   ");
        assertFalse(App.preferences().contains("Device_" + GARDEN_ADDRESS + "_Name"));
        assertEquals(View.VISIBLE, App.row(mActivity, "Garden valve").getVisibility());
    }
}
