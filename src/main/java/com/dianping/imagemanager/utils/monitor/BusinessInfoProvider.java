package com.dianping.imagemanager.utils.monitor;

/**
 * A page (context) that names the business and extra info for its image monitor reports.
 */
public interface BusinessInfoProvider {
    String getBusiness();

    String getExtra();
}
