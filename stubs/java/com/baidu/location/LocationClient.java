// Stand-in for Baidu location's LocationClient (no registry serves the Baidu location SDK): the device has no
// location service here, so start() reports one location of type BDLocation.TypeNone to the registered listeners
// on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    BDLocation none = new BDLocation();
                    for (BDLocationListener listener : listeners) {
                        listener.onReceiveLocation(none);
                    }
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
