/*
 * Holds the three text fields of an update answer's data object, filled through setters and read
 * through getters; each stays null until its setter runs.
 */
package com.beldavio.bean;

/**
 * The "data" object of the update answer.
 */
public class UpdataBean {
	private String versionName;
	private String downUrl;
	private String description;

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
