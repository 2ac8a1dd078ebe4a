package com.soldedor.ad.network.model;

/** The answer of the ad server: its http code and body. */
public interface AdResponse {
    int getCode();

    String getBody();
}
