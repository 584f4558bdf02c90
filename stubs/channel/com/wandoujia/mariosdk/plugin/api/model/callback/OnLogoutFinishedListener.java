package com.wandoujia.mariosdk.plugin.api.model.callback;

import com.wandoujia.mariosdk.plugin.api.model.model.LogoutFinishType;

/**
 * Stand-in for the channel SDK's callback of the same name.
 */
public interface OnLogoutFinishedListener {
	void onLoginFinished(LogoutFinishType type);
}
