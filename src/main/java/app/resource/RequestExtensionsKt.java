/*
 * Subscribes a request Observable with the app's standard chain: the work runs on the IO
 * scheduler, results arrive on the main thread, each item passes through ResponseErrorMapper, and
 * the result goes to the ApiCallback. The three methods differ only in whether a lifecycle
 * transformer from a BaseActivity or a RequestBinder is composed into the chain.
 */
package app.resource;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import app.network.ResponseErrorMapper;

import base.core.BaseActivity;
import base.core.RequestBinder;
import base.net.ApiCallback;

import kotlin.jvm.internal.Intrinsics;

public final class RequestExtensionsKt {


    public static  final  <T> void  requestWithLifecycle(final Observable<T> observable,
                                                         BaseActivity activity,
                                                         final ApiCallback<T> observer) {
        // The parameter name in the message follows Kotlin's receiver naming; a null observable or
        // observer throws before anything subscribes.
        Intrinsics.checkNotNullParameter(observable, "$this$request");
        Intrinsics.checkNotNullParameter(observer, "observer");
        // A null activity is allowed; it only skips the transformer, so the request is not tied to
        // any lifecycle.
        if(activity!=null){
            // The transformer is applied after observeOn and before the error mapping, so it acts
            // on main-thread emissions that have not yet been checked.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(activity.getTransformer())
                    .map(new ResponseErrorMapper<>())
                    .subscribe(observer);
        }else{
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new ResponseErrorMapper<>())
                    .subscribe(observer);
        }

    }

    public static  final  <T> void  requestWithOptionalLifecycle(final Observable<T> observable,
                                                         RequestBinder binder,
                                                         final ApiCallback<T> observer) {
        Intrinsics.checkNotNullParameter(observable, "$this$request");
        Intrinsics.checkNotNullParameter(observer, "observer");
        if(binder!=null){
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(binder.getTransformer())
                    .map(new ResponseErrorMapper<>())
                    .subscribe(observer);
        }else{
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new ResponseErrorMapper<>())
                    .subscribe(observer);
        }
    }


    /**
     * Has no lifecycle transformer, like the null branches above.
     */
    public static  final  <T> void  request(Observable<T> observable,
                                            ApiCallback<T> observer) {
        Intrinsics.checkNotNullParameter(observable, "$this$request");
        Intrinsics.checkNotNullParameter(observer, "observer");
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new ResponseErrorMapper<>())
                .subscribe(observer);
    }

}
