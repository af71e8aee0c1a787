/*
 * Holds one camera entry as stored in DatabaseHelper's monitoring table: a description, which
 * deleteVideo uses as its key, the address, and the login user and password, all fixed at
 * construction.
 */
package com.evbevio.model;

/**
 * An IP camera; address is "host:port".
 */
public class MonitoringInfo {

	private String describe;
	private String address;
	private String userName;
	private String passWord;

	public MonitoringInfo(String describe, String address, String userName, String passWord) {
		this.describe = describe;
		this.address = address;
		this.userName = userName;
		this.passWord = passWord;
	}

	public String getDescribe() {
		return describe;
	}

	public String getAddress() {
		return address;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassWord() {
		return passWord;
	}
}
