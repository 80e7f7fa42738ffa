package base.ui

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import base.AppConfig
import base.core.AppContext
import base.util.AppInfoUtil
import com.galbevo.kuaiqianbiz.R

/**
 * Test builds only: shows the build and the backend the app talks to.
 */
class DebugPanel(private val activity: Activity) {

    fun showPopupWindow() {
        val backend = System.getProperty("backend.url") ?: AppContext.getInstance().getString(R.string.base_url)
        AlertDialog.Builder(activity)
            .setTitle(AppInfoUtil.getBuildInfo())
            .setMessage("${AppConfig.environment}\n$backend")
            .setPositiveButton("确定", null)
            .show()
    }
}
