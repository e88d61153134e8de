/*
 * MainActivity stores the preferences in a static field, ensures a random device id exists, and
 * makes a RecyclerView backed by DevicesAdapter the whole content view. It then asks only for the
 * permissions not yet granted and fills the list from the bonded Bluetooth devices. The list is
 * filled once straight away and again when the permission answer comes back. Last, it starts the
 * update check and a thread that asks for an advertising URL and opens any URL it gets on the UI
 * thread. The menu's settings item opens SettingsActivity.
 */
package com.jalnovo.ventiloremotecontrol;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The start: lists the paired valves, asks for the permissions the app checks, and starts the
 * automatic update check and the advertising request.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * onRequestPermissionsResult compares against this code, so it reacts only to the request this
     * activity made.
     */
    private static final int PERMISSIONS_REQUEST = 1;

    /** The JalnovoPreferences store, set before anything reads it. */
    static SharedPreferences sPreferences;

    private DevicesAdapter mDevicesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is assigned first in onCreate so the id check below and the checks started at the
        // end of onCreate find the store set.
        sPreferences = getSharedPreferences("JalnovoPreferences", MODE_PRIVATE);
        // The reports and the advertising request identify the device by this id.
        if (!sPreferences.contains("JalnovoDeviceId")) {
            // apply writes to disk later, but the new id can be read from the same preferences
            // object at once.
            sPreferences.edit().putString("JalnovoDeviceId", UUID.randomUUID().toString()).apply();
        }

        // The list is the only content view, so the tests reach it as the single child of
        // android.R.id.content.
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mDevicesAdapter = new DevicesAdapter(this);
        recyclerView.setAdapter(mDevicesAdapter);
        setContentView(recyclerView);

        ArrayList<String> permissions = new ArrayList<>();
        // BLUETOOTH_CONNECT exists from API 31 (S) and POST_NOTIFICATIONS from API 33 (TIRAMISU),
        // so each is requested only where the platform has it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granted permissions are dropped, so if all of them are already granted the list is empty
        // and no dialog is shown.
        permissions.removeIf(permission -> ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED);
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), PERMISSIONS_REQUEST);
        }
        // This runs before the user answers; if bonded devices cannot be read yet, the list is
        // filled again in onRequestPermissionsResult.
        showDevices();

        SettingsActivity.checkUpdates(this, false);
        // The advertising request runs on its own thread so onCreate does not wait for it; a null
        // URL means nothing is opened.
        new Thread(() -> {
            String advertisingUrl = SettingsActivity.showAdvertising(this);
            if (advertisingUrl != null) {
                runOnUiThread(() -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(advertisingUrl))));
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The list is refilled whatever was granted; showDevices copes with a still missing
        // permission.
        if (requestCode == PERMISSIONS_REQUEST) {
            showDevices();
        }
    }

    /** Hands the paired devices to the list; each bind sends its valve a close command. */
    private void showDevices() {
        ArrayList<BluetoothDevice> devices = new ArrayList<>();
        // getDefaultAdapter returns null on hardware without Bluetooth, and the list then stays
        // empty.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            if (bluetoothAdapter != null) {
                devices.addAll(bluetoothAdapter.getBondedDevices());
            }
        } catch (SecurityException exception) {
            // Without BLUETOOTH_CONNECT the list stays empty until the permission is granted.
        }
        // The adapter gets the list even when it is empty, so rows from an earlier call do not
        // linger.
        mDevicesAdapter.setDevices(devices);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true consumes the settings item; every other item goes to the default
        // handling.
        if (item.getItemId() == R.id.menu_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
