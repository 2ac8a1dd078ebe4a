package com.dianping.titansmodel.apimodel;

/**
 * The arguments of the bridge call bind (the performer reads none of them).
 */
public class BindArgs {
}
