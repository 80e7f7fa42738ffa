/*
 * Abstract paged-list screen built on SmartRefreshLayout and a RecyclerView. Subclasses supply the
 * adapter, totalCount, initData and requestData. A pull-to-refresh resets to page 1, and a
 * load-more either moves to the next page or marks the list complete. requestData receives only
 * the LoadType and reads pageNum itself.
 */
package com.galbevo.commonbusiness.ui;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.core.BaseActivity;
import base.ui.LoadType;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galbevo.commonbusiness.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public abstract class LoadMoreActivity<T, K> extends BaseActivity implements OnLoadMoreListener, OnRefreshListener {

  /**
   * One-based page index, shared between refresh and load-more.
   */
  public int pageNum = 1;

  /**
   * Starts at 0, so until a subclass sets it, the first load-more finds 0 >= 0 and reports no more
   * data.
   */
  public int totalCount;

  public BaseQuickAdapter<K, BaseViewHolder> adapter;

  public RecyclerView recyclerView;

  public SmartRefreshLayout refreshLayout;

  @Override
  public void onRefresh(RefreshLayout refreshLayout) {

    // Reset before the request so requestData sees page 1 when it runs.
    pageNum = 1;
    requestData(LoadType.PulltoRefresh);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.business_activity_load_more);

    recyclerView = findViewById(R.id.rvList);

    refreshLayout = findViewById(R.id.refreshLayout);

    getContext();
    recyclerView.setLayoutManager(new LinearLayoutManager(this));

    refreshLayout.setOnRefreshListener(this);
    refreshLayout.setOnLoadMoreListener(this);

    // Runs after the views and listeners are in place, so a subclass can set its adapter on
    // recyclerView here.
    initData();
  }

  @Override
  public void onLoadMore(RefreshLayout refreshLayout) {

    // Example: with 40 of 45 items loaded, pageNum goes from 2 to 3 and a LoadMore request is
    // issued; with 45 of 45, the no-more-data flag is set and pageNum stays. The adapter must be
    // assigned before the first load-more.
    if (adapter.getData().size() >= totalCount) {
      refreshLayout.setNoMoreData(true);
    } else {
      pageNum++;
      requestData(LoadType.LoadMore);
    }
  }

  public abstract void requestData(LoadType loadType);

  public abstract void initData();
}
