/*
 * Stand-in for the app store's standard integrity API (com.google.android.play.core.integrity),
 * whose service needs the device's app store, absent here. Preparing gives a token provider for
 * the cloud project at once; each token it issues is the URL-safe Base64 (no padding) of the JSON
 * {"requestHash","packageName","cloudProjectNumber","timestampMillis"}, which the stand-in server
 * decodes and checks against the request hash posted beside it. The tasks are of the served tasks
 * library's Task type but completed ones of their own: the library's Task implementation needs
 * absent basement classes to hand out a result.
 */
package com.google.android.play.core.integrity;

import android.app.Activity;
import android.util.Base64;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

public class StandardIntegrityManager {
    private final String mPackageName;

    StandardIntegrityManager(String packageName) {
        mPackageName = packageName;
    }

    /**
     * The task is returned already successful, with no call to the Play service and no way to
     * fail, unlike the library, where preparing completes later and can fail.
     */
    public Task<StandardIntegrityTokenProvider> prepareIntegrityToken(PrepareIntegrityTokenRequest request) {
        return new DoneTask<>(new StandardIntegrityTokenProvider(mPackageName, request.mCloudProjectNumber));
    }

    public static class StandardIntegrityTokenProvider {
        private final String mPackageName;
        private final long mCloudProjectNumber;

        StandardIntegrityTokenProvider(String packageName, long cloudProjectNumber) {
            mPackageName = packageName;
            mCloudProjectNumber = cloudProjectNumber;
        }

        public Task<StandardIntegrityToken> request(StandardIntegrityTokenRequest request) {
            // The token is the verdict itself as plain JSON in URL-safe Base64, so a server here
            // can decode it directly, unlike the library's token, which is encrypted and has to be
            // decoded by Google's servers.
            String verdict = "{\"requestHash\":" + JSONObject.quote(request.mRequestHash)
                    + ",\"packageName\":" + JSONObject.quote(mPackageName)
                    + ",\"cloudProjectNumber\":" + mCloudProjectNumber
                    + ",\"timestampMillis\":" + System.currentTimeMillis() + "}";
            return new DoneTask<>(new StandardIntegrityToken(Base64.encodeToString(verdict.getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING)));
        }
    }

    public static class StandardIntegrityToken {
        private final String mToken;

        StandardIntegrityToken(String token) {
            mToken = token;
        }

        public String token() {
            return mToken;
        }
    }

    public static class PrepareIntegrityTokenRequest {
        final long mCloudProjectNumber;

        PrepareIntegrityTokenRequest(long cloudProjectNumber) {
            mCloudProjectNumber = cloudProjectNumber;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private long mCloudProjectNumber;

            public Builder setCloudProjectNumber(long cloudProjectNumber) {
                mCloudProjectNumber = cloudProjectNumber;
                return this;
            }

            public PrepareIntegrityTokenRequest build() {
                return new PrepareIntegrityTokenRequest(mCloudProjectNumber);
            }
        }
    }

    public static class StandardIntegrityTokenRequest {
        final String mRequestHash;

        StandardIntegrityTokenRequest(String requestHash) {
            mRequestHash = requestHash;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private String mRequestHash;

            public Builder setRequestHash(String requestHash) {
                mRequestHash = requestHash;
                return this;
            }

            public StandardIntegrityTokenRequest build() {
                return new StandardIntegrityTokenRequest(mRequestHash);
            }
        }
    }

    /** A task that has succeeded with its result: success listeners get it (on the main thread unless an executor is given). */
    static final class DoneTask<T> extends Task<T> {
        private final T mResult;

        DoneTask(T result) {
            mResult = result;
        }

        @Override
        public Task<T> addOnSuccessListener(Executor executor, OnSuccessListener<? super T> listener) {
            executor.execute(() -> listener.onSuccess(mResult));
            return this;
        }

        @Override
        public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
            return addOnSuccessListener(TaskExecutors.MAIN_THREAD, listener);
        }

        @Override
        public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
            return addOnSuccessListener(TaskExecutors.MAIN_THREAD, listener);
        }

        @Override
        public Task<T> addOnFailureListener(OnFailureListener listener) {
            return this;
        }

        @Override
        public Task<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
            return this;
        }

        @Override
        public Task<T> addOnFailureListener(Executor executor, OnFailureListener listener) {
            return this;
        }

        @Override
        public T getResult() {
            return mResult;
        }

        @Override
        public <X extends Throwable> T getResult(Class<X> type) {
            return mResult;
        }

        @Override
        public Exception getException() {
            return null;
        }

        @Override
        public boolean isComplete() {
            return true;
        }

        @Override
        public boolean isSuccessful() {
            return true;
        }

        @Override
        public boolean isCanceled() {
            return false;
        }
    }
}
