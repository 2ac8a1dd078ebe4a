package com.sankuai.xm.imui.controller.passport;

/**
 * Where the passport (account name) of the logged-in user comes from.
 */
public interface PassportProvider {
    String getPassport();

    boolean isPassportUsable();
}
