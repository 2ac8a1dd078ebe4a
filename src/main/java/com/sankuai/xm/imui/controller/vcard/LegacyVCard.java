/*
 * Builds a VCard through VCard.create and copies its fields into a new LegacyVCard, giving callers
 * the legacy subtype.
 */
package com.sankuai.xm.imui.controller.vcard;

import com.sankuai.xm.im.vcard.VCard;

@Deprecated
public class LegacyVCard extends VCard {

    public static LegacyVCard create2(long UUID, int iVersion, short vcardTypes) {
        VCard vCard = VCard.create(UUID, iVersion, vcardTypes);
        LegacyVCard item = new LegacyVCard();
        item.copyFrom(vCard);
        return item;
    }
}
