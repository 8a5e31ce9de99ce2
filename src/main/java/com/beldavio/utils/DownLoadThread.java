/*
 * Background thread that downloads a URL into a file and reports the result to a UI handler using
 * the caller's msgWhat. On success arg1 is 1 and obj is the saved path; on failure arg1 is 0. A
 * download succeeds only if no exception occurs and the resulting file is at least compareLen
 * bytes.
 */
package com.beldavio.utils;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载资源线程
 */

public class DownLoadThread extends Thread {
	private String resourceUrl;
	private String resourceSaveFullPath;
	private Handler uiHandler;
	private int msgWhat;
	/**
	 * Minimum accepted size in bytes. A shorter file is deleted after download.
	 */
	private long compareLen;
	
	public DownLoadThread(String resourceUrl,String resourceSaveFullPath,Handler uiHandler,int msgWhat,long compareLen){
		this.resourceUrl=resourceUrl;
		this.resourceSaveFullPath=resourceSaveFullPath;
		this.uiHandler=uiHandler;
		this.msgWhat=msgWhat;
		this.compareLen=compareLen;
	}
	

	@Override
	public void run() {
		Message msg=Message.obtain();
		msg.what=msgWhat;
		if(downLoadResource()){
			msg.arg1=1;
			msg.obj=resourceSaveFullPath;
		}else{
			msg.arg1=0;
		}
		uiHandler.sendMessage(msg);
	}
	
	private boolean downLoadResource(){
		boolean res=true;
		InputStream is=null;
		OutputStream os=null;
		try {
			URL url=new URL(resourceUrl);
			URLConnection con= url.openConnection();
			is= con.getInputStream();
			byte[] bs=new byte[1024];
			int len;
			// The output file is created only after the connection's stream opens, so a failed
			// connection leaves no file behind.
			os=new FileOutputStream(resourceSaveFullPath);
			while((len=is.read(bs))!=-1){
				os.write(bs, 0, len);
			}
			os.close();
			is.close();
		} catch (Exception e) {
			res=false;
			// Any exception closes what is open and removes the partly written file.
			try { if(os!=null){os.close();} } catch (Exception e2) { }
			try { if(is!=null){is.close();} } catch (Exception e2) { }
			deleteFile(resourceSaveFullPath,true);
			Log.d(e.toString());
		}
		Log.d("downLoadResource:"+res);
		if(res){
			// A file shorter than compareLen is removed and counts as a failed download (arg1 0).
			deleteFile(resourceSaveFullPath,false);   //文件小于 compareLen 时删除
			// Success now means the file survived the size check. For example, with compareLen
			// 1000, an 800-byte file is deleted, exists() is false, and arg1 becomes 0.
			res=new File(resourceSaveFullPath).exists();
		}
		return res;
	}
	
	
	//true:直接删除，false:比较删除
	private void deleteFile(String saveFullPath,boolean isDirectDelete){
		File file=new File(saveFullPath);
		// A missing file reports length 0, so the exists() check below keeps the delete from
		// running on nothing.
		if(isDirectDelete || file.length()<compareLen){
			if(file.exists()){file.delete();}
		}
	}
	
	
}
