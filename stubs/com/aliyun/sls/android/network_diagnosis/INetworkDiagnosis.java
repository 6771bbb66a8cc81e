/*
 * Stand-in for the cloud log service SDK's network diagnosis interface (com.aliyun.sls.android,
 * not served by any registry here): the probes, each answering its callback with a Response whose
 * content is the result as JSON (see NetworkDiagnosis).
 */
package com.aliyun.sls.android.network_diagnosis;

import java.util.Map;

public interface INetworkDiagnosis {

    void ping(PingRequest request, Callback callback);

    void tcpPing(TcpPingRequest request, Callback callback);

    void mtr(MtrRequest request, Callback callback);

    void http(HttpRequest request, Callback callback);

    void updateExtensions(Map<String, String> extensions);

    class Request {
        public String domain;
    }

    class PingRequest extends Request {
    }

    class TcpPingRequest extends Request {
        public int port;
    }

    class MtrRequest extends Request {
    }

    /** domain is the whole address; one without a scheme is taken as http, ws and wss as http and https. */
    class HttpRequest extends Request {
    }

    class Response {
        public String content;
    }

    interface Callback {
        void onComplete(Response response);
    }
}
