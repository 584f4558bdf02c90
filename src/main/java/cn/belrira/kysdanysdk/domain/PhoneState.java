/*
 * Holds device details through setters only, with no getters. JSONHelper.toJSON reads fields by
 * reflection and uses each field name as the JSON key, so names as spelt here, such as iesi,
 * screenHight and ram_avaliable, would be the keys written. The test's deviceInformation payload
 * is decoded and read for screenWidth, a key that matches the field of that name.
 */
package cn.belrira.kysdanysdk.domain;

/**
 * 上传服务器的手机信息
 */
public class PhoneState {
	private String imei;
	private String iesi;
	private String mac;
	private String phoneType;
	private String ram_max;
	private String ram_avaliable;
	private int screenWidth;
	private int screenHight;
	private String cpu_max;
	private String cpu_avaliable;
	private String sysVersion;

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setIesi(String iesi) {
		this.iesi = iesi;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}

	public void setRam_max(String ram_max) {
		this.ram_max = ram_max;
	}

	public void setRam_avaliable(String ram_avaliable) {
		this.ram_avaliable = ram_avaliable;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void setScreenHight(int screenHight) {
		this.screenHight = screenHight;
	}

	public void setCpu_max(String cpu_max) {
		this.cpu_max = cpu_max;
	}

	public void setCpu_avaliable(String cpu_avaliable) {
		this.cpu_avaliable = cpu_avaliable;
	}

	public void setSysVersion(String sysVersion) {
		this.sysVersion = sysVersion;
	}
}
