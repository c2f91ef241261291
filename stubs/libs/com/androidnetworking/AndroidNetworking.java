/*
 * Stand-in for the Fast Android Networking library (com.androidnetworking), which no registry here
 * serves: the entry points the app calls. Requests go through OkHttp; answers come on the main looper.
 */
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    public static ANRequest.Builder get(String url) {
        return new ANRequest.Builder("GET", url);
    }

    public static ANRequest.Builder post(String url) {
        return new ANRequest.Builder("POST", url);
    }

    public static ANRequest.Builder put(String url) {
        return new ANRequest.Builder("PUT", url);
    }

    public static void cancel(Object tag) {
        ANRequest.cancel(tag);
    }
}
