/*
 * Invoked as a no-argument callback; it routes to /app/main through ARouter without extra
 * parameters.
 */
package com.galbevo.machine.ui

import com.alibaba.android.arouter.launcher.ARouter

object MainNavigator : () -> Unit {
    override fun invoke() {
        openMain()
    }

    // 路由跳转到 /app/main
    private fun openMain() {
        ARouter.getInstance().build("/app/main")
            .navigation()
    }
}
