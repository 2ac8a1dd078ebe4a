package com.dianping.titans.service;

/**
 * The answer of the bridge access service (nothing in the app asks it).
 */
public class BridgeAccessResult {
}
