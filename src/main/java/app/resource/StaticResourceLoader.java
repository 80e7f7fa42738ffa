/*
 * Delivers the shared AppStaticData to a callback, loading it when needed. A cached
 * StaticResources is tried first, then the server, and resourceMapper turns either result into the
 * populated singleton. The callback runs synchronously when resources are already present, and
 * otherwise later on the main thread.
 */
package app.resource;

import com.galbevo.commonbusiness.entity.ResponseInfo;
import com.galbevo.commonbusiness.entity.StaticResources;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import app.network.ApiClient;

import base.core.AppContext;
import base.net.ApiCallback;
import base.net.RequestHelper;

public class StaticResourceLoader {

    public interface ResourcesCallback {
        void onResourcesLoaded(AppStaticData resources);
    }

    public static void loadStaticResources(final ResourcesCallback callback) {
        // A non-null resources field means populateFrom has already run, so no I/O is needed and
        // the callback fires before this method returns.
        if (AppStaticData.holder.requireInstance().getResources() != null) {
            callback.onResourcesLoaded(AppStaticData.holder.requireInstance());
        } else {
            // concat subscribes to the server request only after the cache source completes. A
            // cache hit emits without completing, so the server is not asked; a miss or a read
            // error completes and lets the request run.
            Observable.concat(
                    loadFromCache("StaticResources"),
                    ApiClient.getService().getStaticResources(RequestHelper.buildRequestBody()))
                    .map(resourceMapper)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiCallback<AppStaticData>() {
                        @Override
                        public void onNext(AppStaticData appStaticData) {
                            // Exceptions thrown by the callback are logged here instead of
                            // reaching onError.
                            try {
                                callback.onResourcesLoaded(appStaticData);
                            }catch (Exception e){
                                com.orhanobut.logger.Logger.e("=== 静态资源异常%s",e.toString());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
        }
    }

    public static Observable<Object> loadFromCache(final String cacheKey) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                try {
                    Object cache = AppContext.getInstance().getCache().get(cacheKey);
                    if (cache != null) {
                        emitter.onNext(cache);
                    } else {
                        emitter.onComplete();
                    }
                } catch (Exception e) {
                    // 读取缓存失败时清除缓存
                    AppContext.getInstance().resetCache();
                    emitter.onComplete();
                }
            }
        });
    }

    /**
     * Accepts two shapes: a StaticResources from the cache, applied directly, or a server
     * ResponseInfo, whose data is cached and applied only when code is 0. Any other code or type
     * throws, which ends the stream in onError. Both successful paths return the singleton, so the
     * callback sees the same object whichever source supplied it.
     */
    public static Function<Object,AppStaticData> resourceMapper = new Function<Object, AppStaticData>() {
        @Override
        public AppStaticData apply(Object o) throws Exception {
            if (!(o instanceof StaticResources)) {
                if (o instanceof ResponseInfo) {
                    ResponseInfo info = (ResponseInfo) o;
                    if (info.getCode() == 0) {
                        StaticResources data = (StaticResources) info.getData();
                        AppContext.getInstance().getCache().put("StaticResources", data);
                        AppStaticData.holder.requireInstance().populateFrom(data);
                    } else {
                        throw new Exception("解析错误");
                    }
                } else {
                    throw new Exception("解析错误");
                }
            } else {
                StaticResources data = (StaticResources) o;

                AppStaticData.holder.requireInstance().populateFrom(data);
            }
            return AppStaticData.holder.requireInstance();
        }
    };
}
