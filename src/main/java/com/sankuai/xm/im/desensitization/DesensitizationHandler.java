package com.sankuai.xm.im.desensitization;

import com.sankuai.xm.im.IMCallback;
import com.sankuai.xm.im.vcard.VCard;
import com.sankuai.xm.im.vcard.entity.VCardInfo;

/**
 * Masks the parts of a vCard section that a card's status keeps from the viewer.
 */
public interface DesensitizationHandler {
    void desensitize(VCardInfo vCardSection, VCard vCard, IMCallback<VCardInfo> callback);
}
