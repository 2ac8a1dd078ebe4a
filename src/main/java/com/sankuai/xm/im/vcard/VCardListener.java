package com.sankuai.xm.im.vcard;

/**
 * Told when a vCard was fetched anew from the server.
 */
public interface VCardListener {
    void onVCardChanged(VCard vCard);
}
