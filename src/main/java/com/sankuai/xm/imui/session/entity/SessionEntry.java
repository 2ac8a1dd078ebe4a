/*
 * Extends the base session record with UI state (pin and mute flags, draft text, a contact card
 * and a list of at-me entries). The draft text is recomputed from the last message whenever the
 * base session data is updated.
 */
package com.sankuai.xm.imui.session.entity;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.im.vcard.VCard;
import com.sankuai.xm.imui.common.util.MessageUtils;
import com.sankuai.xm.imui.controller.group.bean.AtMeInfo;

import java.util.List;

public class SessionEntry extends Session {
    private boolean pinned;
    private boolean muted;
    private String draftText;
    private VCard vcard;
    private List<AtMeInfo> atMeList;

    public SessionEntry() {

    }

    public SessionEntry(Session sourceEntry) {
        update(sourceEntry);
    }

    @Override
    public void update(Session sourceEntry) {
        // A null source is ignored, leaving every field, including the draft, as it was.
        if (sourceEntry != null) {
            super.update(sourceEntry);
            // The draft is rebuilt from the source's last message for the current IM user id on
            // every update.
            final String draftText = MessageUtils.getDraftText(sourceEntry.getLastMessage(), IMClient.getInstance().getUid());
            setDraftText(draftText);
        }
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isMuted() {
        return muted;
    }

    public String getDraftText() {
        return draftText;
    }

    public void setDraftText(String draftText) {
        this.draftText = draftText;
    }

    public VCard getVcard() {
        return vcard;
    }

    /**
     * The session's card (name and avatar).
     */
    public VCard getContactInfo() {
        // Returns the same field as getVcard.
        return vcard;
    }

    public void setVcard(VCard vcard) {
        this.vcard = vcard;
    }

    public List<AtMeInfo> getAtMeList() {
        return atMeList;
    }

    public void setAtMeList(List<AtMeInfo> atMeList) {
        this.atMeList = atMeList;
    }

    public long getLastStamp() {
        // Returns 0 when the session has no last message.
        return getLastMessage() == null ? 0 : getLastMessage().getSts();
    }
}
