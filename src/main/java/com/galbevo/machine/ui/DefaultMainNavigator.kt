package com.galbevo.machine.ui

/**
 * Bind-success callback used when SVIP is not mandatory; same route as MainNavigator.
 */
object DefaultMainNavigator : () -> Unit {
    override fun invoke() {
        openMain()
    }

    // 路由跳转到 /app/main
    private fun openMain() {
        i.b.a.a.e.a.c().a("/app/main")
            .A()
    }
}
