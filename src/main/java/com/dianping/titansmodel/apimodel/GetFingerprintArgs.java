package com.dianping.titansmodel.apimodel;

/**
 * The arguments of the bridge call getFingerprint (the performer reads none of them).
 */
public class GetFingerprintArgs {
}
