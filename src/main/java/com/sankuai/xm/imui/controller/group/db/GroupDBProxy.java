package com.sankuai.xm.imui.controller.group.db;

import com.sankuai.xm.imui.controller.db.PersonalDBProxy;

/**
 * The groups' members in the personal database.
 */
public class GroupDBProxy extends CallbackHelper {
    private final PersonalDBProxy dbProxy;

    public GroupDBProxy(PersonalDBProxy dbProxy) {
        this.dbProxy = dbProxy;
    }
}
