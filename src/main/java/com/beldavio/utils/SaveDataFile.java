/*
 * Line-oriented writer for one file, fileDirPath/fileName. openFile creates the directory and file
 * if needed and opens them in append or truncate mode. saveDataToFile writes one line and flushes
 * it, and closeFile releases both writers. Because of isOpenFile, openFile takes effect only once
 * between closeFile calls.
 */
package com.beldavio.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class SaveDataFile {
	private FileWriter fileWriter;
	private BufferedWriter bufWriter;
	/**
	 * Set to true even when opening fails. Later openFile calls then skip until closeFile, and
	 * writes are skipped because bufWriter stays null.
	 */
	private boolean isOpenFile=false;
	private String fileDirPath=null;
	private String fileFullPath = null;
	
	public SaveDataFile(String  partFilePath,String fileName){
		this.fileDirPath = partFilePath;
		fileFullPath = fileDirPath + "/" + fileName;
		Log.d("filefullpath:"+fileFullPath);
	}

	public void openFile(boolean isAppend){
		if(!isOpenFile){
			try {
				File fileAbsoluteDir = new File(fileDirPath);
				if(!fileAbsoluteDir.exists()){
					fileAbsoluteDir.mkdirs();
				}
				File file = new File(fileFullPath);
				if(!file.exists()){
					file.createNewFile();
					Log.d("create success:"+file.getAbsolutePath());
				}
				// With isAppend false, existing contents are truncated.
				fileWriter=new FileWriter(file.getAbsoluteFile(),isAppend);
				bufWriter=new BufferedWriter(fileWriter);
			} catch (Exception e) {
				Log.d("open file "+e.toString());
			}
			isOpenFile=true;
		}
	}
	
	
    public void saveDataToFile( String saveData){
    	Log.d("save data to file:"+saveData);
    	if(bufWriter==null){
    		Log.d("bufWriter is null");
    		return ;
    	}
    	try {
    		bufWriter.write(saveData);
			bufWriter.newLine();
			// Flushing after each line puts every record on disk immediately, so an upload of the
			// path sees all saved records.
			bufWriter.flush();
    	} catch (Exception e) {
			Log.d("save data to file fail"+e.toString());
		} 
	}
    
    public void closeFile(){
    	// Cleared first, so openFile works again even if closing throws.
    	isOpenFile=false;
    	try {
    		if(bufWriter!=null){
    			bufWriter.close();
    			bufWriter=null;
    		}
    		if(fileWriter!=null){
    			fileWriter.close();
    			fileWriter=null;
    		}
		} catch (Exception e) {
			Log.d("close file "+e.toString());
		}
	}
    
    public String getFullPath(){
    	return fileFullPath;
    }
}
