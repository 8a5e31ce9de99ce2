package com.beldavio.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.beldavio.bean.UpdataBean;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

/**
 * Sends exactly one result message to uiHandler per run.
 */
public class CheckUpdateThread extends Thread {
	 private Handler uiHandler;
	 private String curVersion;
	 private String checkUrl;
	
	
	 public CheckUpdateThread(Handler uiHandler,String curVersion,String checkUrl){
		 this.uiHandler=uiHandler;
		 this.curVersion=curVersion;
		 this.checkUrl=checkUrl;
	 }
	
	@Override
	public void run() {
		checkUpdate();
	}
	
	private void checkUpdate() {
		UpdataBean updataBean=null;
		String res=HttpGetUtils.getRequest(checkUrl);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(res);
			ObjectMapper mapper = new ObjectMapper();
			updataBean=mapper.readValue(jsonObject.getString("data"), UpdataBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Message msg=Message.obtain();
		// An empty response means NETWORKEXCEPTION. A JSON or "data" parse failure is reported as
		// no new version.
		if(res.equals("") || updataBean==null){
			if(res.equals("")){
				msg.what=Global.NETWORKEXCEPTION;
			}else{
				msg.what=Global.CHECKNOTHASNEWSVERSION;
			}
		}else{
			// The dot-separated numbers are compared in order; for example, "1.10" is newer than
			// "1.9". On a newer version, obj holds the download URL and the bundle key "des" holds
			// the description.
			if(compareVersion(curVersion, updataBean.getVersionName())<0){
				msg.what=Global.CHECKHASNEWSVERSION;
				msg.obj= updataBean.getDownUrl();
				Bundle bundle=new Bundle();
				bundle.putString("des",updataBean.getDescription());
				msg.setData(bundle);
			}else{
				msg.what=Global.CHECKNOTHASNEWSVERSION;
			}
		}
		uiHandler.sendMessage(msg);
	}

	// A missing part counts as 0, so "1.0" and "1.0.0" are the same version.
	private static int compareVersion(String a, String b) {
		String[] as = a.split("\\."), bs = b.split("\\.");
		for (int i = 0; i < as.length || i < bs.length; i++) {
			int x = i < as.length ? Integer.parseInt(as[i]) : 0;
			int y = i < bs.length ? Integer.parseInt(bs[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

}
