package com.dianping.titansmodel.apimodel;

/**
 * The arguments of the bridge call pay (the performer reads none of them).
 */
public class PayArgs {
}
