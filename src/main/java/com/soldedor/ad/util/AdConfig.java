/*
 * Global static switches for ads, analytics and test mode, plus a mutable set of allowed codes
 * seeded with 1.
 */
package com.soldedor.ad.util;

import java.util.HashSet;
import java.util.Set;

public class AdConfig {
    
    public static boolean adEnabled = true;
    
    public static boolean analyticsEnabled = true;
    
    public static Set<Integer> allowedCodes = new HashSet<>();
    
    public static boolean testMode = false;

    static {
        allowedCodes.add(1);
    }

}
