/*
 * Public fields given to the listener; the test's login expects channelld 12, gameId 1001 and
 * serverId equal to the server passed to login.
 */
package cn.belrira.kysdanysdk.domain;

/**
 * 回调给游戏的用户信息
 */
public class UserInfo {
	public String accessToken;
	public String channelData;
	public String userLastServer;
	public String userServers;
	public String userLastTime;
	public String channelld;
	public String gameId;
	public String serverId;
}
