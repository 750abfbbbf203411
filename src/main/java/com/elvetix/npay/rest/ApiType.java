package com.elvetix.npay.rest;

/** Where a request's URL lies: under the in-app API, under the base API, or given whole. */
public enum ApiType {
    INAPP, V1, NO_TYPE
}
