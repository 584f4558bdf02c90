/*
 * JSONHelper.parseObject fills this from the sign-in answer. data is parsed as a nested object and
 * stays null when its key is missing or JSON null.
 */
package cn.belrira.kysdanysdk.domain;

/**
 * 服务器返回的token和服务器列表
 */
public class TokenResult {
	private int status;
	private String msgCode;
	private TokenResultData data;

	public int getStatus() {
		return status;
	}

	public String getMsgCode() {
		return msgCode;
	}

	public TokenResultData getData() {
		return data;
	}
}
