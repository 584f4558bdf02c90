package com.wandoujia.mariosdk.plugin.api.model.model;

/**
 * Stand-in for the channel SDK's payment result; the callers read nothing from it.
 */
public class PayResult {
}
