/*
 * Sends queued tracking urls one at a time from a single background thread, which start launches
 * on its first call. drainQueue loops forever: it requests the url at the head of the queue, then
 * removes it whether or not the request worked, so each url is tried once. When the queue is empty
 * it sleeps 500 ms.
 */
package selvidor;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public abstract class TrackingUrlSender {

    public static final ConcurrentLinkedQueue pendingUrls = new ConcurrentLinkedQueue();
    public static boolean started = false;

    public static void drainQueue() {
        while (true) {
            boolean processed;
            String url = (String) pendingUrls.peek();
            if (url == null) {
                processed = false;
            } else {
                try {
                    MediaType mediaType = HttpClientUtil.mediaType;
                    try {
                        OkHttpClient.Builder builder = new OkHttpClient.Builder();
                        builder.c(3500, TimeUnit.MILLISECONDS);
                        builder.b().v(new Request.Builder().p(url).a()).execute().close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Peeked first and polled only after the request, so the url stays queued while it
                // is being sent.
                pendingUrls.poll();
                processed = true;
            }
            if (!processed) {
                PermissionUtil.sleep(500L);
            }
        }
    }

    public static void start() {
        if (started) {
            return;
        }
        started = true;

        new Thread(() -> TrackingUrlSender.drainQueue()).start();
    }
}
