/*
 * Foreground service whose lifetime brackets the data thread. Creating it starts HandleDataThread
 * and shows a persistent notification that opens MainActivity. Destroying it quits the thread,
 * removes the notification and kills the whole process. It refuses binding.
 */
package com.beldavio.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.velvefen.R;
import com.beldavio.activity.MainActivity;
import com.beldavio.utils.Global;
import com.beldavio.utils.HandleDataThread;
import com.beldavio.utils.Log;

public class WorkService extends Service {

	@Override
	public void onCreate() {
		Log.d("WorkService is onCreate");
		HandleDataThread.startHandleDataThread();
		startForeground();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("test:"+intent.getBooleanExtra("test", false));
		Log.d("WorkService is onStartCommand");
		// START_NOT_STICKY: if the system kills the service, it is not recreated until
		// startService is called again.
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		HandleDataThread.quitHandleDataThread();
		stopForeground(true);
		// Ends the process, including LXApplication, so every static and application field starts
		// fresh on the next launch.
		android.os.Process.killProcess(android.os.Process.myPid());  //结束整个进程
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private void startForeground(){
		Intent notificationIntent = new Intent(this,MainActivity.class); 
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent that has request code 1 with
		// this one.
		PendingIntent pendingIntent = PendingIntent.getActivity(this,1,notificationIntent,PendingIntent.FLAG_CANCEL_CURRENT);
		NotificationCompat.Builder builder=new NotificationCompat.Builder(this);
		builder.setContentTitle(Global.appName);
		builder.setContentText("触摸可打开"+Global.appName);
		builder.setContentIntent(pendingIntent);
		builder.setTicker(Global.appName);
		builder.setSmallIcon(R.drawable.notifyicon);
		builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher));
		 Notification notification = builder.build(); 
		// The id is offset from a time-derived base, so it changes with each process.
		startForeground(Global.NOTIFICATION_ID+1, notification);
	}
	
}
