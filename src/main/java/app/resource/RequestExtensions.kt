@file:JvmName("RequestExtensions")

package app.resource

import base.core.BaseActivity
import base.core.RequestBinder
import base.net.ApiCallback
import io.reactivex.Observable

/** Kotlin forms of [RequestExtensionsKt]: plain and as extensions of the request's Observable. */
fun <T> requestWithLifecycle(observable: Observable<T>, activity: BaseActivity?, observer: ApiCallback<T>) =
    RequestExtensionsKt.requestWithLifecycle(observable, activity, observer)

@JvmName("requestWithLifecycleOn")
fun <T> Observable<T>.requestWithLifecycle(activity: BaseActivity?, observer: ApiCallback<T>) =
    RequestExtensionsKt.requestWithLifecycle(this, activity, observer)

fun <T> requestWithOptionalLifecycle(observable: Observable<T>, binder: RequestBinder?, observer: ApiCallback<T>) =
    RequestExtensionsKt.requestWithOptionalLifecycle(observable, binder, observer)

@JvmName("requestOn")
fun <T> Observable<T>.request(observer: ApiCallback<T>) = RequestExtensionsKt.request(this, observer)
