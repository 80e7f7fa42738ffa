package com.dalvonor.mpos.porting.trendit.oaf.datahub.aio;

import com.dalvonor.mpos.porting.trendit.org.scf4a.EventRead;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

/**
 * 读数据的顶级数据处理类
 */
public class ReadL1 {

    /**
     * 读数据的顶级处理类，接受EventRead.L0ReadDone的回调
     *
     * @param event EventRead.L0ReadDone
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
     public void onEventBackgroundThread(EventRead.L0ReadDone event) {


     }
}
