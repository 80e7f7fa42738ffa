package com.galbevo.machine.ui

/**
 * Bind-success callback for users who must buy SVIP; adds toPage=1.
 */
object MainTabNavigator : () -> Unit {
    override fun invoke() {
        openMainTab()
    }

    // 路由跳转到 /app/main，并带上 toPage=1
    private fun openMainTab() {
        val postcard = i.b.a.a.e.a.c().a("/app/main")
        postcard.M("toPage", 1)
        postcard.A()
    }
}
