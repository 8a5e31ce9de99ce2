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
		String res="";
		UpdataBean updataBean=null;
		res=HttpGetUtils.getRequest(checkUrl);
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
			// Dots are removed and the rest is compared as integers; for example, "1.2.3" becomes
			// 123 and "1.2.4" becomes 124. On a newer version, obj holds the download URL and the
			// bundle key "des" holds the description.
			if((Integer.parseInt(curVersion.replace(".", "")))<Integer.parseInt(updataBean.getVersionName().replace(".", ""))){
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

}
