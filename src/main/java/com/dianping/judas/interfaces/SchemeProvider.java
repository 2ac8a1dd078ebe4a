package com.dianping.judas.interfaces;

/**
 * A page that names the scheme (URL host) it was opened with.
 */
public interface SchemeProvider {
    String getScheme();
}
