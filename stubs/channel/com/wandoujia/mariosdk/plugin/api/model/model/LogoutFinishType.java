package com.wandoujia.mariosdk.plugin.api.model.model;

/**
 * Stand-in for the channel SDK's logout result type.
 */
public enum LogoutFinishType {
	LOGOUT
}
