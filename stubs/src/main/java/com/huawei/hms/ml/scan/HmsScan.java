// Stand-in for HMS Scan Kit's scan result (the Huawei repository is not reachable): the decoded text.
package com.huawei.hms.ml.scan;

import android.os.Parcel;
import android.os.Parcelable;

public class HmsScan implements Parcelable {
    public String showResult;

    public HmsScan(String showResult) {
        this.showResult = showResult;
    }

    public String getShowResult() {
        return showResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcels only the decoded text; Scan Kit's HmsScan also carries the scan type, format and
        // corner points, which this stub lacks.
        dest.writeString(showResult);
    }

    public static final Creator<HmsScan> CREATOR = new Creator<HmsScan>() {
        @Override
        public HmsScan createFromParcel(Parcel in) {
            return new HmsScan(in.readString());
        }

        @Override
        public HmsScan[] newArray(int size) {
            return new HmsScan[size];
        }
    };
}
