package com.melleria.sdk.http.callback;

import com.melleria.sdk.http.Call;
import com.melleria.sdk.http.Callback;
import com.melleria.sdk.http.Response;

import java.net.HttpURLConnection;

/**
 * Status 200 goes to onSuccess with the body; any other status goes to onFail with that status,
 * and a transport error to onFail with -1.
 */
public abstract class StringCallback implements Callback {

    @Override
    public void onFailure(Call call, Throwable e) {
        onFail(-1, e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
            onSuccess(response.string());
        } else {
            onFail(response.getResponseCode(), response.getError());
        }
    }

    protected abstract void onSuccess(String body);

    protected abstract void onFail(int code, Throwable throwable);
}
