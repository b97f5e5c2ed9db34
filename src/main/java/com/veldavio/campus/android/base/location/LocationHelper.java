/*
 * Wraps a Baidu LocationClient, which the constructor creates and configures with a lazily built
 * default option. Listeners registered through addListener receive results once start is called.
 * setOption stops a running client and applies the new option but does not restart it, so start
 * must be called again afterwards. start and stop check the client's state under the lock, so
 * repeated calls do nothing.
 */
package com.veldavio.campus.android.base.location;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;

public class LocationHelper {

	private LocationClient client = null;
	private LocationClientOption option;

	private Object lock = new Object();

	private LocationClientOption defaultOption;

	public LocationHelper(Context context) {
		synchronized (lock) {
			if (client == null) {
				client = new LocationClient(context);
				client.setLocOption(getDefaultOption());
			}
		}
	}

	public boolean addListener(BDLocationListener listener) {
		boolean result = false;

		if (listener != null) {
			client.registerLocationListener(listener);
			result = true;
		}

		return result;
	}

	public void removeListener(BDLocationListener listener) {
		if (listener != null) {
			client.unRegisterLocationListener(listener);
		}
	}

	// Stops a running client before applying the new option
	public boolean setOption(LocationClientOption option) {
		boolean result = false;
		if (option != null) {
			if (client.isStarted()) {
				client.stop();
			}
			this.option = option;
			client.setLocOption(option);
			result = true;
		}
		return result;
	}

	/**
	 * Returns only an option passed to setOption; until then it is null, even though the default
	 * option is in effect.
	 */
	public LocationClientOption getOption() {
		return option;
	}

	public LocationClientOption getDefaultOption() {
		if (defaultOption == null) {
			defaultOption = new LocationClientOption();
			defaultOption.setLocationMode(LocationMode.Battery_Saving);
			defaultOption.setCoorType("bd09ll");
			// A scan span of 0 asks the SDK for a single fix per start instead of periodic
			// updates.
			defaultOption.setScanSpan(0);
			defaultOption.setIsNeedAddress(true);
			defaultOption.setIsNeedLocationDescribe(true);
			defaultOption.setNeedDeviceDirect(false);
			defaultOption.setLocationNotify(false);
			defaultOption.setIgnoreKillProcess(true);
			defaultOption.setIsNeedLocationDescribe(true);
			defaultOption.setIsNeedLocationPoiList(true);
			defaultOption.SetIgnoreCacheException(false);
			// Timeout in milliseconds: 15 * 1000 = 15000, i.e. 15 seconds.
			defaultOption.setTimeOut(15 * 1000);
			defaultOption.setIsNeedAltitude(false);
		}
		return defaultOption;
	}

	public void start() {
		synchronized (lock) {
			if (client != null && !client.isStarted()) {
				client.start();
			}
		}
	}

	public void stop() {
		synchronized (lock) {
			if (client != null && client.isStarted()) {
				client.stop();
			}
		}
	}

}
