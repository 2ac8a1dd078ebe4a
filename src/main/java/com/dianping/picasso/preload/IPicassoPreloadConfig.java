package com.dianping.picasso.preload;

import com.dianping.dataservice.mapi.MApiService;

/**
 * What the host gives the preloader: the API service its bundle list request goes through.
 */
public interface IPicassoPreloadConfig {
    MApiService getMApiService();
}
