/*
 * Shows one row per paired Bluetooth valve and drives each valve over an RFCOMM socket. setDevices
 * supplies the list, and every bind first sends a close command, then wires the open and close
 * buttons and a long-press rename dialog. activateValve disables the row's buttons, runs the
 * socket exchange on a new thread, then posts the outcome and the button re-enable back to the UI
 * thread. Custom names live in MainActivity.sPreferences under a key built from the device
 * address, and the bind, rename dialog and error logs all read that same key.
 */
package com.jalnovo.ventiloremotecontrol;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.ViewHolder> {
    private static final String TAG = "DevicesAdapter";

    /**
     * Fixed four-byte frames, written unchanged to the socket's output stream by openValve and
     * closeValve respectively.
     */
    private static final byte[] sfOpenCommand = new byte[] {(byte)0xA0, 0x01, 0x01, (byte)0xA2};
    private static final byte[] sfCloseCommand = new byte[] {(byte)0xA0, 0x01, 0x00, (byte)0xA1};

    private enum ActionType {Open, Close};

    /**
     * Held by reference; setDevices swaps in the caller's list rather than copying it.
     */
    private ArrayList<BluetoothDevice>  mDevices = new ArrayList<>();
    private final Activity              mActivity;

    DevicesAdapter(Activity activity) {
        mActivity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.device_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // From API level S, reading the device's name and address needs BLUETOOTH_CONNECT, so
        // without that grant the method returns before touching the device or the holder.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) && (ActivityCompat.checkSelfPermission(holder.itemView.getContext(),
            Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)) {
                return;
        }

        final BluetoothDevice device = mDevices.get(position);

        // Force a close request on bind
        activateValve(mActivity, device, holder, ActionType.Close);

        holder.mDeviceError.setVisibility(View.GONE);
        // The key embeds the device address, so a custom name sticks to one valve whatever row it
        // lands in; with no stored name, the name the device reports is shown.
        holder.mDeviceName.setText(MainActivity.sPreferences.getString(String.format(Locale.getDefault(), "Device_%s_Name", device.getAddress()), device.getName()));

        holder.mOpenButton.setOnClickListener((View v) -> { activateValve(mActivity, device, holder, ActionType.Open);  });
        holder.mCloseButton.setOnClickListener((View v) -> { activateValve(mActivity, device, holder, ActionType.Close); });

        holder.itemView.setOnLongClickListener((View view) -> {
            Context context = holder.itemView.getContext();

            AlertDialog.Builder    builder = new AlertDialog.Builder(context);
            View dialogLayout = LayoutInflater.from(context).inflate(R.layout.device_name_layout, null);
            TextView nameFormat = dialogLayout.findViewById(R.id.alert_device_name);
            // The prompt shows the device's reported name, while the edit box below starts from
            // the stored custom name when there is one.
            nameFormat.setText(context.getString(R.string.alert_device_name_format, device.getName()));

            EditText editText = dialogLayout.findViewById(R.id.alert_jalnovo_device_name);
            editText.setText(MainActivity.sPreferences.getString(String.format(Locale.getDefault(), "Device_%s_Name", device.getAddress()), device.getName()));

            Button okButton = dialogLayout.findViewById(R.id.alert_ok);
            builder.setView(dialogLayout);
            AlertDialog alertDialog = builder.create();
            okButton.setOnClickListener((View btnv) -> {
                String deviceNewName = editText.getText().toString().trim();
                SharedPreferences.Editor preferencesEditor = MainActivity.sPreferences.edit();

                // Input is trimmed first, so a blank or whitespace-only entry deletes the stored
                // name and the row falls back to the device's reported name.
                if (!deviceNewName.isEmpty()) {
                    preferencesEditor.putString(String.format(Locale.getDefault(), "Device_%s_Name", device.getAddress()), deviceNewName);
                    holder.mDeviceName.setText(deviceNewName);
                } else {
                    preferencesEditor.remove(String.format(Locale.getDefault(), "Device_%s_Name", device.getAddress()));
                    holder.mDeviceName.setText(device.getName());
                }

                // apply() saves to storage in the background, but later reads of sPreferences in
                // this process already see the change.
                preferencesEditor.apply();
                alertDialog.dismiss();
            });

            // Clears the dialog window's default background so only the inflated layout's own
            // background shows.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }

    /**
     * notifyDataSetChanged rebinds every visible row, and each bind sends a close command to its
     * valve.
     */
    void setDevices(ArrayList<BluetoothDevice> devices) {
        mDevices = devices;
        notifyDataSetChanged();
    }

    /**
     * The buttons are found again through the item view and null-checked, so a row layout without
     * one of them just skips it. They stay disabled until the background thread posts the
     * re-enable at its end.
     */
    private void activateValve(Activity myActivity, BluetoothDevice device, ViewHolder holder, ActionType actionType) {
        if (holder.itemView.findViewById(R.id.device_action_open) != null)
            holder.itemView.findViewById(R.id.device_action_open).setEnabled(false);
        if (holder.itemView.findViewById(R.id.device_action_close) != null)
            holder.itemView.findViewById(R.id.device_action_close).setEnabled(false);

        // connect() blocks until the link is made or fails, which is why the socket work runs off
        // the UI thread.
        new Thread(() -> {
            if (device != null) {
                boolean operationResult;

                if (actionType == ActionType.Open)
                    operationResult = openValve(device);
                else
                    operationResult = closeValve(device);

                if (myActivity != null) {
                    myActivity.runOnUiThread(() -> {
                        // A row recycled for another valve meanwhile is left to that valve.
                        if (holder.getLayoutPosition() != mDevices.indexOf(device))
                            return;
                        // On success the row gets the matching open or closed background, the
                        // error label is hidden and the animation plays. On failure the error
                        // background and error label appear and the animation is left alone.
                        if (actionType == ActionType.Open) {
                            holder.setBackground(operationResult ? R.drawable.device_background_open : R.drawable.device_background_error);
                            holder.mDeviceError.setVisibility(operationResult ? View.GONE: View.VISIBLE);
                            if (operationResult)
                                holder.mAnimation.open();
                        } else {
                            holder.setBackground(operationResult ? R.drawable.device_background_closed : R.drawable.device_background_error);
                            holder.mDeviceError.setVisibility(operationResult ? View.GONE: View.VISIBLE);

                            if (operationResult)
                                holder.mAnimation.close();
                        }
                    });
                }
            }
            // This re-enable is posted after the result runnable, so the UI thread handles the
            // result first. It runs even when the device is null, and it has no recycled-row
            // check.
            if (myActivity != null) {
                myActivity.runOnUiThread(() -> {
                    if (holder.itemView.findViewById(R.id.device_action_open) != null)
                        holder.itemView.findViewById(R.id.device_action_open).setEnabled(true);
                    if (holder.itemView.findViewById(R.id.device_action_close) != null)
                        holder.itemView.findViewById(R.id.device_action_close).setEnabled(true);
                });
            }
        }).start();
    }

    // Connect to valve and send open command //
    private boolean openValve(BluetoothDevice device) {
        // A null device skips the socket entirely and counts as a failed operation.
        if (device != null) {
            // Uses the first UUID the device reports. A null or empty UUID array throws here
            // and is caught below as a failure; a socket that was created is closed either way.
            try (@SuppressLint("MissingPermission") BluetoothSocket valveSocket = device.createRfcommSocketToServiceRecord(device.getUuids()[0].getUuid())) {
                valveSocket.connect();
                // The frame is written in one call, and close() is called explicitly as well as by
                // the try-with-resources. Any exception from connecting, writing or socket
                // creation ends in the catch and returns false.
                valveSocket.getOutputStream().write(sfOpenCommand);
                valveSocket.close();
            } catch (Exception exception) {
                // The log line names the valve the same way the row does, with the custom name if
                // stored, otherwise the reported name, plus the address.
                Log.e(TAG, "open valve communication error " + MainActivity.sPreferences.getString(String.format(Locale.getDefault(), "Device_%s_Name", device.getAddress()), device.getName()) + " Address " + device.getAddress());
                exception.printStackTrace();
                return false;
            }

            return true;
        }

        return false;
    }

    // Connect to valve and send close command //
    private boolean closeValve(BluetoothDevice device) {
        if (device != null) {
            // Same sequence as openValve: the first reported UUID, connect, one write and close,
            // with only the frame differing.
            try (@SuppressLint("MissingPermission") BluetoothSocket valveSocket = device.createRfcommSocketToServiceRecord(device.getUuids()[0].getUuid())) {
                valveSocket.connect();
                valveSocket.getOutputStream().write(sfCloseCommand);
                valveSocket.close();
            } catch (Exception exception) {
                Log.e(TAG, "close valve communication error " + MainActivity.sPreferences.getString(String.format(Locale.getDefault(), "Device_%s_Name", device.getAddress()), device.getName()) + " Address " + device.getAddress());
                exception.printStackTrace();
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Caches the row's views and loads the valve artwork into its ValveAnimation once per holder,
     * so rebinding to another device reuses the decoded bitmaps.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView        mDeviceName;
        TextView        mDeviceError;
        Button          mOpenButton;
        Button          mCloseButton;
        ValveAnimation  mAnimation;

        public ViewHolder(View itemView) {
            super(itemView);
            mDeviceName = itemView.findViewById(R.id.device_name);
            mDeviceError = itemView.findViewById(R.id.device_name_error);
            mOpenButton = itemView.findViewById(R.id.device_action_open);
            mCloseButton = itemView.findViewById(R.id.device_action_close);
            mAnimation = itemView.findViewById(R.id.device_animation);

            Bitmap valveBodyBitmap = BitmapFactory.decodeResource(itemView.getResources(), R.drawable.valve_body);
            mAnimation.setValveBitmap(valveBodyBitmap);

            Bitmap valveBallBitmap = BitmapFactory.decodeResource(itemView.getResources(), R.drawable.valve_ball);
            // The false argument is passed through to ValveAnimation unchanged. Its meaning comes
            // from setValveBallBitmap.
            mAnimation.setValveBallBitmap(valveBallBitmap, false);

            Bitmap valveOpenOverlay = BitmapFactory.decodeResource(itemView.getResources(), R.drawable.valve_open);
            mAnimation.setValveOpenOverlay(valveOpenOverlay);

            SharedPreferences preferences = itemView.getContext().getSharedPreferences("JalnovoPreferences", Context.MODE_PRIVATE);
            // The time is read from the "JalnovoPreferences" file when the holder is built, and
            // defaults to 3000 when no value is stored. A changed setting therefore reaches only
            // holders created afterwards.
            mAnimation.setAnimationTime(preferences.getInt("ValveAnimationTime", 3000));
        }

        /**
         * Takes a drawable resource id; activateValve passes the open, closed or error background.
         */
        void setBackground(int resId) {
            itemView.setBackgroundResource(resId);
        }

    }
}
