/*
 * Supplies a Gson; RequestBase uses a plain Gson when none is given.
 */
package com.sankuai.model;

import com.google.gson.Gson;

public interface GsonProvider {
    Gson get();
}
