package com.meituan.passport.plugins;

import com.meituan.passport.plugins.phone.SecurityPhoneCallback;

/**
 * Looks up the phone number the carrier vouches for on this device.
 */
public interface SecurityPhonePlugin {
    void requestSecurityPhone(SecurityPhoneCallback callback);
}
