package com.dalvonor.mpos.porting.trendit.org.scf4a;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** The state of the one link: its type, from the last connect request, and whether it is up. */
public class ConnSession {

    private static ConnSession ourInstance;

    private volatile Event.ConnectType type = Event.ConnectType.SPP;
    private volatile boolean connected;

    public static synchronized ConnSession getInstance() {
        if (ourInstance == null) {
            ourInstance = new ConnSession();
        }
        return ourInstance;
    }

    private ConnSession() {
        EventBus.getDefault().register(this);
    }

    public Event.ConnectType getType() {
        return type;
    }

    public boolean isConnected() {
        return connected;
    }

    public synchronized void uninit() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        connected = false;
        ourInstance = null;
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(Event.Connect event) {
        type = event.getType();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(Event.BTConnected event) {
        connected = true;
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(Event.Disconnected event) {
        connected = false;
    }
}
