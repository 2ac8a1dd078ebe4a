/*
 * Maps an integer primitive-type code to a SQLite storage affinity and then to the column type
 * keyword used in SQL. toSqlType depends on toAffinity, so both agree on the code table.
 */
package com.sankuai.xm.tinyormapt.entity;

public class SqlTypes {
    // Affinity codes: 0 INTEGER, 1 REAL, 2 TEXT, 3 BLOB
    public static int toAffinity(int primitiveType) {
        byte type;
        switch(primitiveType) {
            // Codes 1 and 10 map to TEXT.
            case 1:
            case 10:
                type = 2;
                break;
            case 2:
            case 5:
            case 6:
            case 7:
            case 8:
            case 11:
                type = 0;
                break;
            // Codes 3 and 4 map to REAL, for example toSqlType(4) gives " REAL ".
            case 3:
            case 4:
                type = 1;
                break;
            // Any code not listed, including zero or negatives, falls through to BLOB.
            default:
                type = 3;
        }

        return type;
    }

    public static String toSqlType(int primitiveType) {
        String sqlType;
        switch(toAffinity(primitiveType)) {
            case 0:
                // The padding spaces let the keyword be concatenated straight between a column
                // name and what follows it.
                sqlType = " INTEGER ";
                break;
            case 1:
                sqlType = " REAL ";
                break;
            case 2:
                sqlType = " TEXT ";
                break;
            default:
                sqlType = " BLOB ";
        }

        return sqlType;
    }
}
