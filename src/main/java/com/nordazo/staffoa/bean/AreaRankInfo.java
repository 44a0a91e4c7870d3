package com.nordazo.staffoa.bean;

/**
 * 地区业绩排行的一名员工
 */
public class AreaRankInfo {

	private String name;
	private String mobile;
	private String totalmoney;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTotalmoney() {
		return totalmoney;
	}

	public void setTotalmoney(String totalmoney) {
		this.totalmoney = totalmoney;
	}
}
