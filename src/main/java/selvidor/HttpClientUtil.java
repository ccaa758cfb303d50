/*
 * Blocking HTTP POST helper built on OkHttp, creating a new client for every call.
 */
package selvidor;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class HttpClientUtil {
    public static final MediaType JSON_MEDIA_TYPE = MediaType.f("application/json; charset=utf-8");

    /**
     * Returns the response, or null when building or executing the call throws; the caller must
     * close a non-null response. A timeout of 0 or less becomes 3 seconds. Any other value is
     * taken as milliseconds, so 5000 means 5 s, and is passed to the builder's c call. A null
     * media type falls back to application/octet-stream.
     */
    public static Response post(String url, String data, int timeout, MediaType mediaType) {

        final byte[] array = data.getBytes(StandardCharsets.UTF_8);

        Response response = null;
        OkHttpClient client;
        try {
            client = new OkHttpClient.Builder().c(timeout <= 0 ? 3 : timeout, (timeout <= 0) ? TimeUnit.SECONDS : TimeUnit
                    .MILLISECONDS).build();

            RequestBody body = RequestBody.create(array, mediaType == null ? MediaType.f("application/octet-stream") : mediaType);

            Request request = new Request.Builder().url(url).k(body).build();

            Call call = client.newCall(request);
            response = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;

    }

}
