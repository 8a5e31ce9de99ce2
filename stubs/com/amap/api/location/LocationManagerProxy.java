/*
 * Stand-in for the location SDK (com.amap.api.location), which is served in no form that has
 * this API and needs its maker's servers. It hands on to Android's own LocationManager: "lbs" is
 * Android's network provider, setGpsEnable(true) adds the GPS provider, and each Android fix
 * reaches the listener as an AMapLocation with error code 0.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {
	private static LocationManagerProxy instance;

	private final LocationManager locationManager;
	private final List<Request> requests = new ArrayList<Request>();

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null) {
			instance = new LocationManagerProxy(context);
		}
		return instance;
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		request("lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider,
				minTime, minDistance, listener);
	}

	/** true adds the GPS provider to each request made so far. */
	public void setGpsEnable(boolean enable) {
		if (enable) {
			for (Request request : new ArrayList<Request>(requests)) {
				request(LocationManager.GPS_PROVIDER, request.minTime, request.minDistance,
						request.listener);
			}
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		for (Request request : new ArrayList<Request>(requests)) {
			if (request.listener == listener) {
				locationManager.removeUpdates(request);
				requests.remove(request);
			}
		}
	}

	public void destroy() {
		for (Request request : requests) {
			locationManager.removeUpdates(request);
		}
		requests.clear();
		synchronized (LocationManagerProxy.class) {
			instance = null;
		}
	}

	private void request(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		for (Request request : requests) {
			if (request.listener == listener && request.provider.equals(provider)) {
				return;
			}
		}
		Request request = new Request(provider, minTime, minDistance, listener);
		requests.add(request);
		locationManager.requestLocationUpdates(provider, minTime, minDistance, request,
				Looper.getMainLooper());
	}

	/** One Android registration, handing each fix on to the SDK listener. */
	private static class Request implements LocationListener {
		final String provider;
		final long minTime;
		final float minDistance;
		final AMapLocationListener listener;

		Request(String provider, long minTime, float minDistance, AMapLocationListener listener) {
			this.provider = provider;
			this.minTime = minTime;
			this.minDistance = minDistance;
			this.listener = listener;
		}

		@Override
		public void onLocationChanged(Location location) {
			listener.onLocationChanged(new AMapLocation(location, 0));
		}
	}
}
