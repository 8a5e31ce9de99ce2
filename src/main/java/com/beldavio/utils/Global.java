/*
 * Constants shared across the app: message codes for the data and UI handlers, interval and path
 * settings, and user-facing strings. It also holds two mutable statics, the user id read by the
 * data thread and a debug flag.
 */
package com.beldavio.utils;

public class Global {
	/**
	 * Message codes: SaveData and SendData for the data thread's handler, the rest for
	 * MainActivity's.
	 */
	public static final int SaveData=1001;  
	public static final int SendData=1002;
	public static final int DOWNLOADCOMPLETE=1003;
	public static final int NOTIFICATIONMESSAGE=1004;
	public static final int DOWNLOADPLAYSOUND=1005;
	public static final int LOADPLAYSOUND=1006;
	public static final int PLAYSOUND=1007;
	
	public static final int SearchInterval=5;   // 搜索间隔
	public static final int SendDataInterval=60;  // 发送间隔
	public static final String resorceSaveSegmentPath  ="runner"; 	//资源保存路径
	
	//检测更新时的情景
	public static final int CHECKHASNEWSVERSION=2011;  //有新版本
	public static final int CHECKNOTHASNEWSVERSION=2012;  //没有新版本	
	public static final int NETWORKEXCEPTION=2013;  //网络异常
    public static final int PROGRESSUPDATE=2014;  //更新进度条
	
	//下载更新的情景
	 public static final int DOWNLOADUPDATESUCCESS=2008;
	 public static final int DOWNLOADUPDATEFAIL=2009;
	 public static final int NOTENOUGHSTORAGESPACE=2010;
	 
	
	
	/**
	 * Computed once when the class is first used, from the current time truncated to int, so it
	 * differs from process to process.
	 */
	public static final int NOTIFICATION_ID=(int) System.currentTimeMillis();
	/**
	 * Written by one thread and read by the data thread, hence volatile. While it is null,
	 * SaveData records are dropped and SendData does nothing.
	 */
	public static volatile String u_id;
	public static boolean debug=false;
	
	/** 提示文字**/
	public static final String netDisconnectHint="请连接网络，\"快跑者\"正常工作需要网络";
	public static final String SDNotAccess="手机上的存储卡不能访问";
	public static final String appName="快跑者";
	public static final String imageFormatNotSupport="不支持这种图片格式，请选择jpg格式的图片";
}
