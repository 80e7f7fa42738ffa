/*
 * Finds the device position on each refresh, turns it into a city name by reverse geocoding, saves
 * the coordinates with SpUtil, reports them to the server and fetches place details. locateOnce
 * registers LocationListenerImpl with the enabled providers it tries, in the order GPS, network,
 * passive, and passes any cached fix straight to handleLocation; later fixes come through the same
 * listener. handleLocation calls callback, then starts reportLocation and fetchPlaceInfo, whose
 * disposables are kept so destroy can cancel them. After destroy clears the manager, listener and
 * callback, a later refresh calls nothing.
 */
package com.galbevo.commonbusiness.services

import android.annotation.SuppressLint
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.gson.Gson
import com.galbevo.commonbusiness.entity.PlaceInfoBean
import com.galbevo.commonbusiness.entity.ResponseInfo
import base.core.AppContext
import base.net.ApiCallback
import base.net.RequestHelper
import base.util.SpUtil
import app.network.ApiClient
import app.resource.request
import io.reactivex.disposables.Disposable
import java.util.Locale

/**
 * 获取定位、解析地址并上报；生命周期销毁时释放监听与请求
 */
class LocationService2 : LifecycleObserver {

    private var context: Context? = null
    private var locationManager: LocationManager? = null
    private var locationListener: LocationListenerImpl? = null
    /**
     * May fire more than once per refresh: from handleLocation, again from fetchPlaceInfo when
     * geocoding found no address, or with null when no fix exists.
     */
    var callback: ((LocationResult?) -> Unit)? = null
    private var placeDisposable: Disposable? = null
    private var uploadDisposable: Disposable? = null

    init {
        context = AppContext.get()?.applicationContext
        if (locationManager == null) {
            locationManager = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        }
        if (locationListener == null) {
            locationListener = LocationListenerImpl()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    @SuppressLint("MissingPermission")
    fun destroy() {
        // Unregistering must come before the fields are nulled, or the listener reference needed
        // for removeUpdates is lost.
        locationListener?.let { listener ->
            locationManager?.removeUpdates(listener)
        }
        locationManager = null
        locationListener = null
        callback = null
        // Only the latest disposable of each kind is held, because every new request overwrites
        // its field.
        uploadDisposable?.dispose()
        placeDisposable?.dispose()
    }

    // 提供公开的刷新入口，用于外部触发重新定位
    fun refresh() {
        locateOnce()
    }

    // 提供公开的恢复入口，重新定位
    fun resume() {
        refresh()
    }

    @SuppressLint("MissingPermission")
    private fun locateOnce() {
        var locationGPS: Location? = null
        // On API 28 and above, a disabled location setting ends the attempt at once: callback gets
        // a LocationResult with the GPS provider name, default coordinates and sourceType 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (locationManager == null || !locationManager!!.isLocationEnabled) {
                callback?.let { cb ->
                    val result = LocationResult(LocationManager.GPS_PROVIDER)
                    result.sourceType = 1
                    cb(result)
                }
                return
            }
        }
        locationManager?.let {
            // 优先选择 LocationManager.GPS_PROVIDER，仅在启用时注册并取缓存位置
            if (it.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Updates are requested every 5000 ms or 1000 m. Registration happens even if a
                // cached fix is found, so later fixes still reach handleLocation.
                it.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000L, 1000.0f, locationListener!!)
                locationGPS = it.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            }
            // Network and passive are tried only while no cached fix exists. For example, if GPS
            // is enabled with no last fix and network is enabled with one, the listener is
            // registered on both and the network fix is used.
            if (locationGPS == null && it.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationListener?.let { l ->
                    it.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000L, 1000.0f, l)
                }
                locationGPS = it.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            }
            if (locationGPS == null && it.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                locationListener?.let { l ->
                    it.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 5000L, 1000.0f, l)
                }
                locationGPS = it.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
            }
        }
        if (locationGPS != null) {
            // The cached fix takes the same path as a live update, synchronously.
            locationListener?.onLocationChanged(locationGPS!!)
        } else {
            // locationGPS is null in this branch, so every callback below receives null; the
            // sourceType values are set only when a fix exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (locationManager != null && locationManager!!.isLocationEnabled &&
                    (locationManager?.allProviders?.size ?: 0) > 0
                ) {
                    callback?.let { cb ->
                        val result = locationGPS?.let { g ->
                            LocationResult(g).apply { sourceType = 100 }
                        }
                        cb(result)
                    }
                } else {
                    callback?.let { cb ->
                        val result = locationGPS?.let { g ->
                            LocationResult(g).apply { sourceType = 1 }
                        }
                        cb(result)
                    }
                }
            }
            // Below API 28 isLocationEnabled is unavailable, so only the provider count is
            // checked.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                if ((locationManager?.allProviders?.size ?: 0) <= 0) {
                    callback?.let { cb ->
                        val result = locationGPS?.let { g ->
                            LocationResult(g).apply { sourceType = 100 }
                        }
                        cb(result)
                    }
                } else {
                    callback?.let { cb ->
                        val result = locationGPS?.let { g ->
                            LocationResult(g).apply { sourceType = 1 }
                        }
                        cb(result)
                    }
                }
            }
        }
    }

    /**
     * A null location does nothing. The cached fix and listener updates both enter here.
     */
    fun handleLocation(location: Location?) {
        var address: Address?
        if (location != null) {
            try {
                // getFromLocation blocks and can throw, for example with no network. The catch
                // then stores the raw fix coordinates and continues as in the no-address case.
                val geocoder = Geocoder(this.context!!, Locale.getDefault())
                val list = geocoder.getFromLocation(location.latitude, location.longitude, 1)
                if (list != null && list.size > 0) {
                    address = list[0]
                    this.callback?.let { callback ->
                        val locationResult = LocationResult(location)
                        locationResult.sourceType = 0
                        // The city is locality, else subAdminArea, else an empty string.
                        locationResult.cityName = address.locality.takeIf { !it.isNullOrEmpty() }
                            ?: address.subAdminArea.takeIf { !it.isNullOrEmpty() } ?: ""
                        callback(locationResult)
                    }
                    // When geocoding succeeded, the stored coordinates come from the Address, not
                    // the fix.
                    SpUtil.put("latitude", address.latitude.toString())
                    SpUtil.put("longitude", address.longitude.toString())
                    reportLocation()
                    // A non-empty address line stops fetchPlaceInfo from calling callback again,
                    // since the city was already delivered above.
                    fetchPlaceInfo(address.getAddressLine(0))
                    return
                }
                SpUtil.put("latitude", location.latitude.toString())
                SpUtil.put("longitude", location.longitude.toString())
                reportLocation()
                // With no address, the empty default makes the place response supply the city
                // through callback.
                fetchPlaceInfo()
            } catch (e: Exception) {
                SpUtil.put("latitude", location.latitude.toString())
                SpUtil.put("longitude", location.longitude.toString())
                reportLocation()
                fetchPlaceInfo()
                e.printStackTrace()
            }
        }
    }

    private fun fetchPlaceInfo(address: String = "") {
        val request = ApiClient.getService().getMerchantPlace(RequestHelper.commonParams())
        request.request(object : ApiCallback<ResponseInfo<PlaceInfoBean?>>() {
            override fun onSubscribe(d: Disposable) {
                placeDisposable = d
                super.onSubscribe(d)
            }

            override fun onNext(t: ResponseInfo<PlaceInfoBean?>) {
                // A failed response or null data leaves the stored place and callback untouched.
                if (t.isSuccessResult && t.data != null) {
                    try {
                        // The server's address is kept. The geocoded line only fills it when it is
                        // blank, and this happens before the bean is saved as JSON under "place".
                        if (t.data!!.address.isNullOrEmpty()) {
                            t.data!!.address = address
                        }
                        val str = Gson().toJson(t.data)
                        SpUtil.put("place", str)
                        // When there is no address, this response drives callback with a
                        // coordinate-less LocationResult, sourceType 0 and the server's city name
                        // or an empty string.
                        if (address.isEmpty()) {
                            callback?.let { callback ->
                                val result = LocationResult("")
                                result.sourceType = 0
                                result.cityName = if (t.data!!.city.name.isNullOrEmpty()) {
                                    ""
                                } else {
                                    t.data!!.city.name
                                }
                                callback(result)
                            }
                        }
                    } catch (ignored: Exception) {
                    }
                }
            }
        })
    }

    /**
     * The upload result is ignored; only its disposable is kept, so destroy can cancel it.
     */
    private fun reportLocation() {
        val request = ApiClient.getService().updateMerchantLocation(RequestHelper.commonParams())
        request.request(object : ApiCallback<ResponseInfo<Any>>() {
            override fun onSubscribe(d: Disposable) {
                uploadDisposable = d
                super.onSubscribe(d)
            }

            override fun onNext(t: ResponseInfo<Any>) {
                // 上报结果无需处理
            }
        })
    }

    /**
     * Extends Location so one object carries the fix plus cityName and sourceType; the copy
     * constructor keeps the fix's fields.
     */
    class LocationResult : Location {
        var cityName: String = ""
        // 来源类型：0=地址解析结果，1 或 100=未取得定位
        var sourceType: Int = 0

        constructor(provider: String) : super(provider)

        constructor(location: Location) : super(location)
    }

    /**
     * Inner, so it can call handleLocation on the owning service. Provider and status changes are
     * ignored.
     */
    inner class LocationListenerImpl : LocationListener {
        override fun onLocationChanged(location: Location) {
            handleLocation(location)
        }

        override fun onProviderDisabled(provider: String) {}

        override fun onProviderEnabled(provider: String) {}

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
    }
}
