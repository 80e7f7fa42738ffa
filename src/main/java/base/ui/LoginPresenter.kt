package base.ui

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/**
 * Dialogs of the login screens: a message with a confirm button that runs the action.
 */
class LoginPresenter(private val activity: Activity) {

    fun showTipDialog(msg: String?, action: () -> Unit) {
        AlertDialog.Builder(activity)
            .setMessage(msg)
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { _, _ -> action() }
            .show()
    }

    fun showMessage(msg: String?, action: () -> Unit) = showTipDialog(msg, action)
}
