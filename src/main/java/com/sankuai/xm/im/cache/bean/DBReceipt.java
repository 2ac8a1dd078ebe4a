package com.sankuai.xm.im.cache.bean;

import com.sankuai.xm.im.message.bean.Receipt;

/**
 * Stored read-receipt counts of a sent message (table receipt_info), keyed by msgUuid.
 */
public class DBReceipt extends Receipt {
    public static final String TABLE_NAME = "receipt_info";
}
