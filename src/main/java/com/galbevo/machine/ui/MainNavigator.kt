package com.galbevo.machine.ui

/**
 * Bind-success callback used when SVIP is mandatory and already held.
 */
object MainNavigator : () -> Unit {
    override fun invoke() {
        openMain()
    }

    // 路由跳转到 /app/main
    private fun openMain() {
        i.b.a.a.e.a.c().a("/app/main")
            .A()
    }
}
