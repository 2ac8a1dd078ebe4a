package com.soldedor.ad.network;

import com.soldedor.ad.network.model.AdResponse;

/** Sends one ad request; null when it could not be sent. */
public interface HttpClient {
    AdResponse execute(AdRequest adRequest, String feedbackData);
}
