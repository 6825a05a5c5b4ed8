/*
 * Issues a blocking HTTP GET with the Apache client, building a new DefaultHttpClient on each call
 * and returning its HttpResponse, or null when anything throws.
 */
package com.torsara.player.service.download;

import com.torsara.common.logging.ILog;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@Singleton
public class AndroidHttpClient implements IHttpClient {
    private final ILog _log;

    @Inject
    public AndroidHttpClient(ILog log) {
        _log = log.getSubLog(this);
    }

    @Override
    public HttpResponse execute(String requestUrl, int connectionTimeout) {
        try {
            HttpGet getRequest = new HttpGet(requestUrl);
            HttpClient client;
            // Only a positive value sets a connection timeout, given in seconds, so 15 becomes
            // 15000 ms; zero or negative keeps the client defaults.
            if (connectionTimeout > 0) {
                HttpParams httpParameters = new BasicHttpParams();
                // Set the timeout in milliseconds until a connection is established.
                HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout * 1000); // convert to ms
                client = new DefaultHttpClient(httpParameters);
            } else {
                client = new DefaultHttpClient();
            }
            return client.execute(getRequest);
        } catch (Exception e) {
            _log.exception(e, "execute");
            return null;
        }
    }
}
