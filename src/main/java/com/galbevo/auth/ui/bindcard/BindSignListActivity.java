/*
 * Shows the merchant's signed bank cards in a pull-to-refresh list and lets the user add another.
 * onCreate builds the screen, and initRecyclerView wires the adapter and refresh listener and then
 * starts an automatic refresh. That refresh calls onRefresh, which calls loadBankList.
 * loadBankList requests the first page, stops the refresh animation, and either fills the adapter
 * or shows an empty placeholder. Adding a card happens in AddBindSignActivity under request code
 * 100, and an OK result there triggers the same refresh again.
 */
package com.galbevo.auth.ui.bindcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevo.auth.R;
import com.galbevo.auth.entity.BankInfo;
import com.galbevo.commonbase.widget.HcRelativeLayout;
import com.galbevo.commonbusiness.entity.PagingBean;
import com.galbevo.commonbusiness.entity.ResponseInfo;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.auth.bank.BankCardAdapter;
import app.auth.net.ApiHolder;
import base.adapter.BaseListAdapter;
import base.net.ApiCallback;
import base.net.RequestHelper;
import base.core.BaseActivity;
import com.app.base.ui.RefreshType;
import app.resource.RequestExtensionsKt;

import java.util.HashMap;
import java.util.List;

import io.reactivex.Observable;

public final class BindSignListActivity extends BaseActivity
        implements OnRefreshListener {

    /**
     * Created in initRecyclerView and null until then, so the refresh that loads data may only
     * start after this is set.
     */
    public BankCardAdapter mAdapter;

    public static final BankCardAdapter getAdapter(BindSignListActivity activity) {
        return activity.mAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_activity_bind_sign_list);
        setStatusBarColor(R.color.common_bg_white, true);
        initToolbar(true, "");
        initRecyclerView();
    }

    public final void onClick(View view) {
        Intent intent = new Intent(this, AddBindSignActivity.class);
        // Request code 100 must match the case in onActivityResult, or an added card will not
        // trigger a reload.
        startActivityForResult(intent, 100);
    }

    /**
     * Fetches a single page, page 1 with up to 50 cards, so cards past the fiftieth are never
     * requested.
     */
    public final void loadBankList() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pageIndex", 1);
        params.put("pageSize", 50);
        Observable observable = ApiHolder.getService()
                .findSignCard(RequestHelper.mapToRawBody(params));
        RequestExtensionsKt.requestWithLifecycle(observable, this,
                new ApiCallback<ResponseInfo<PagingBean<BankInfo>>>(this) {
                    @Override
                    public void onNext(ResponseInfo<PagingBean<BankInfo>> t) {
                        // The refresh indicator stops before the result is checked, so it also
                        // stops when the server reports a failure; nothing else on screen changes
                        // in that case.
                        BindSignListActivity.this.finishRefresh(RefreshType.PulltoRefresh,
                                true,
                                (SmartRefreshLayout) BindSignListActivity.this.getCachedView(R.id.refreshLayout));

                        if (t.isSuccessResult()) {
                            PagingBean pagingBean = t.getData();
                            List list = pagingBean.getData();
                            // An empty list only reveals the llSpace placeholder; the adapter rows
                            // and rlAuth are left as they were.
                            if (list.size() == 0) {
                                LinearLayout llSpace = (LinearLayout) BindSignListActivity.this.getCachedView(R.id.llSpace);
                                llSpace.setVisibility(View.VISIBLE);
                            } else {
                                LinearLayout llSpace = (LinearLayout) BindSignListActivity.this.getCachedView(R.id.llSpace);
                                llSpace.setVisibility(View.GONE);
                                BaseListAdapter adapter = BindSignListActivity.getAdapter(BindSignListActivity.this);
                                PagingBean pagingData = t.getData();
                                // Replaces the adapter's rows with this page; this is the only
                                // branch that makes rlAuth visible.
                                adapter.setData(pagingData.getData());
                                HcRelativeLayout rlAuth = (HcRelativeLayout) BindSignListActivity.this.getCachedView(R.id.rlAuth);
                                rlAuth.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    public final void initRecyclerView() {
        this.mAdapter = new BankCardAdapter();
        RecyclerView bindCardList = (RecyclerView) this.getCachedView(R.id.bindCardList);
        bindCardList.setLayoutManager(new LinearLayoutManager(this));
        this.mAdapter.setSignMode(1);
        bindCardList = (RecyclerView) this.getCachedView(R.id.bindCardList);
        // The adapter is attached before the refresh listener and autoRefresh below because the
        // refresh leads to loadBankList, which writes into mAdapter.
        bindCardList.setAdapter(this.mAdapter);
        ((SmartRefreshLayout) this.getCachedView(R.id.refreshLayout)).setOnRefreshListener(this);
        ((SmartRefreshLayout) this.getCachedView(R.id.refreshLayout)).autoRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                // Only an OK return from the add screen reloads; a cancelled return or any other
                // request code leaves the list unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    ((SmartRefreshLayout) this.getCachedView(R.id.refreshLayout)).autoRefresh();
                }
                break;
            default:
        }

    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadBankList();
    }

    // Looks up a view by id once and caches it.
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public HashMap viewCache;
}
