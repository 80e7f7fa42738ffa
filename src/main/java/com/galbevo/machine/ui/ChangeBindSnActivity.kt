/*
 * Lets a merchant replace the serial number (SN) bound to a POS device and submit the change.
 * onCreate inflates the layout, creates the permission helper and calls bindPosInfo. bindPosInfo
 * reads the PosInfo extra, fills the merchant and old-device labels, and uses the device type id
 * to choose how the new SN is captured: type 100 shows tvChange, and types 200 and 300 show
 * ivChange. Tapping llScan then fills tvSn, either from BillPayment.queryDeviceInfo or from a
 * camera scan that returns through onActivityResult under request code 100. The submit button
 * sends the old and new SN to the machine API, and on success it refreshes merchant info, posts an
 * event and closes the screen.
 */
package com.galbevo.machine.ui

import com.orhanobut.logger.Logger

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import base.net.ApiCallback
import base.net.RequestHelper
import base.util.JsonUtil
import base.util.SpUtil
import com.galbevo.commonbase.dialog.PrivacyDialog
import app.merchant.info.MerchantInfoManager
import app.util.holder.IntHolder
import app.resource.requestWithLifecycle
import app.ui.injection.InjectActivity
import app.machine.ui.ChangeBindSnComponent
import app.network.ApiClient
import com.dalvonor.smartpos.sdk.api.BillPayment
import com.dalvonor.smartpos.sdk.api.BillPaymentCallback
import com.google.gson.internal.LinkedTreeMap
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.machine.R
import com.galbevo.machine.entity.PosInfo
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.machine_activity_change_bind_sn.*
import org.greenrobot.eventbus.EventBus

/**
 * desc   : 更换绑定sn
 */
class ChangeBindSnActivity : InjectActivity() {

    override fun injectMembers(component: Any) {
        (component as ChangeBindSnComponent).injectChangeBindSnMembers(this)
    }

    /**
     * Set by bindPosInfo from the intent extra and stays null if the extra is missing;
     * submitChange reads its sn as the old SN.
     */
    var posInfo: PosInfo? = null
    private lateinit var rxPermissions: RxPermissions
    private lateinit var privacyAgreementPopup: PrivacyDialog
    /**
     * lateinit, so it must be assigned before bindPosInfo calls getMerchantInfo, otherwise Kotlin
     * throws UninitializedPropertyAccessException.
     */
    lateinit var appCache: MerchantInfoManager

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 100 is the request code passed to ScanUtil.startScan in onClick, so only results from
        // this screen's scans are handled here.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            val hmsScan =
                data?.getParcelableExtra("SCAN_RESULT") as HmsScan?
            //展示解码result
            val scanResult = hmsScan?.showResult ?: ""
            tvSn.text = scanResult
        }
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.llScan -> {
                // tvChange is visible only when bindPosInfo saw device type id 100, so its
                // visibility chooses SDK lookup over camera scanning.
                if (tvChange.isVisible) {
                    BillPayment.queryDeviceInfo(this, object : BillPaymentCallback {
                        override fun onCancel(message: String?) {
                            Logger.d("=== mpossdk device查询取消")
                        }

                        override fun onFailed(message: String?) {
                            Logger.d("=== mpossdk device查询失败")
                        }

                        override fun onSuccess(result: String?) {
                            Logger.d("=== mpossdk device查询成功=$result")
                            val posResult = JsonUtil.parseMap(result)
                            // tvSn is updated only when the SDK reply code is "SDK_00"; any other
                            // code, cancel or failure is only logged and leaves tvSn unchanged.
                            if ("SDK_00" == posResult["code"]) {
                                tvSn.text = (posResult["data"] as LinkedTreeMap<String, Any>)["deviceSN"].toString()
                            }
                        }

                    })
                } else {
                    // PRIVACY_PHOTO is true once camera permission has been granted, so later taps
                    // start the scan directly and skip the privacy dialog.
                    if (SpUtil.getBoolean("PRIVACY_PHOTO", false)) {
                        SpUtil.putBoolean("PRIVACY_PHOTO", true)
                        SpUtil.putBoolean("PRIVACY_PHOTO_OFF", true)
                        ScanUtil.startScan(this, 100, null)
                    } else {
                        privacyAgreementPopup = PrivacyDialog(context)
                        privacyAgreementPopup.setType(3)
                        privacyAgreementPopup.setPermissionCallback { isAgree ->
                            if (isAgree) {
                                // PRIVACY_PHOTO_OFF defaults to true and is set to false after a
                                // denied permission request, so the next agreement opens the
                                // system settings page instead of asking again.
                                if (SpUtil.getBoolean("PRIVACY_PHOTO_OFF", true)) {
                                    rxPermissions
                                        .request(
                                            Manifest.permission.CAMERA,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        )
                                        .subscribe { granted ->
                                            if (granted) {
                                                // 用户已经同意该权限
                                                SpUtil.putBoolean("PRIVACY_PHOTO", true)
                                                // Saving PRIVACY_PHOTO here lets later taps go
                                                // straight to the scan branch above.
                                                ScanUtil.startScan(this@ChangeBindSnActivity, 100, null)
                                            } else {
                                                SpUtil.putBoolean("PRIVACY_PHOTO_OFF", false)
                                            }
                                        }
                                } else {
                                    // Opens this app's system details page, where the user can
                                    // grant the camera permission by hand.
                                    val intent = Intent()
                                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                    intent.data = Uri.parse("package:" + packageName)
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    startActivity(intent)
                                }
                            }
                        }
                    }
                }
            }
            R.id.tvSubmit -> {
                submitChange()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.machine_activity_change_bind_sn)
        setStatusBarColor(R.color.common_bg_white, true)
        initTitleBar(true, "")
        rxPermissions = RxPermissions(this)
        bindPosInfo()
    }


    fun bindPosInfo() {
        // If the extra is absent, posInfo is null, no case below matches, and the views keep their
        // layout defaults.
        posInfo = intent.getSerializableExtra("posInfo") as PosInfo?
        when (posInfo?.deviceType?.id) {
            100 -> {
                tvChange.visibility = View.VISIBLE
                ivChange.visibility = View.GONE
            }
            200 -> {
                tvSn.hint = "请扫描KPOS设备SN号"
                tvChange.visibility = View.GONE
                ivChange.visibility = View.VISIBLE
            }
            // Type 300 is set up exactly like 200: both use a camera scan with the same hint.
            300 -> {
                tvSn.hint = "请扫描KPOS设备SN号"
                tvChange.visibility = View.GONE
                ivChange.visibility = View.VISIBLE
            }
        }
        // The observer is bound to this activity's lifecycle, so the merchant labels update
        // whenever the merchant info changes while the screen is active.
        appCache.getMerchantInfo().observe(this, Observer {
            tvMerchantName.text = it?.merchantName
            tvRealName.text = it?.realName
        })
        posInfo?.let {
            tvPosType.text = it.deviceType.name
            tvOldSn.text = it.sn
        }
    }

    fun submitChange() {
        // The text may come from the SDK lookup, a scan result, or whatever the view already
        // holds.
        val sn = tvSn.text.toString()
        if (sn.isEmpty()) {
            showTip("未填写换绑SN")
            return
        }

        val map = HashMap<String, Any>()
        // A null posInfo or SN is sent as an empty oldSn rather than stopping the request.
        map["oldSn"] = posInfo?.sn ?: ""
        map["newSn"] = sn

        showLoading()
        val observable = ApiClient.getMachineApi().sdkMposChangeBindSn(RequestHelper.mapToRawBody(map))

        requestWithLifecycle(observable, this, object : ApiCallback<ResponseInfo<*>>(this) {
            override fun onNext(t: ResponseInfo<*>) {
                // A response that is not successful gets no handling here, so the screen stays
                // open with its input intact.
                if (t.isSuccessResult) {
                    showSuccessTip("换绑成功")
                    showToast("换绑成功")
                    MerchantInfoManager.getLazyInstance().requestMerchantInfo()
                    // Subscribers registered elsewhere on the default EventBus receive
                    // IntHolder(0) and can refresh after the rebind.
                    EventBus.getDefault().post(IntHolder(0))
                    finish()
                }
            }
        })
    }
}
