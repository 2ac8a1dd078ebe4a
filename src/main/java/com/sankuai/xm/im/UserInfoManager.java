/*
 * Fetches a user's vCard through IMClient.queryVCard and holds it in a volatile field that
 * getUserCard reads and reset clears.
 */
package com.sankuai.xm.im;

import com.sankuai.xm.im.vcard.VCard;

/**
 * The logged-in user's own vCard, loaded after login.
 */
public class UserInfoManager {
    private volatile VCard userCard;

    public void load(final long uid) {
        IMClient.getInstance().queryVCard(uid, (short) 1, new Callback<VCard>() {
            @Override
            public void onSuccess(VCard data) {
                // Only a non-null card whose uid matches the requested one is stored; any other
                // reply, or a failure, leaves the previous card.
                if (data != null && data.uid == uid) {
                    userCard = data;
                }
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

    public VCard getUserCard() {
        return userCard;
    }

    public void reset() {
        userCard = null;
    }
}
