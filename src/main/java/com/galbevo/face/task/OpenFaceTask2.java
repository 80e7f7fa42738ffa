/*
 * Runs three steps in order, each started only from the previous step's success: a request opens a
 * check and returns a certifyId, the face camera captures a face, and a second request sends the
 * id with the Base64 face. Every failure reaches the callback's onError with true, a cancelled
 * capture reaches onCancel, and only a passed match reaches onSuccess.
 */
package com.galbevo.face.task;

import android.app.Activity;
import android.util.Base64;

import com.app.base.ui.face.FaceTaskCallback;
import com.galbevo.commonbusiness.entity.ResponseInfo;
import com.galbevo.face.entity.FaceInfoResult;
import com.galbevo.face.entity.FinalFaceResult;

import app.resource.RequestExtensionsKt;
import base.core.BaseActivity;
import base.core.RequestBinder;
import base.net.ApiCallback;
import base.net.RequestHelper;
import net.evvemex.client.FaceServiceHolder;
import standin.face.FaceCamera;

import java.util.HashMap;

/**
 * The face check that unfreezes the account: the backend opens a check (freeze/commonFace), the
 * face camera captures the merchant's face, and the backend compares it (merchant/faceResult).
 */
public final class OpenFaceTask2 {

    private final Activity activity;
    private final FaceTaskCallback callback;
    private final RequestBinder binder;

    public OpenFaceTask2(Activity activity, FaceTaskCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // binder is null when the activity is not a RequestBinder, and it is passed on as such to
        // both requests and both callbacks.
        this.binder = activity instanceof RequestBinder ? (RequestBinder) activity : null;
    }

    public void start() {
        // The loading indicator is shown only for a BaseActivity; other activities run the check
        // with none.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoading();
        }
        RequestExtensionsKt.requestWithOptionalLifecycle(FaceServiceHolder.getService().uploadCommonFace(RequestHelper.commonParams()), binder,
                new ApiCallback<ResponseInfo<FaceInfoResult>>(binder) {
                    @Override
                    public void onNext(ResponseInfo<FaceInfoResult> t) {
                        // A success code with no data counts as a failure and reports the
                        // envelope's msg.
                        if (t.isSuccessResult() && t.getData() != null) {
                            capture(t.getData().getCertifyId());
                        } else {
                            callback.onError(true, new Exception(t.getMsg()));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Transport errors are wrapped in a fixed network message, with the
                        // original cause kept.
                        callback.onError(true, new Exception("网络异常，请稍后重试", e));
                    }
                });
    }

    /**
     * certifyId is carried into the capture callback so the comparison request names the same
     * check.
     */
    private void capture(String certifyId) {
        FaceCamera.capture(activity, new FaceCamera.Callback() {
            @Override
            public void onCaptured(byte[] face) {
                checkFace(certifyId, face);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    private void checkFace(String certifyId, byte[] face) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("certifyId", certifyId);
        // NO_WRAP keeps the encoded image on a single line with no breaks.
        params.put("faceImg", Base64.encodeToString(face, Base64.NO_WRAP));
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoading("认证中");
        }
        RequestExtensionsKt.requestWithOptionalLifecycle(FaceServiceHolder.getService().uploadFaceResult(RequestHelper.mapToRawBody(params)), binder,
                new ApiCallback<ResponseInfo<FinalFaceResult>>(binder) {
                    @Override
                    public void onNext(ResponseInfo<FinalFaceResult> t) {
                        // Only passed == true from a successful envelope counts; a failed match
                        // reports the result's own msg in preference to the envelope's.
                        if (t.isSuccessResult() && t.getData() != null && t.getData().getPassed()) {
                            callback.onSuccess();
                        } else {
                            callback.onError(true, new Exception(t.getData() != null ? t.getData().getMsg() : t.getMsg()));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        callback.onError(true, new Exception("网络异常，请稍后重试", e));
                    }
                });
    }
}
