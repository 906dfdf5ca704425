package com.torrobex.sdk.ads;

public class AdRequest {

    // how a request is tracked; callers hand in null for the default
    public static class TrackingOptions {
    }
}
