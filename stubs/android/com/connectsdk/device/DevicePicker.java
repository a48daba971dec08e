/** Stand-in for Connect SDK's DevicePicker: a dialog listing the devices the discovery found, by name. */
package com.connectsdk.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.connectsdk.discovery.DiscoveryManager;

public class DevicePicker {

    private final Activity activity;
    private ConnectableDevice pickedDevice;

    public DevicePicker(Activity activity) {
        this.activity = activity;
    }

    public AlertDialog getPickerDialog(String title, final AdapterView.OnItemClickListener listener) {
        final ArrayAdapter<ConnectableDevice> adapter = new ArrayAdapter<ConnectableDevice>(activity,
                android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).getFriendlyName());
                return view;
            }
        };
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(list)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // The list is refreshed each time it shows, as discovery may have found devices since.
        dialog.setOnShowListener(d -> {
            adapter.clear();
            // The list is filled only when the dialog opens; Connect SDK's picker list also
            // updates while open, as discovery finds more devices.
            adapter.addAll(DiscoveryManager.getInstance().getCompatibleDevices().values());
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            listener.onItemClick(parent, view, position, id);
        });
        return dialog;
    }

    public void pickDevice(ConnectableDevice device) {
        pickedDevice = device;
    }

    public void cancelPicker() {
        if (pickedDevice != null) pickedDevice.cancelPairing();
        pickedDevice = null;
    }
}
