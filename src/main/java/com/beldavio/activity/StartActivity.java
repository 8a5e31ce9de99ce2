/*
 * A launch screen that shows the installed version name, checks for a network, and asks a
 * background checker whether a newer build exists before moving on to MainActivity.
 * CheckUpdateThread and UpdateThread are both given updateHandler. The message codes it handles
 * drive each next step: prompting, downloading behind a progress dialog, handing the downloaded
 * package to the installer, or falling through to the main screen. With no network, start_rel is
 * hidden and the flush button reruns the check.
 */
package com.beldavio.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvefen.R;
import com.beldavio.utils.CheckUpdateThread;
import com.beldavio.utils.Global;
import com.beldavio.utils.HttpGetUtils;
import com.beldavio.utils.Log;
import com.beldavio.utils.UpdateThread;

import java.io.File;

public class StartActivity extends BaseActivity {

	private Handler 						updateHandler;
	private Button 							btn;
	private RelativeLayout 					relativeLayout;
	/**
	 * The time of the last back press that showed the exit toast. It starts at 0, so the first
	 * press always shows the toast.
	 */
	private long 							exitTime = 0;
	/**
	 * Non-null only while a download dialog is showing. closeProgressDialog resets it, and later
	 * progress messages then skip it.
	 */
	private ProgressDialog 					progressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		initView();
		// This must run before checkNetWork, which passes updateHandler to the thread or sends to
		// it directly.
		initHandler();
		showVersion();
		checkNetWork();

	}
	
	@Override
	protected void onDestroy() {
		//off the disabling handler
		updateHandler.removeCallbacksAndMessages(null);
		// Dismissing here keeps the dialog window from outliving the activity.
		closeProgressDialog();
		super.onDestroy();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)){  
			// Example: a press at t=10000 shows the toast, sets exitTime to 10000 and consumes the
			// key. A second press at 11500 is 1500 ms later, which is at most 2000, so the
			// activity finishes.
			if((System.currentTimeMillis() - exitTime) > 2000){
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
                return true;
			}else{
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);	
	}
	
	private void createProgressDialog(){
        progressDialog = new ProgressDialog(this,AlertDialog.THEME_HOLO_LIGHT);    
        progressDialog.setMax(100);    
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);    
        progressDialog.setTitle("app升级下载");    
        progressDialog.setProgress(-progressDialog.getProgress());    
        progressDialog.setCancelable(false); 
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIcon(R.drawable.ic_launcher);
        progressDialog.setMessage("下载中，请稍后...");
        progressDialog.show();
        
	}
	
	private void initView(){
		relativeLayout = (RelativeLayout)findViewById(R.id.start_rel);
		btn = (Button)findViewById(R.id.flush_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				checkNetWork();
			}
		});
	}
    private void showVersion(){
    	String version = this.getVersionName();
    	TextView tx = (TextView)findViewById(R.id.textView2);
    	tx.setText("版本V" + version);
    	
    }
	//检查网络
	private boolean checkNetWork(){
		// With no network the method returns without touching the handler, so the screen stays
		// until the flush button is pressed again.
		if(!HttpGetUtils.isOpenNetwork(this)){
			Log.d("no network");
			relativeLayout.setVisibility(View.GONE);
			return false;
		}else{
			Log.d("has network");
			relativeLayout.setVisibility(View.VISIBLE);
			String version =  this.getVersionName();
			//获取有否版本升级
			if(version != null){
				CheckUpdateThread updateThread = new CheckUpdateThread(updateHandler,version,this.getResources().getString(R.string.url_updata));
				updateThread.start();
			}else{
				//没有版本号时直接进入主界面
				updateHandler.sendEmptyMessage(Global.CHECKNOTHASNEWSVERSION);
			}
			return true;
		}
	}
	
	private void initHandler(){
		updateHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Log.d(" handler receiver message:" + msg);
				switch(msg.what){
				//下载完成
				case Global.DOWNLOADUPDATESUCCESS:
					closeProgressDialog();
					// msg.obj carries the downloaded file path. It is opened with the
					// package-archive MIME type so the system installer handles it, and any
					// failure to start it falls back to the main screen.
					String localApkPath = (String)msg.obj;
					if(localApkPath != null){
	                    try {  
	                    	File updatefile = new File(localApkPath);
	                        Intent intent = new Intent(Intent.ACTION_VIEW);  
	                        intent.setDataAndType(Uri.fromFile(updatefile),  
	                                "application/vnd.android.package-archive");
	                        startActivity(intent);
	                        finish();
	                    } catch (Exception e) {  
	                    	Log.d1(e.toString());
	                    	launchMainActivity();
	                    }
					}else{
						launchMainActivity();
					}
	                break;
				//下载失败
				case Global.DOWNLOADUPDATEFAIL:
					closeProgressDialog();
					Toast.makeText(StartActivity.this, "下载失败", Toast.LENGTH_LONG).show();
					launchMainActivity();
					break;
				//下载进度
				case Global.PROGRESSUPDATE:
					if(progressDialog != null){
						// Progress is read as a percentage against the max of 100. Reaching 100
						// closes the dialog, and any later messages are skipped by the null check.
						progressDialog.setProgress(msg.arg1);
						if(progressDialog.getProgress() >=100)
							closeProgressDialog();
					}
					break;
				//提示有新版本
				case Global.CHECKHASNEWSVERSION:
					// msg.obj is the update URL and "des" is the description. The description must
					// be non-null, since showUpdateHint calls equals on it.
					Bundle bundle = msg.getData();  
		            showUpdateHint((String)msg.obj, bundle.getString("des"));
					break;
				//不需要升级
				case Global.CHECKNOTHASNEWSVERSION:
					launchMainActivity();
					break;
				case Global.NETWORKEXCEPTION:
					//显示没有网络
					relativeLayout.setVisibility(View.GONE);
					break;
				//存储卡空间不足
				case Global.NOTENOUGHSTORAGESPACE:
					closeProgressDialog();
					Toast.makeText(StartActivity.this, "存储卡的空间不足", Toast.LENGTH_LONG).show();
					launchMainActivity();
				// The storage case has no break, so it falls into default, which only breaks.
				default:
					break;
				}
			}
    	};
		
	}

	private void closeProgressDialog(){
		if(progressDialog  != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Finishing means back from MainActivity does not return to this screen.
	 */
	private void launchMainActivity(){
		Intent intent = new Intent(StartActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	private  void appUpdate(String url){

		// Without mounted external storage, the URL goes to a browser instead of being downloaded
		// here.
		if(!isCanUseSD()){
			//没有SD卡,就启动浏览器升级
			softUpdateByBroswer(url);
			
		}else{
			UpdateThread updateThread = new UpdateThread(updateHandler,
					url,"runner");
			updateThread.start();
			// Both this call and the handler run on the main thread, so the dialog exists before
			// any queued progress message is handled.
			createProgressDialog();
		}
	}
    private  void showUpdateHint(final String updateUrl,String description){
		 String showContent = "";
		 // An empty description gives just the question; otherwise the description sits between a
		 // header and the question.
		 if(description.equals("")){
			 showContent = "是否立即升级版本？";
		 }else{
			 showContent = "更新内容如下：\n" + description + "\n" + "是否立即升级版本？";
		 }
		 
		 AlertDialog.Builder builder=new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
	     builder.setTitle("检测到新版本");
	     builder.setMessage(showContent);
	     builder.setPositiveButton("确定", 
	    		 new DialogInterface.OnClickListener() {
	    	 	@Override
				public void onClick(DialogInterface dialog, int which) {
					appUpdate(updateUrl);
					dialog.dismiss();//点完就消失掉对话框
				}
	     });
	     builder.setNegativeButton("取消",new DialogInterface.OnClickListener(){
	    	 @Override
	    	 public void onClick(DialogInterface dialog, int which) {
	    		 Intent intent = new Intent(StartActivity.this,MainActivity.class);
	    		 startActivity(intent);
	    		 dialog.dismiss();
	    		 finish();
	    	 }
	     });
	     // Cancelling the dialog, for example with back, goes to the main screen just like the
	     // negative button.
	     builder.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.cancel();
				Intent intent = new Intent(StartActivity.this,MainActivity.class);
	    		startActivity(intent);
	    		dialog.dismiss();
	    		finish();
			}
	     });
	     AlertDialog dlg=builder.create();
	     dlg.show();
		
	}
	 //使用浏览器下载softUpdateByBroswer
	 private void softUpdateByBroswer(String url){
		 Uri uri = Uri.parse(url);
	     Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	     startActivity(intent);
	     finish();
	 }
	 /** 
     * @return  SD卡是否存在(有无SD卡) 
     */
    private boolean isCanUseSD() { 
       // Only MEDIA_MOUNTED counts, so read-only or absent storage returns false.
       if (Environment.getExternalStorageState().equals(
    		   Environment.MEDIA_MOUNTED)) { 
          return true; 
       } 
       Log.d("sd can't sd"); 
       return false; 
    }
	/*
	 * 获取当前版本
	 * */
    private String getVersionName(){
    	String version = null;
		PackageManager manager = this.getPackageManager();
		try {
			// Flag 0 requests no extra package data; only versionName is read.
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			version = null;
		}
		return version;
    }
}
