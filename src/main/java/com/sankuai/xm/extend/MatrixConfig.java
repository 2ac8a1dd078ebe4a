package com.sankuai.xm.extend;

/**
 * Remote configuration of the host: getConfig by name; logEvent registers a listener for changes.
 *
 * @hide
 */
public interface MatrixConfig {
    String getConfig(String configName);

    void logEvent(EventRecord eventRecord);

    void logEventAsync(EventRecord eventRecord);
}
