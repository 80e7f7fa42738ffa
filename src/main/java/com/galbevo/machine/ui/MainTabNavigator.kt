/*
 * No-argument callback for the SVIP purchase prompt that routes to /app/main through ARouter with
 * the integer extra toPage set to 1.
 */
package com.galbevo.machine.ui

import com.alibaba.android.arouter.launcher.ARouter

object MainTabNavigator : () -> Unit {
    override fun invoke() {
        openMainTab()
    }

    // 路由跳转到 /app/main，并带上 toPage=1
    private fun openMainTab() {
        val postcard = ARouter.getInstance().build("/app/main")
        postcard.withInt("toPage", 1)
        postcard.navigation()
    }
}
