package com.nordazo.staffoa.bean;

/**
 * 省、市或区县：名称与地区编码
 */
public class AreaItemEntity {

	private String areaCode;
	private String name;

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
