/*
 * Wraps an RxJava interval so callers get a rising tick count delivered on the main thread. The
 * ticks never stop on their own, so the caller must keep the Disposable passed to onSubscribe and
 * dispose it. Errors and completion are ignored.
 */
package base.util;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Ticks 1, 2, 3, ... every period on the main thread until the caller disposes it.
 */
public final class CountdownHelper {

    public interface Callback {
        void onSubscribe(Disposable d);

        void onTick(long tick);
    }

    private CountdownHelper() {
    }

    public static void start(long periodMs, final Callback callback) {
        // interval emits 0, 1, 2, ... starting one period after subscription; the map shifts these
        // by one. For example, with 1000 ms the callback first gets 1 after one second, then 2
        // after two seconds.
        Observable.interval(periodMs, TimeUnit.MILLISECONDS)
                .map(i -> i + 1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        callback.onSubscribe(d);
                    }

                    @Override
                    public void onNext(Long tick) {
                        callback.onTick(tick);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public static void interval(long periodMs, Callback callback) {
        start(periodMs, callback);
    }
}
