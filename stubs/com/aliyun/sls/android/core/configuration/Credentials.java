/*
 * Stand-in for the cloud log service SDK's credentials (com.aliyun.sls.android, not served by any
 * registry here): the endpoint, project and access key that uploads use, and the network
 * diagnosis part with its service key and the extension fields added to each diagnosis result.
 */
package com.aliyun.sls.android.core.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

public class Credentials {
    public String endpoint;
    public String project;
    public String accessKeyId;
    public String accessKeySecret;
    private final NetworkDiagnosisCredentials mNetworkDiagnosisCredentials = new NetworkDiagnosisCredentials();

    public NetworkDiagnosisCredentials getNetworkDiagnosisCredentials() {
        return mNetworkDiagnosisCredentials;
    }

    public static class NetworkDiagnosisCredentials {
        /** Authorises the hosted probe service; the stand-in probes from the device and need none. */
        public String secretKey;
        public final Map<String, String> extension = new LinkedHashMap<>();
    }
}
