package com.meituan.passport.plugins.phone;

/**
 * Receives the answer of a security phone look-up.
 */
public abstract class SecurityPhoneCallback {
}
