package com.dianping.picasso.view.command;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.Decoding;
import com.dianping.jscore.model.Unarchived;

/**
 * A command a page script sends to one of its views (scroll to a page, ...); a view kind that
 * takes commands decodes its own subclass (see CommandViewInterface).
 */
public class BaseViewCommandModel implements Decoding {

    @Override
    public void decode(Unarchived unarchived) throws ArchiveException {
        int member;
        while ((member = unarchived.readMemberHash16()) > 0) {
            readExtraProperty(member, unarchived);
        }
    }

    /** Reads one member; the base knows none and skips it. */
    protected void readExtraProperty(int memberId, Unarchived unarchived) throws ArchiveException {
        unarchived.skipAny();
    }
}
