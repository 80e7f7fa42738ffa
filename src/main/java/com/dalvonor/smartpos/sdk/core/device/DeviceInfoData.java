/*
 * Carries three device strings (serial, pid, OS) across Android Parcel boundaries. The Parcel
 * constructor reads them in the same order writeToParcel writes them (deviceSN, pid, deviceOS), so
 * changing one order means changing the other.
 */
package com.dalvonor.smartpos.sdk.core.device;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceInfoData implements Parcelable {
    public String deviceSN;// 设备唯一id
    public String pid;//设备pid
    public String deviceOS;

    public DeviceInfoData(Parcel in) {
        deviceSN = in.readString();
        pid = in.readString();
        deviceOS = in.readString();
    }

    /**
     * Leaves all fields null; writeString and readString carry null values through a Parcel
     * unchanged.
     */
    public DeviceInfoData() {
    }

    public static final Creator<DeviceInfoData> CREATOR = new Creator<DeviceInfoData>() {
        @Override
        public DeviceInfoData createFromParcel(Parcel in) {
            return new DeviceInfoData(in);
        }

        @Override
        public DeviceInfoData[] newArray(int size) {
            return new DeviceInfoData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceSN);
        dest.writeString(pid);
        dest.writeString(deviceOS);
    }
}
