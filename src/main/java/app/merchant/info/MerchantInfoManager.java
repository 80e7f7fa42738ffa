/*
 * Keeps one shared copy of the merchant details in a LiveData holder and fetches it from the API
 * when asked. The single instance is built lazily through InstanceFactory and reached through the
 * Companion getters. getMerchantInfo, and fetchMerchantInfo in its cached mode, send a request
 * only when nothing is stored and the loading flag is clear. A forced fetch and
 * requestMerchantInfo send one every time. A successful reply updates the holder and copies the
 * status id, code and py code into SpUtil, and saveProductType may store the brand type. The
 * loading flag is cleared on every reply or error.
 */
package app.merchant.info;

import com.galbevo.commonbusiness.entity.MerchantInfo;
import com.galbevo.commonbusiness.entity.ResponseInfo;

import androidx.lifecycle.MutableLiveData;

import base.net.ApiCallback;
import base.net.RequestHelper;
import base.util.SpUtil;

import app.network.ApiClient;
import app.resource.RequestExtensionsKt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MerchantInfoManager {

    public static final Companion Companion = new Companion(null);
    /**
     * Kotlin's lazy with a single initializer is synchronized, so InstanceFactory runs once and
     * every getter returns the same manager.
     */
    public static final Lazy<MerchantInfoManager> lazyInstance = LazyKt.lazy(InstanceFactory.instance);

    /**
     * Callers receive this same object from getMerchantInfo and from successful fetches, so their
     * observers see later updates and clears.
     */
    public MutableLiveData<MerchantInfo> merchantData = new MutableLiveData<>();
    /**
     * True from sending a request until its onNext or onError runs; it keeps getMerchantInfo and
     * cached fetches from sending a second request.
     */
    public boolean loading;

    public MerchantInfoManager() {
    }

    /**
     * After this, the next getMerchantInfo or cached fetch requests again; LiveData's setValue
     * must run on the main thread.
     */
    public final void clearMerchantInfo() {
        merchantData.setValue(null);
    }

    /**
     * Returns at once, and the value arrives later through observers. Example: with an empty
     * cache, the first call sends a request and returns a holder whose value is still null. A
     * second call before the reply sees loading true and sends nothing. A failed request leaves
     * null, so a later call tries again.
     */
    public final MutableLiveData<MerchantInfo> getMerchantInfo() {
        if (merchantData.getValue() == null && !loading) {
            requestMerchantInfo();
        }
        return merchantData;
    }

    /**
     * With useCached false, a request is always sent, even when data is cached. With true, one
     * is sent only if nothing is cached and none is running; otherwise the callback runs at once.
     * After a request, the callback gets the holder on a successful result, and an empty one when
     * the request fails, so that its caller can end what it waits with.
     */
    public final void fetchMerchantInfo(boolean useCached, Function1<? super MutableLiveData<MerchantInfo>, Unit> callback) {
        // Forced path: sends a request without checking the cache or the loading flag.
        if (!useCached) {
            loading = true;
            RequestExtensionsKt.request(ApiClient.getService().getMerchantDetail(RequestHelper.commonParams()), new ApiCallback<ResponseInfo<MerchantInfo>>() {
                @Override
                public void onNext(ResponseInfo<MerchantInfo> t) {
                    loading = false;
                    if (t.isSuccessResult()) {
                        merchantData.setValue(t.getData());
                        // getData() and getStatus() are used without null checks, so a success
                        // result must carry both.
                        SpUtil.putInt("MERCHANT_STATUS", t.getData().getStatus().getId());
                        SpUtil.putString("MERCHANT_CODE", t.getData().getCode());
                        SpUtil.putString("PY_CODE", t.getData().getPyCode());
                        saveProductType(t.getData());
                        callback.invoke(merchantData);
                    } else {
                        // The callback gets a fresh holder whose value is null, not linked to the
                        // manager, so nothing stored is changed.
                        callback.invoke(new MutableLiveData<MerchantInfo>());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    loading = false;
                    super.onError(e);
                    callback.invoke(new MutableLiveData<MerchantInfo>());
                }
            });
        } else if (merchantData.getValue() == null && !loading) {
            loading = true;
            RequestExtensionsKt.request(ApiClient.getService().getMerchantDetail(RequestHelper.commonParams()), new ApiCallback<ResponseInfo<MerchantInfo>>() {
                @Override
                public void onNext(ResponseInfo<MerchantInfo> t) {
                    loading = false;
                    if (t.isSuccessResult()) {
                        merchantData.setValue(t.getData());
                        SpUtil.putInt("MERCHANT_STATUS", t.getData().getStatus().getId());
                        SpUtil.putString("MERCHANT_CODE", t.getData().getCode());
                        SpUtil.putString("PY_CODE", t.getData().getPyCode());
                        saveProductType(t.getData());
                        callback.invoke(merchantData);
                    } else {
                        callback.invoke(new MutableLiveData<MerchantInfo>());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    loading = false;
                    super.onError(e);
                    callback.invoke(new MutableLiveData<MerchantInfo>());
                }
            });
        } else {
            // Also reached while a request is in flight, so the callback may get the holder with a
            // null value that the running request fills later.
            callback.invoke(merchantData);
        }
    }

    /**
     * Sends a request every time and updates only the shared state, with no callback; a failure
     * leaves the stored value as it was.
     */
    public final void requestMerchantInfo() {
        loading = true;
        RequestExtensionsKt.request(ApiClient.getService().getMerchantDetail(RequestHelper.commonParams()), new ApiCallback<ResponseInfo<MerchantInfo>>() {
            @Override
            public void onNext(ResponseInfo<MerchantInfo> t) {
                loading = false;
                if (t.isSuccessResult()) {
                    merchantData.setValue(t.getData());
                    SpUtil.putInt("MERCHANT_STATUS", t.getData().getStatus().getId());
                    SpUtil.putString("PY_CODE", t.getData().getPyCode());
                    SpUtil.putString("MERCHANT_CODE", t.getData().getCode());
                    saveProductType(t.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                loading = false;
                super.onError(e);
            }
        });
    }

    /**
     * Writes brandType only while USER_PRODUCT_TYPE reads 0. Example: stored 0 and brandType 2
     * stores 2; a later reply with brandType 3 leaves 2; brandType 0 writes 0, so the key can
     * still be set later.
     */
    public final void saveProductType(MerchantInfo info) {
        if (SpUtil.getInt("USER_PRODUCT_TYPE", 0) == 0) {
            if (info.getBrandType() == 0) {
                SpUtil.putInt("USER_PRODUCT_TYPE", info.getBrandType());
            } else {
                SpUtil.putInt("USER_PRODUCT_TYPE", info.getBrandType());
            }
        }
    }

    /**
     * Used by InstanceFactory; the marker argument is ignored.
     */
    public MerchantInfoManager(DefaultConstructorMarker marker) {
        this();
    }

    /**
     * Returns the same lazily created manager as Companion.getInstance.
     */
    public static MerchantInfoManager getLazyInstance() {
        return lazyInstance.getValue();
    }

    /**
     * Its getters are static: Kotlin's MerchantInfoManager.Companion.getInstance() names this class,
     * Java's names the Companion field.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public static MerchantInfoManager getInstance() {
            return lazyInstance.getValue();
        }

        public static MerchantInfoManager getLazyInstance() {
            return getInstance();
        }
    }
}
