package com.dianping.model;

import android.os.Parcelable;

import com.dianping.archive.Decodable;

/**
 * Base of the API response models; {@code a} tells whether the server sent the model.
 */
public abstract class BasicModel implements Parcelable, Decodable {
    public boolean a;

    @Override
    public int describeContents() {
        return 0;
    }
}
