/*
 * Stand-in for android.net.http.AndroidHttpClient, which the Android 15 runtime no longer has and
 * no registry serves. SpiReader.createHttpStack names it for API levels below 9 only; this keeps
 * just newInstance(String) and hands the work on to Apache httpclient's DefaultHttpClient.
 */
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient extends DefaultHttpClient {

    private AndroidHttpClient() {
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return client;
    }
}
