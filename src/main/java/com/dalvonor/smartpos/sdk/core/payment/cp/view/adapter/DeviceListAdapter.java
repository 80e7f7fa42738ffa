/*
 * Backs the device ListView with its own list of DeviceInfo2. Each row shows the device name and a
 * checkbox that is ticked when the row's address equals the selected address. addDevice,
 * setDevices, clearDevices and setSelectedAddress change only data, so callers must call
 * notifyDataSetChanged afterwards. Rows reuse inflated views through a ViewHolder stored as the
 * view tag.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvonor.smartpos.sdk.R;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.DeviceInfo2;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Owned by the adapter: setDevices copies entries in, while getDevices returns this same
     * mutable list.
     */
    private final List<DeviceInfo2> devices;


    private String selectedAddress;

    public DeviceListAdapter(Context context) {
        this.context = context;
        this.devices = new ArrayList<>();
    }

    public DeviceInfo2 getDevice(int position) {
        return devices.get(position);
    }

    public List<DeviceInfo2> getDevices() {
        return devices;
    }

    public void addDevice(DeviceInfo2 device) {

        // Duplicate detection relies on DeviceInfo2.equals through contains.
        if (device == null || devices.contains(device)) {
            return;
        }
        devices.add(device);
    }

    public void setSelectedAddress(String selectedAddress) {
        // A null or empty address is ignored, so the previous selection stays in place.
        if (!TextUtils.isEmpty(selectedAddress)) {
            this.selectedAddress = selectedAddress;
        }
    }

    public void setDevices(List<DeviceInfo2> devices) {
        this.devices.clear();
        if (devices != null) {
            this.devices.addAll(devices);
        }
    }

    public void clearDevices() {
        this.devices.clear();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the list is reordered or cleared.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.bill99_item_cp_listview_bluetooth_device, parent, false);
            holder = new ViewHolder();
            holder.setCheckBox((CheckBox) convertView.findViewById(R.id.cb_bluetooth_device));
            holder.setNameView((TextView) convertView.findViewById(R.id.tv_bluetooth_device));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DeviceInfo2 device = getDevice(position);
        holder.getNameView().setText(device.name);
        // TextUtils.equals handles null on both sides; with no selection set, only rows whose
        // address is also null come out checked.
        holder.getCheckBox().setChecked(TextUtils.equals(selectedAddress, device.address));

        return convertView;
    }


    public static class ViewHolder {
        private CheckBox checkBox;
        private TextView nameView;

        public CheckBox getCheckBox() {
            return checkBox;
        }

        public void setCheckBox(CheckBox checkBox) {
            this.checkBox = checkBox;
        }

        public TextView getNameView() {
            return nameView;
        }

        public void setNameView(TextView nameView) {
            this.nameView = nameView;
        }
    }
}
