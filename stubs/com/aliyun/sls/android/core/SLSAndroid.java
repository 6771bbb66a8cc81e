/*
 * Stand-in for the cloud log service SDK's entry point (com.aliyun.sls.android, not served by any
 * registry here). With network diagnosis enabled, the credentials give NetworkDiagnosis a log
 * client for the logstore "network_diagnosis" of the credentials' project; an upload refused as
 * unauthorised or invalid is passed to the registered credentials callback, which may set new
 * credentials.
 */
package com.aliyun.sls.android.core;

import android.content.Context;

import com.aliyun.sls.android.core.configuration.Credentials;
import com.aliyun.sls.android.network_diagnosis.NetworkDiagnosis;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;

public final class SLSAndroid {
    private static final String DIAGNOSIS_LOGSTORE = "network_diagnosis";

    public interface OptionConfiguration {
        void onConfiguration(Configuration configuration);
    }

    public static class Configuration {
        public boolean enableNetworkDiagnosis;
    }

    public interface CredentialsCallback {
        void onCall(String feature, LogProducerResult result);
    }

    private static Context sContext;
    private static boolean sDiagnosisEnabled;
    private static volatile CredentialsCallback sCredentialsCallback;

    public static void initialize(Context context, Credentials credentials, OptionConfiguration optionConfiguration) {
        Configuration configuration = new Configuration();
        optionConfiguration.onConfiguration(configuration);
        sContext = context;
        sDiagnosisEnabled = configuration.enableNetworkDiagnosis;
        setCredentials(credentials);
    }

    public static void registerCredentialsCallback(CredentialsCallback callback) {
        sCredentialsCallback = callback;
    }

    /** A diagnosis client that cannot be built (a bad endpoint) leaves diagnosis off. */
    public static void setCredentials(Credentials credentials) {
        if (!sDiagnosisEnabled) {
            return;
        }
        NetworkDiagnosis.getInstance().updateExtensions(credentials.getNetworkDiagnosisCredentials().extension);
        LogProducerConfig config = new LogProducerConfig(sContext);
        config.setEndpoint(credentials.endpoint);
        config.setProject(credentials.project);
        config.setLogstore(DIAGNOSIS_LOGSTORE);
        config.setAccessKeyId(credentials.accessKeyId);
        config.setAccessKeySecret(credentials.accessKeySecret);
        LogProducerClient client = null;
        try {
            client = new LogProducerClient(config, (result, errorMessage, requestId, statusCode, latency) -> {
                CredentialsCallback callback = sCredentialsCallback;
                if (callback != null && result != LogProducerResult.LOG_PRODUCER_OK.ordinal()) {
                    callback.onCall(DIAGNOSIS_LOGSTORE, LogProducerResult.values()[result]);
                }
            });
        } catch (LogProducerException e) {
            e.printStackTrace();
        }
        NetworkDiagnosis.getInstance().setClient(client);
    }
}
