package com.wandoujia.mariosdk.plugin.api.model.callback;

import com.wandoujia.mariosdk.plugin.api.model.model.PayResult;

/**
 * Stand-in for the channel SDK's callback of the same name.
 */
public interface OnPayFinishedListener {
	void onPayFail(PayResult payResult);

	void onPaySuccess(PayResult payResult);
}
