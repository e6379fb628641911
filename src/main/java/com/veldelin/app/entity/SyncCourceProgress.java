/*
 * Serializable bean for one pending study-progress entry, passed between activities as an Intent
 * extra; PlayerActivity writes its four fields as a JSON object onto the queued progress list.
 */
package com.veldelin.app.entity;

import java.io.Serializable;

/**
 * 一条待同步的学习进度
 */
public class SyncCourceProgress implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String isPdf;
	private String type;
	/**
	 * May be null; PlayerActivity then writes an empty string in its place.
	 */
	private String uuid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIsPdf() {
		return isPdf;
	}

	public void setIsPdf(String isPdf) {
		this.isPdf = isPdf;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
