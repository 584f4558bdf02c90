/*
 * Field names must equal the answer's JSON keys exactly, since parseObject sets fields by name and
 * leaves unmatched ones null; the five names recur in UserInfo, which the game gets with code 3.
 */
package cn.belrira.kysdanysdk.domain;

/**
 * token结果中的用户数据
 */
public class TokenResultData {
	private String accessToken;
	private String channelData;
	private String userLastServer;
	private String userServers;
	private String userLastTime;

	public String getAccessToken() {
		return accessToken;
	}

	public String getChannelData() {
		return channelData;
	}

	public String getUserLastServer() {
		return userLastServer;
	}

	public String getUserServers() {
		return userServers;
	}

	public String getUserLastTime() {
		return userLastTime;
	}
}
