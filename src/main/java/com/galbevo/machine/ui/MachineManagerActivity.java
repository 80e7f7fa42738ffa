/*
 * Device management screen that shows the first bound device, or an empty state, and offers
 * binding or rebinding. onCreate registers on EventBus, and updateBindOptions then loads the
 * device list and shows the bind buttons allowed by the stored product type. An IntHolder event
 * with value 0 reloads the list. onDestroy unregisters from EventBus.
 */
package com.galbevo.machine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import base.AppConfig;
import base.net.ApiCallback;
import base.net.RequestHelper;
import base.core.BaseActivity;
import base.util.SpUtil;
import app.util.holder.IntHolder;
import app.resource.RequestExtensionsKt;
import app.network.ApiClient;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.galbevo.commonbusiness.entity.ResponseInfo;
import com.galbevo.machine.R;
import com.galbevo.machine.entity.PosInfo;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class MachineManagerActivity extends BaseActivity {
    /**
     * Holds the device last shown by showPosInfo; it stays null until a non-empty list arrives.
     */
    public PosInfo posInfo;
    public HashMap viewCache;

    public final void onClick(View view) {
        int id = view.getId();
        // Both bind buttons open the same route and differ only in posType, 0 for tvBindMPOS and 1
        // for tvBindKPOS.
        if (id == R.id.tvBindMPOS) {
            Postcard postcard = ARouter.getInstance().build("/machine/bindSn");
            postcard.withInt("posType", 0);
            postcard.navigation();
        } else if (id == R.id.tvBindKPOS) {
            Postcard postcard = ARouter.getInstance().build("/machine/bindSn");
            postcard.withInt("posType", 1);
            postcard.navigation();
        } else if (id == R.id.tvChangeBind) {
            Intent intent = new Intent(this, ChangeBindSnActivity.class);
            // Passed as is, so it is null if the change screen is opened before any device has
            // loaded.
            intent.putExtra("posInfo", this.posInfo);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the first load so a reload event posted meanwhile is not missed; every
        // registration is undone in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.machine_activity_machine_manager);
        setStatusBarColor(R.color.common_bg_white, true);
        initTitle(true, "设备管理");
        updateBindOptions();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onMessageEvent(IntHolder event) {
        // Only value 0 triggers a reload; any other value is ignored.
        if (event.getValue() == 0) {
            loadPosInfo();
        }
    }

    public final void updateBindOptions() {
        loadPosInfo();
        // A stored type of 0, which is also the default when nothing is stored, shows both bind
        // buttons; any type other than 0 and the two AppConfig types leaves both buttons as laid
        // out.
        int productType = SpUtil.getInt("USER_PRODUCT_TYPE", 0);
        if (productType == 0) {
            getCachedView(R.id.tvBindKPOS).setVisibility(View.VISIBLE);
            getCachedView(R.id.tvBindMPOS).setVisibility(View.VISIBLE);
        } else if (productType == AppConfig.PRODUCT_TYPE_KPOS) {
            getCachedView(R.id.tvBindKPOS).setVisibility(View.VISIBLE);
            getCachedView(R.id.tvBindMPOS).setVisibility(View.GONE);
        } else if (productType == AppConfig.PRODUCT_TYPE_MPOS) {
            getCachedView(R.id.tvBindMPOS).setVisibility(View.VISIBLE);
            getCachedView(R.id.tvBindKPOS).setVisibility(View.GONE);
        }
    }

    public final void loadPosInfo() {
        showLoading();
        Observable observable = ApiClient.getMachineApi().getPosList(RequestHelper.commonParams());
        RequestExtensionsKt.requestWithLifecycle(observable, this, new ApiCallback<ResponseInfo<List<PosInfo>>>(this) {
            @Override
            public void onNext(ResponseInfo<List<PosInfo>> t) {
                if (t.isSuccessResult()) {
                    // An empty list switches to the no-machine view but leaves posInfo as it was.
                    if (t.getData().size() == 0) {
                        MachineManagerActivity.this.getCachedView(R.id.llNoMachine).setVisibility(View.VISIBLE);
                        MachineManagerActivity.this.getCachedView(R.id.rlHasMachine).setVisibility(View.GONE);
                    } else {
                        // Only the first device in the list is shown.
                        MachineManagerActivity.this.showPosInfo(t.getData().get(0));
                    }
                }
            }
        });
    }

    public final void showPosInfo(PosInfo posInfo) {
        // Stored so that tvChangeBind can hand this device on to ChangeBindSnActivity.
        this.posInfo = posInfo;
        getCachedView(R.id.llNoMachine).setVisibility(View.GONE);
        getCachedView(R.id.rlHasMachine).setVisibility(View.VISIBLE);
        ((TextView) getCachedView(R.id.tvPosName)).setText(posInfo.getDeviceType().getName());
        ((TextView) getCachedView(R.id.tvSn)).setText("SN号:" + posInfo.getSn());
    }

    /**
     * Same lazy id-to-view cache as the other screens; null results are looked up again.
     */
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so no event reaches this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
