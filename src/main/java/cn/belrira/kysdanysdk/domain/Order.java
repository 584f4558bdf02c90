/*
 * Holds the answer to an order request; JSONHelper.parseObject fills the private fields by
 * matching JSON keys to field names, so there are getters only.
 */
package cn.belrira.kysdanysdk.domain;

/**
 * 服务器返回的订单
 */
public class Order {
	private int status;
	private String msgCode;
	private String anySdkorderNo;
	private String channelData;

	public int getStatus() {
		return status;
	}

	public String getMsgCode() {
		return msgCode;
	}

	public String getAnySdkorderNo() {
		return anySdkorderNo;
	}

	public String getChannelData() {
		return channelData;
	}
}
