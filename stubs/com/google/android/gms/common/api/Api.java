package com.google.android.gms.common.api;

/**
 * Stand-in for play-services-base's Api: names an API given to GoogleApiClient.Builder.addApi.
 */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
