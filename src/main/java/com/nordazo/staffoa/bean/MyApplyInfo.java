package com.nordazo.staffoa.bean;

import java.io.Serializable;

/**
 * 一条报销申请；status 0等待审核 1审核中 2通过审核 3已拒绝。编辑时经Intent传递
 */
public class MyApplyInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	private int status;
	private String money;
	private String time;
	private String name;
	private String invoiceId;
	private String receipturl;
	private String starttime;
	private String endtime;
	private String reason;
	private String explain;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInvoiceId() {
		return invoiceId;
	}

	public void setInvoiceId(String invoiceId) {
		this.invoiceId = invoiceId;
	}

	public String getReceipturl() {
		return receipturl;
	}

	public void setReceipturl(String receipturl) {
		this.receipturl = receipturl;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}
}
