package com.nordazo.staffoa.bean;

/**
 * 一个月的工资：时间、基本工资、绩效工资、扣税
 */
public class MyPayInfo {

	private String time;
	private String basicPay;
	private String meritPay;
	private String tax;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getBasicPay() {
		return basicPay;
	}

	public void setBasicPay(String basicPay) {
		this.basicPay = basicPay;
	}

	public String getMeritPay() {
		return meritPay;
	}

	public void setMeritPay(String meritPay) {
		this.meritPay = meritPay;
	}

	public String getTax() {
		return tax;
	}

	public void setTax(String tax) {
		this.tax = tax;
	}
}
