/*
 * Lets the user enter or obtain a device serial number and bind it to the merchant account. The
 * posType extra decides where the number comes from: either a payment SDK device query or a camera
 * QR scan, whose result returns through onActivityResult into tvSn. Submitting first asks the
 * server which bind activities apply to that serial. If any are offered, the user picks one in a
 * popup, and bindSn then sends the bind request. After a successful bind the merchant info is
 * fetched, and its VIP flags decide which success popup and which follow-up navigator are used.
 */
package com.galbevo.machine.ui

import com.orhanobut.logger.Logger
import org.greenrobot.eventbus.EventBus
import com.tbruyelle.rxpermissions2.RxPermissions
import com.google.gson.internal.LinkedTreeMap

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import base.core.BaseActivity
import com.galbevo.commonbase.dialog.PrivacyDialog
import app.network.ApiClient
import app.machine.popup.BindSnSuccessPopup
import app.machine.popup.SelectBindActivityTypePopup
import app.merchant.info.MerchantInfoManager
import base.net.ApiCallback
import base.net.RequestHelper
import app.resource.requestWithLifecycle
import base.util.JsonUtil
import base.util.SpUtil
import app.util.holder.IntHolder
import com.dalvonor.smartpos.sdk.api.BillPayment
import com.dalvonor.smartpos.sdk.api.BillPaymentCallback
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.machine.R
import com.galbevo.machine.entity.BindActivityInfo
import com.galbevo.machine.entity.BindActivityTypeBean
import com.galbevo.machine.entity.BindSnBean
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import kotlinx.android.synthetic.main.machine_activity_bind_sn.*

/**
 * @desc  设备绑定页，搭配 machine_activity_bind_sn.xml 使用
 */
class BindSnActivity : BaseActivity() {

    // Created in initViews and used to request camera and storage permissions before the QR
    // scanner opens.
    private lateinit var mRxPermissions: RxPermissions
    // Shows the post-bind result; its button callback is one of the navigator objects in this
    // package.
    private lateinit var bindSnSuccessPopup: BindSnSuccessPopup
    // Lists the bind activities returned by queryBindActivity and hands the chosen one to bindSn.
    private lateinit var selectBindActivityTypePopup: SelectBindActivityTypePopup
    // Built anew on each scan tap while the photo privacy flag is unset, so it is initialised only
    // along that path.
    private lateinit var mPrivacyAgreementPopup: PrivacyDialog

    // A value of 0 selects the SDK device query and any other value the QR scanner; in both
    // requests it maps to zfDeviceType 100 or 200.
    private var posType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.machine_activity_bind_sn)
        initStatusBar(R.color.common_bg_white, true)
        initTitle(true, "")
        // initViews must run after setContentView because it touches the synthetic view
        // references.
        initViews()
    }

    private fun initViews() {
        mRxPermissions = RxPermissions(this)
        bindSnSuccessPopup = BindSnSuccessPopup(this)
        selectBindActivityTypePopup = SelectBindActivityTypePopup(this)

        // A missing extra defaults to 0, which selects the SDK query path.
        posType = intent.getIntExtra("posType", 0)
        if (posType == 0) {
            //设备pos，通过SDK查询获取sn
            ivScan.visibility = View.VISIBLE
            imgScan.visibility = View.GONE
        } else {
            //华为pos扫描获取二维码
            tvSn.hint = "请扫描KPOS设备SN号"
            ivScan.visibility = View.GONE
            imgScan.visibility = View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 100 carries a plain "result" string; a null result clears the field instead of
        // leaving old text.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            val result = data?.getStringExtra("result")
            tvSn.text = result ?: ""
        }
        // 101 is the request code passed to ScanUtil.startScan below; the display text of the
        // returned HmsScan becomes the serial.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            //华为扫码二维码返回
            val obj: HmsScan? = data?.getParcelableExtra("SCAN_RESULT")
            val result = obj?.showResult ?: ""
            tvSn.text = result
        }
    }

    fun onClick(v: View) {
        when (v.id) {
            // 设备pos通过SDK查询设备sn
            R.id.ivScan -> {
                // The SDK replies with a JSON string. Only a code of SDK_00 fills the serial;
                // failures and cancels are only logged.
                BillPayment.queryDeviceInfo(this, object : BillPaymentCallback {
                    override fun onSuccess(result: String) {
                        Logger.d("=== mpossdk device查询成功=${result}")
                        val info = JsonUtil.parse(result)
                        if ("SDK_00" == info["code"]) {
                            // Gson parses nested objects into LinkedTreeMap, so data is read as a
                            // map and deviceSN is turned into text with toString.
                            val data = info["data"] as LinkedTreeMap<String, Any>
                            tvSn.text = data["deviceSN"].toString()
                        }
                    }

                    override fun onFailed(result: String) {
                        Logger.d("=== mpossdk device查询失败")
                    }

                    override fun onCancel(result: String) {
                        Logger.d("=== mpossdk device查询取消")
                    }
                })
            }
            // 华为pos扫描二维码绑定sn
            R.id.imgScan -> {
                // If the photo privacy flag is already stored, the scanner opens directly;
                // otherwise the privacy dialog comes first.
                if (SpUtil.getBoolean("PRIVACY_PHOTO", false)) {
                    SpUtil.put("PRIVACY_PHOTO", true)
                    SpUtil.put("PRIVACY_PHOTO_OFF", true)
                    //扫描二维码
                    ScanUtil.startScan(this, 101, null)
                } else {
                    mPrivacyAgreementPopup = PrivacyDialog(this)
                    mPrivacyAgreementPopup.setPrivacyType(3)
                    // The callback receives whether the user confirmed; declining does nothing.
                    mPrivacyAgreementPopup.onPrivacyConfirm {
                        if (it) {
                            // PRIVACY_PHOTO_OFF defaults to true, so the permission prompt is
                            // shown until a denial stores false. After that, confirming opens this
                            // app's system settings page instead.
                            if (SpUtil.getBoolean("PRIVACY_PHOTO_OFF", true)) {
                                //动态申请相机和存储权限
                                mRxPermissions.request(
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                ).subscribe {
                                    if (it) {
                                        //用户同意调用该权限
                                        SpUtil.put("PRIVACY_PHOTO", true)
                                        //打开扫描页面
                                        ScanUtil.startScan(this, 101, null)
                                    } else {
                                        //用户拒绝调用该权限
                                        SpUtil.put("PRIVACY_PHOTO_OFF", false)
                                    }

                                }
                            } else {
                                //打开自己的应用设置页
                                val intent = Intent().apply {
                                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                    data = Uri.parse("package:${packageName}")
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                }
                                startActivity(intent)
                            }
                        }
                    }
                }
            }
            // Submitting goes through queryBindActivity, which decides whether bindSn receives an
            // activity choice.
            R.id.tvSumbit -> {
                //查询设备绑定的活动
                queryBindActivity()
            }
        }
    }

    /**
     * 调接口绑定
     */
    fun bindSn(bean: BindActivityTypeBean? = null) {
        // Called with no bean when the serial has no activities, or with the popup's choice. The
        // serial is re-read and trimmed from tvSn at call time.
        val sn = tvSn.text.toString().trim()
        if (sn.isEmpty()) {
            showMsg("请填写sn号")
            return
        }
        val map: HashMap<String, Any?> = HashMap()
        map["sn"] = sn
        // Example: posType 1 sends zfDeviceType 200, and posType 0 sends 100.
        map["zfDeviceType"] =
            if (posType == 0) 100 else 200
        // planId and type are added only when an activity was chosen, so a plain bind sends just
        // sn and zfDeviceType.
        if (bean != null) {
            map["planId"] = bean.planId
            map["type"] = bean.type
        }
        showLoading()
        val observable =
            ApiClient.getMachineApi()
                .bindSn(RequestHelper.mapToRawBody(map))
        // requestWithLifecycle ties the call to this activity. onNext acts only on a success
        // result; other responses do nothing here.
        observable.requestWithLifecycle(
            this, object : ApiCallback<ResponseInfo<BindSnBean>>(this) {

                override fun onNext(t: ResponseInfo<BindSnBean>) {
                    if (t.isSuccessResult) {
                        // Notifies EventBus subscribers with an IntHolder holding 0 before the
                        // merchant info is refreshed.
                        EventBus.getDefault().post(IntHolder(0))
                        //查询商户信息期间显示全屏加载视图
                        showLoading()
                        //查询商户信息
                        MerchantInfoManager.Companion.getLazyInstance().fetchMerchantInfo(false) { it ->
                            hideLoading()
                            // If it.value is null, no popup is shown and the page stays open.
                            it.value?.apply {
                                // Both flags are nullable Booleans, so only an explicit true
                                // counts. Mandatory with SVIP shows the tips and routes via
                                // MainNavigator. Mandatory without SVIP shows the purchase prompt
                                // and routes via MainTabNavigator.
                                if (this.isMandatoryOpenVip == true) {
                                    //需要强制开通超级vip
                                    if (this.isSuperVip == true)
                                        bindSnSuccessPopup.showSuccess(
                                            t.data.tips ?: "", businessCallBack = MainNavigator
                                        )
                                    else
                                        bindSnSuccessPopup.showWithButton("尊敬的用户，您当前绑定的设备需要开通SVIP才可体验收款服务","立即购买SVIP", businessCallBack = MainTabNavigator)
                                } else {
                                    // Without the mandatory-VIP requirement, the popup shows the
                                    // server tips and uses DefaultMainNavigator.
                                    bindSnSuccessPopup.showSuccess(
                                        t.data.tips ?: "",
                                        businessCallBack = DefaultMainNavigator
                                    )
                                }
                            }
                        }
                    }
                }
            })
    }

    /**
     * 查询设备是否有活动和有哪些活动
     */
    private fun queryBindActivity() {
        // Uses the same trimmed-serial check and device-type mapping as bindSn, so both requests
        // describe the same device.
        val sn = tvSn.text.toString().trim()
        if (sn.isEmpty()) {
            showMsg("请填写sn号")
            return
        }
        val map: HashMap<String, Any?> = HashMap()
        map["sn"] = sn
        map["zfDeviceType"] =
            if (posType == 0) 100 else 200
        showLoading()
        val observable =
            ApiClient.getMachineApi()
                .queryBindActivity(RequestHelper.mapToRawBody(map))
        observable.requestWithLifecycle(
            this,
            object : ApiCallback<ResponseInfo<BindActivityInfo>>(this) {
                override fun onNext(t: ResponseInfo<BindActivityInfo>) {
                    // configFreeMarket picks the path. True shows the activity picker and binds
                    // with the chosen item; false binds at once without planId or type.
                    if (t.isSuccessResult) {
                        //是否有活动
                        if (t.data.configFreeMarket) {
                            selectBindActivityTypePopup.showActivityTypes(t.data) {
                                bindSn(it)
                            }
                        } else {
                            bindSn()
                        }
                    }
                }
            }
        )
    }
}
