/*
 * Holds optional session settings: database options, a set of short type codes, a type mapping,
 * database settings and two flags. Each field starts null and only getters are shown. The flags
 * are boxed Booleans, so callers must handle null as well as true and false.
 */
package com.sankuai.xm.im;

import com.sankuai.xm.base.db.DatabaseManager;

import java.util.Map;
import java.util.Set;

public class SessionState {
    private DatabaseManager.Options dbOption = null;
    private Set<Short> typeSet = null;
    private Map<TypeMapping.Key, TypeMapping.Value> typeMap = null;
    private com.sankuai.xm.base.db.DBSettings database = null;
    private Boolean enabled = null;
    private Boolean readOnly = null;

    public DatabaseManager.Options getDbOption() {
        return dbOption;
    }

    public Set<Short> getTypeSet() {
        return typeSet;
    }

    public Map<TypeMapping.Key, TypeMapping.Value> getTypeMap() {
        return typeMap;
    }

    public com.sankuai.xm.base.db.DBSettings getDatabase() {
        return database;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public Boolean getReadOnly() {
        return readOnly;
    }
}
