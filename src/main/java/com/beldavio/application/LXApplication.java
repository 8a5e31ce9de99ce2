/*
 * Receives location fixes from the AMap location proxy and turns them into messages for the data
 * thread's handler. Each successful fix that differs from the last saved one is posted as a
 * "longitude,latitude,time" string to be saved, and every counts-th fix posts a request to send
 * the saved data. startLocation starts WorkService, which starts the data thread, and registers
 * for location only once. quitLocation removes the listener, stops the service and clears the
 * handler. The handler is fetched again on each fix because the data thread may not have created
 * it yet when init runs.
 */
package com.beldavio.application;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.beldavio.services.WorkService;
import com.beldavio.utils.Global;
import com.beldavio.utils.HandleDataThread;
import com.beldavio.utils.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LXApplication extends Application {
	private LocationListener locationListener;
	private LocationManagerProxy mLocationManagerProxy;
	private Handler handleDataThreadHandler;
	/**
	 * Set in onCreate, so it is null before the application object is created.
	 */
	private static LXApplication instance;
	private DateFormat df;
	/**
	 * Overwritten with 12 by init, so 30 never takes effect once location has started.
	 */
	private int counts=30;
	/**
	 * Fixes since the last send, kept in 0..counts-1 by the modulo at the end of
	 * onLocationChanged.
	 */
	private int timingCount=0;
	/**
	 * Coordinates of the last saved fix. A value of 0 means none; both are reset after each send.
	 */
	private double lastedLongtitude=0;
	private double lastedLatitude=0;
	/**
	 * Guards init so repeated startLocation calls don't register a second listener.
	 */
	private boolean isLocation=false;
	
	
	public static LXApplication getAppInstance(){
		return instance;
	}
	
	public void init(){
		counts=12; //每定位12次发送一次数据
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		// Can be null if the data thread has not reached its looper yet; onLocationChanged
		// retries.
		handleDataThreadHandler=HandleDataThread.getHandler();
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		locationListener=new LocationListener();
        // Asks for updates at a 5000 ms interval with a 1 m minimum distance.
        mLocationManagerProxy.requestLocationData(
                "lbs", 5000, 1, locationListener);
        mLocationManagerProxy.setGpsEnable(true);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Log.d1("application oncreate");
	}
	
	public void startLocation(){
		Intent  workIntent=new Intent(LXApplication.this, WorkService.class);
		// Runs on every call; an already running service only receives another onStartCommand.
		startService(workIntent);
		if(!isLocation){
			isLocation=true;
			init();
			Log.d1("start location");
		}
		
	}
	 
	public void quitLocation(){
		Log.d1("quit location");
		if(mLocationManagerProxy!=null){
			mLocationManagerProxy.removeUpdates(locationListener);
			mLocationManagerProxy.destroy();
		}
		stopService(new Intent(LXApplication.this, WorkService.class));
		handleDataThreadHandler = null;
		locationListener=null;
		isLocation=false;
    }
	
	private class LocationListener implements AMapLocationListener{

		@Override
		public void onLocationChanged(AMapLocation location) {
			// A fix that arrives before the data thread has a handler is dropped and not counted.
			if(handleDataThreadHandler==null){
				handleDataThreadHandler=HandleDataThread.getHandler();
				if(handleDataThreadHandler==null){
					Log.d1("handleDataThreadHandler is null");
					return ;
				}
			}
			int resValue =location.getAMapException().getErrorCode(); //0是正常
			double longtitude=location.getLongitude();
			double latitude=location.getLatitude();
			StringBuffer log = new StringBuffer(256);
			log.append(longtitude);
			log.append(",");
			log.append(latitude);
			log.append(",");
			log.append(df.format(new Date()));
			// The coordinates are compared exactly. A failed fix is not saved but still counts
			// toward the next send.
			if(resValue==0 &&(longtitude!=lastedLongtitude || latitude!=lastedLatitude)){
				//不是同一个地方的坐标信息才保存
				Message msg= handleDataThreadHandler.obtainMessage();
				msg.what=Global.SaveData;
				msg.obj=log.toString();
				handleDataThreadHandler.sendMessage(msg);
				lastedLongtitude=longtitude;
				lastedLatitude=latitude;
			}
			// With counts 12, fixes 1 to 11 only increment the count. The 12th equals counts and
			// posts SendData, and 12 % 12 brings the count back to 0.
			timingCount++;
			if(counts==timingCount){
				//定时发送数据
				Message sendDataMsg=Message.obtain();
				sendDataMsg.what=Global.SendData;
				handleDataThreadHandler.sendMessage(sendDataMsg);
				// After this reset, the first fix following a send is always saved, unless it lies
				// exactly at 0,0.
				lastedLongtitude=0;  //重置上次坐标
				lastedLatitude=0;
				Log.d("send location data ");
			}
			timingCount=timingCount % counts;
			Log.d1("resValue:"+resValue);
			Log.d1(log.toString());
		}


		@Override
		public void onLocationChanged(Location location) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onProviderDisabled(String provider) {
			
		}}
	}
