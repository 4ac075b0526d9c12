/*
 * Stand-in for Google Play services' shrunk SMS retriever client (zzi): the connected service.
 */
package com.google.android.gms.internal.auth_api_phone;

import com.google.android.gms.common.api.Api;

public class zzi implements Api.Client {
    private final zze service;

    public zzi(zze service) {
        this.service = service;
    }

    public Object getService() {
        return service;
    }
}
