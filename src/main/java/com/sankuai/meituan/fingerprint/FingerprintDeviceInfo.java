package com.sankuai.meituan.fingerprint;

/** The device side of the fingerprint; its values are collected by the guard's DFP collector. */
public class FingerprintDeviceInfo {
}
