/*
 * Static helpers that turn app, device, POS and location details into the strings placed in an
 * HTTP request header, mostly as small JSON objects. Location is the one piece of shared state:
 * getLocationService and MyLocationListener write the static locationLat and locationLng fields,
 * and buildLocationInfo only reads them. So buildLocationInfo reports coordinates only after
 * getLocationService has run with permission and a fix has arrived; before that both values are
 * empty strings.
 */
package com.dalvonor.smartpos.sdk.core.base.model.http;

import android.Manifest.permission;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.smartpos.sdk.basic.util.AppInfo;
import com.dalvonor.smartpos.sdk.core.base.PosConfig;
import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http请求头
 */
public class BLRequestHeader implements BaseModel {

    /**
     * Coordinates as decimal strings; a later lookup that finds no fix leaves the previous values
     * in place.
     */
    public static String locationLat = "";
    public static String locationLng = "";

    /**
     * 构建app版本名
     */
    public static String buildAPPVersionName(Context context) {

        // A null context yields an empty string; so does a failed package lookup below, which is
        // only printed.
        if (context == null) {
            return "";
        }

        String versionName = "";
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 构建app的包名
     */
    public static String buildAPPPackageName(Context context) {

        return context.getApplicationContext().getPackageName();
    }


    /**
     * 构建版本信息
     */
    public static String buildVersionInfo() {
        return AppInfo.getAppId();
    }

    /**
     * 手机信息
     */
    public static class PhoneInfo implements BaseModel {
        public String phoneType;
        public String phoneOs;
        public String phoneImei;
    }

    /**
     * 位置信息
     */
    public static String getLocationService(Context context) {
        // With the network provider on and a location permission held, it registers for updates
        // and copies the cached fix into the static fields, then returns them as JSON. Without
        // permission it returns an empty string, and an exception is logged and returns the JSON
        // built so far, possibly {}.
        JSONObject jsonObject = new JSONObject();
        try {

            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);

            // 从network获取位置信息
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // Exits only when both fine and coarse location are denied; either grant lets the
                // lookup continue.
                if (ContextCompat.checkSelfPermission(context, permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return "";
                }
                // Asks for updates at most every 60 * 1000 ms = 60 s and 100 m apart, delivered to
                // sLocationListener, which keeps refreshing the coordinates after this method
                // returns.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60 * 1000, 100, sLocationListener);
                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                // The cached fix can be null, for example before the provider has produced one;
                // the old coordinates then stay.
                if (location != null) {
                    locationLat = String.valueOf(location.getLatitude());
                    locationLng = String.valueOf(location.getLongitude());
                }
            }
            jsonObject.put("locationLng", locationLng);
            jsonObject.put("locationLat", locationLat);
        } catch (Exception e) {
            Cat.t("BLRequestHeader").e(e.getMessage());
        }
        return jsonObject.toString();
    }


    /**
     * A single shared listener, so each call to getLocationService registers the same object, and
     * Android replaces an existing registration of that listener instead of adding another.
     */
    private static final MyLocationListener sLocationListener = new MyLocationListener();

    public static class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                locationLat = String.valueOf(location.getLatitude());
                locationLng = String.valueOf(location.getLongitude());
                Cat.t("CLIENT_BIZ").d("locationLat: %s locationLng:%s", locationLat, locationLng);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Cat.t("CLIENT_BIZ").d("onStatusChanged status: %s", status);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Cat.t("CLIENT_BIZ").d("onProviderEnabled provider: %s", provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Cat.t("CLIENT_BIZ").d("onProviderDisabled provider: %s", provider);
        }
    }


    public static class LocationInfo implements BaseModel {
        public String locationLng;
        public String locationLat;
    }

    /**
     * 位置信息
     */
    public static String buildLocationInfo() {
        // Does no location lookup of its own: with no fix yet, both values are empty strings in
        // the JSON.
        LocationInfo locationInfo = new LocationInfo();
        locationInfo.locationLng = locationLng;
        locationInfo.locationLat = locationLat;
        return new Gson().toJson(locationInfo);
    }

    /**
     * posSn信息
     */
    public static String buildPosInfo() {

        String posInfo = "";

        // Without a POS serial number the result is an empty string instead of JSON; Gson leaves
        // out posType or posOs if they are null.
        if (!TextUtils.isEmpty(PosConfig.posSn)) {
            PosInfo posDetailInfo = new PosInfo();
            posDetailInfo.posType = PosConfig.posType;
            posDetailInfo.posOs = PosConfig.posOs;
            posDetailInfo.posSn = PosConfig.posSn;

            posInfo = new Gson().toJson(posDetailInfo);
        }
        return posInfo;
    }

    public static class PosInfo implements BaseModel {
        public String posType;
        public String posOs;
        public String posSn;
    }

    /**
     * SignRule信息
     */
    public static String buildSignRuleInfo() {
        return "ALL";
    }

    /**
     * 手机信息
     */
    public static String buildPhoneInfo(Context context) {
        // Model and OS version are put before the device id is read, so a SecurityException from
        // getDeviceId still leaves them in the JSON, with phoneImei as an empty string.
        JSONObject jsonObject = new JSONObject();
        String phoneImei = "";
        String phoneType = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            phoneType = android.os.Build.MODEL;   //手机型号
            String phoneOs = android.os.Build.VERSION.RELEASE;    //手机系统版本号

            jsonObject.put("phoneType", phoneType);
            jsonObject.put("phoneOs", phoneOs);
            try {
                phoneImei = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            jsonObject.put("phoneImei", phoneImei);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
