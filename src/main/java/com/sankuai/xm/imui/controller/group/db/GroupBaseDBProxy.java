package com.sankuai.xm.imui.controller.group.db;

import com.sankuai.xm.imui.controller.db.PersonalDBProxy;

/**
 * The groups' base data in the personal database.
 */
public class GroupBaseDBProxy extends CallbackHelper {
    private final PersonalDBProxy dbProxy;

    public GroupBaseDBProxy(PersonalDBProxy dbProxy) {
        this.dbProxy = dbProxy;
    }
}
