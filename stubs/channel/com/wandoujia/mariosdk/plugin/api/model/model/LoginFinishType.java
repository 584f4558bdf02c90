package com.wandoujia.mariosdk.plugin.api.model.model;

/**
 * Stand-in for the channel SDK's login result type.
 */
public enum LoginFinishType {
	LOGIN, CANCEL
}
