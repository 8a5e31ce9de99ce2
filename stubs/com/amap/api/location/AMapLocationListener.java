/*
 * Stand-in for the location SDK's listener (com.amap.api.location), which is served in no form
 * that has this API. See LocationManagerProxy.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
