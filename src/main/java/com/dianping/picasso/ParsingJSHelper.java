package com.dianping.picasso;

import android.content.Context;

/**
 * The context model decoding works out pixel sizes with (set when the runtime starts).
 */
public class ParsingJSHelper {
    public static Context sContext;
}
