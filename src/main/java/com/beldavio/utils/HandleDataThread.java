/*
 * Single looper thread that appends location records to test.csv in the app's files directory and
 * uploads that file when asked. The static start and quit methods are synchronized on the class
 * and keep at most one live instance. getHandler returns null until run has created the handler.
 * run sets up the looper, the file and the handler under the same class lock, so a quit cannot
 * interleave, and closes the file on this thread after the loop ends.
 */
package com.beldavio.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.beldavio.application.LXApplication;

public class HandleDataThread extends Thread {
	private static HandleDataThread instance;
	private Looper looper;
	private HandleDataHandler handleDataHandler;
    private  SaveDataFile saveDataFile;
    /**
     * Read at construction, so LXApplication.onCreate must already have run; otherwise the
     * constructor's getFilesDir call fails.
     */
    private LXApplication appInstance=LXApplication.getAppInstance();
	
	
  /**
   * Does nothing while an instance exists; after a quit, the next call creates a new thread.
   */
  public synchronized static void startHandleDataThread(){
		if(instance==null){
			instance =new HandleDataThread();
			if(instance!=null){
			  instance.start();	
			}
		}
	}
  
  public synchronized static void quitHandleDataThread(){
	  if(instance!=null){
		     instance.quitThread();
		    instance=null;
		}
  }
  
  /**
   * Not synchronized. It returns null until run has created the handler, and again after a quit.
   */
  public static Handler getHandler(){
	  return instance!=null?instance.handleDataHandler:null;
  }
  
  private void quitThread(){
	  if(handleDataHandler!=null){
		  // Drops pending saves and sends so none are handled during shutdown.
		  handleDataHandler.removeMessages(Global.SaveData);
		  handleDataHandler.removeMessages(Global.SendData);
		  handleDataHandler=null;
	  }
	  if(looper!=null){
		  looper.quit();
		  looper=null;
	  }
  }
	
    private HandleDataThread() {
    	String filePath=appInstance.getFilesDir().getAbsolutePath();
    	saveDataFile=new SaveDataFile(filePath,"test.csv");
	}
	
	@Override
	public void run() {
		Looper.prepare();
		Log.d("test thread start:"+Thread.currentThread().getId());
		synchronized (HandleDataThread.class) {
			// A quit that happened before this point already replaced or cleared instance.
			if(instance!=this){
				// Quit before the looper was set: nothing to quit, no file to open.
				return;
			}
			looper=Looper.myLooper();
			// Opened in append mode so records from an earlier run are kept until a successful
			// upload.
			openFile(true);
			handleDataHandler=new HandleDataHandler();
		}
		Log.d1("handle thread :"+android.os.Process.myPid());
		Looper.loop();
		// Closed here, after the message being handled, not by the thread that quits.
		closeFile();
		Log.d1("test thread quit:"+Thread.currentThread().getId());
	}
	
	
	class HandleDataHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case  Global.SaveData:
				    // The u_id goes before the last field. For "a,b,T" with u_id U, startSection
				    // is "a,b," and lastedSection is ",T", giving "a,b,U,T".
				    if(Global.u_id!=null){
				    	//在最后一个字段（时间）前插入 u_id
					    String dataStr=(String) msg.obj;
					    int lastIndex=dataStr.lastIndexOf(",");
					    String startSection=dataStr.substring(0, lastIndex+1);
					    String lastedSection=dataStr.substring(lastIndex);
					    String data=startSection + Global.u_id + lastedSection;
						saveDataToFile(data);
				    }
				   break;
			case  Global.SendData:
				boolean isSuccess;
				if(Global.u_id!=null){
				// On success the file is reopened in truncate mode so uploaded records are not
				// sent again. On failure it stays open and keeps growing.
				isSuccess=HttpGetUtils.postRequestUseFile(saveDataFile.getFullPath());
				Log.d1("test full path:"+saveDataFile.getFullPath());
				if(isSuccess){
					saveDataFile.closeFile();
					saveDataFile.openFile(false);
					Log.d1("test:send data sucess");
				}else{
					Log.d1("test:send data fails");
				}
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}
	
	private void openFile(boolean isAppend){
		saveDataFile.openFile(isAppend);
	}
	
	private void saveDataToFile( String saveData){
    	saveDataFile.saveDataToFile(saveData);
	}
	
	private void closeFile(){
		saveDataFile.closeFile();
	}
}
