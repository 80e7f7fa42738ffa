/*
 * Lists device reward activities fetched from the server in a RecyclerView. onCreate sets up the
 * list, which creates the adapter, attaches a click listener and only then starts the request. A
 * successful response replaces the adapter's data, and tapping an achieved entry opens
 * MachineActDetailActivity with that entry's posId.
 */
package com.galbevo.machine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.net.ApiCallback;
import base.net.RequestHelper;
import base.core.BaseActivity;
import app.resource.RequestExtensionsKt;
import app.module.machine.adapter.MachineActAdapter;
import app.network.ApiClient;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.galbevo.commonbusiness.entity.ResponseInfo;
import com.galbevo.machine.R;
import com.galbevo.machine.entity.RewardPosInfo;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;

public final class MachineActActivity extends BaseActivity {
    /**
     * Assigned in initRecyclerView before any request starts, so the callbacks that use it find it
     * set.
     */
    public MachineActAdapter adapter;
    public HashMap viewCache;

    /**
     * Static accessor that the anonymous listener and callback use to reach the adapter.
     */
    public static final MachineActAdapter getAdapter(MachineActActivity machineActActivity) {
        return machineActActivity.adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.machine_activity_machine_act);
        setStatusBarColor(R.color.white, true);
        initTitle(true, "机具活动");
        initRecyclerView();
    }

    public final void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) getCachedView(R.id.rvList);
        getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The same adapter instance backs the click listener and the response callback, so it must
        // not be replaced after this point.
        this.adapter = new MachineActAdapter();
        ((RecyclerView) getCachedView(R.id.rvList)).setAdapter(this.adapter);
        this.adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> quickAdapter, View view, int position) {
                RewardPosInfo info = (RewardPosInfo) getAdapter(MachineActActivity.this).getData().get(position);
                // Entries that are not achieved ignore taps.
                if (info.isAchieve()) {
                    Intent intent = new Intent(MachineActActivity.this, MachineActDetailActivity.class);
                    intent.putExtra("posId", info.getPosId());
                    MachineActActivity.this.startActivity(intent);
                }
            }
        });
        // The load starts last, after the adapter and listener exist, because the response writes
        // straight into the adapter.
        loadRewardList();
    }

    public final void loadRewardList() {
        // The loading indicator is shown here; hiding it is left to ApiCallback, which receives
        // this activity.
        showLoading();
        Observable observable = ApiClient.getMachineApi().getRewardPosList(RequestHelper.commonParams());
        RequestExtensionsKt.requestWithLifecycle(observable, this, new ApiCallback<ResponseInfo<ArrayList<RewardPosInfo>>>(this) {
            @Override
            public void onNext(ResponseInfo<ArrayList<RewardPosInfo>> t) {
                // A failed result leaves the current list as it is, so a reload cannot clear rows
                // that are already shown.
                if (t.isSuccessResult()) {
                    getAdapter(MachineActActivity.this).setList(t.getData());
                }
            }
        });
    }

    /**
     * Same lazy id-to-view cache as the other screens; a null lookup is retried on the next call.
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
}
