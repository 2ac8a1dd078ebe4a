/*
 * Invokes a method named by a string with one argument object.
 */
package com.dianping.gcdynamicmodule.protocols;

public interface MethodCaller {
    void callMethod(String method, Object object);
}
