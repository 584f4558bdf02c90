package com.wandoujia.mariosdk.plugin.api.model.model;

/**
 * Stand-in for the channel SDK's signed-in player, not yet verified by the game's server.
 */
public class UnverifiedPlayer {
	private final String id;
	private final String token;

	public UnverifiedPlayer(String id, String token) {
		this.id = id;
		this.token = token;
	}

	public String getId() {
		return id;
	}

	public String getToken() {
		return token;
	}
}
