package com.meituan.android.mtnb.checkauth;

import java.util.Arrays;
import java.util.List;

/**
 * The hosts whose pages the bridge trusts without asking the authority server: the listed domains
 * and their subdomains.
 */
public class ValidDomainSet {

    public static final List<String> DOMAINS = Arrays.asList("mainsite.example", "corp.example", "reviews.example");

    public static boolean isValidDomain(String host) {
        if (host == null) {
            return false;
        }
        String h = host.toLowerCase();
        for (String domain : DOMAINS) {
            if (h.equals(domain) || h.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }
}
