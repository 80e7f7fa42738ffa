package com.galbevo.commonbase.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * Explains why a permission is asked for before the system asks (type 1 location, 3 camera and
 * storage). Setting the answer callback shows it; agreeing answers true, refusing false.
 */
class PrivacyDialog(private val context: Context) {

    private var type = 0

    fun setPrivacyType(type: Int) {
        this.type = type
    }

    fun setType(type: Int) = setPrivacyType(type)

    fun onPrivacyConfirm(callback: (Boolean) -> Unit) = show(callback)

    fun setPermissionCallback(callback: (Boolean) -> Unit) = show(callback)

    fun setOnConfirmListener(listener: (Any) -> Unit) = show { listener(it) }

    private fun show(callback: (Boolean) -> Unit) {
        val message = when (type) {
            1 -> "为了向您提供所在地区的收款服务，我们需要获取您的位置信息。"
            3 -> "为了扫描设备SN码，我们需要使用您的相机和存储权限。"
            else -> "为了功能正常使用，我们需要获取相应权限。"
        }
        AlertDialog.Builder(context)
            .setTitle("权限申请说明")
            .setMessage(message)
            .setCancelable(false)
            .setNegativeButton("不同意") { _, _ -> callback(false) }
            .setPositiveButton("同意") { _, _ -> callback(true) }
            .show()
    }
}
