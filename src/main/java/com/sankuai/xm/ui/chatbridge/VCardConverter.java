/*
 * Copies a contact card's uid, type, name, avatar URL, description, extension and status into a
 * new UIInfo for the UI layer.
 */
package com.sankuai.xm.ui.chatbridge;

import com.sankuai.xm.im.vcard.VCard;
import com.sankuai.xm.ui.entity.UIInfo;

public class VCardConverter {
    public static UIInfo convert(VCard vcard) {
        // A null card yields null instead of an empty UIInfo.
        if (vcard == null) {
            return null;
        }
        UIInfo uiVCard = new UIInfo();
        uiVCard.uid = vcard.uid;
        uiVCard.type = vcard.type;
        uiVCard.name = vcard.name;
        uiVCard.avatarUrl = vcard.avatarUrl;
        uiVCard.description = vcard.description;
        uiVCard.extension = vcard.extension;
        uiVCard.status = vcard.status;
        return uiVCard;
    }
}
