// Stand-in for the host's request contract: a request names its API path; BtsHttpClient sends its
// public fields as JSON.
package com.didi.carmate.common.net.http;

public interface BtsApiRequest {
    String getApiPath();
}
