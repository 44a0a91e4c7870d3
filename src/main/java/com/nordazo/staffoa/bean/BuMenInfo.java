package com.nordazo.staffoa.bean;

/**
 * 一名部门成员：姓名、职位、电话、上级，社群总值与人均值及各自的比率
 */
public class BuMenInfo {

	private String name;
	private String position;
	private String mobile;
	private String supername;
	private String moneytotal;
	private String totalrate;
	private String moneypercapital;
	private String percapitalrate;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getSupername() {
		return supername;
	}

	public void setSupername(String supername) {
		this.supername = supername;
	}

	public String getMoneytotal() {
		return moneytotal;
	}

	public void setMoneytotal(String moneytotal) {
		this.moneytotal = moneytotal;
	}

	public String getTotalrate() {
		return totalrate;
	}

	public void setTotalrate(String totalrate) {
		this.totalrate = totalrate;
	}

	public String getMoneypercapital() {
		return moneypercapital;
	}

	public void setMoneypercapital(String moneypercapital) {
		this.moneypercapital = moneypercapital;
	}

	public String getPercapitalrate() {
		return percapitalrate;
	}

	public void setPercapitalrate(String percapitalrate) {
		this.percapitalrate = percapitalrate;
	}
}
