package com.melleria.sdk.http;

/**
 * onResponse is called for every HTTP status, onFailure only for transport errors.
 */
public interface Callback {
    void onFailure(Call call, Throwable e);

    void onResponse(Call call, Response response);
}
