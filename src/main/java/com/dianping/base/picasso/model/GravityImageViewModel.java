/*
 * Declares an image model type that adds no fields of its own. It reuses ImageModel decoding
 * unchanged and only supplies a factory for new instances and arrays.
 */
package com.dianping.base.picasso.model;

import com.dianping.jscore.model.DecodingFactory;
import com.dianping.picasso.model.ImageModel;

public class GravityImageViewModel extends ImageModel {
    public static final DecodingFactory<GravityImageViewModel> PICASSO_DECODER = new DecodingFactory<GravityImageViewModel>() {
        @Override
        public GravityImageViewModel[] createArray(int size) {
            return new GravityImageViewModel[size];
        }

        @Override
        public GravityImageViewModel createInstance() {
            return new GravityImageViewModel();
        }
    };
}
