/*
 * Runs one blocking ad request on whatever thread executes it. The header and optional body of
 * AdRequestData are wrapped in a JSON envelope and POSTed through HttpClientUtil, and the outcome
 * is reported to a NativeAdListener. On a 200 answer, handleHeader checks the result code and
 * copies extra header fields into extraParams. Only if that check passes does parseAds turn the
 * body's ads array into native ad objects. For pause and resume slots, a 200 answer also replaces
 * the shared event store's contents with an empty array.
 */
package selvidor;

import com.xuancai.adsdk.AdSlot;
import com.xuancai.adsdk.XCAdNative;
import com.xuancai.adsdk.XCNativeAd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdRequestTask implements Runnable {
    public final AdSlot adSlot;
    public final String url;
    public final AdRequestData requestData;
    public final int timeoutMillis;
    /**
     * Holds the header fields other than code, msg and requestId from the last accepted answer. It
     * is cleared on each accepted parse and passed to onAdLoaded.
     */
    public final HashMap extraParams;
    public final XCAdNative.NativeAdListener listener;

    public final void run() {
        String url = this.url;
        AdRequestData data = this.requestData;
        JSONObject objectBody = null;
        try {
            objectBody = new JSONObject();
            objectBody.put("head", data.header.toJson());
            JSONObject bodyJson = data.body;
            if (bodyJson != null) {
                objectBody.put("body", bodyJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            objectBody = null;
        }

        // 发送广告请求
        Response response = null;
        // Exceptions are swallowed here. A null response is reported below as onRequestFailed,
        // which is kept separate from an HTTP error status.
        try {
            response = HttpClientUtil.post(url, objectBody.toString(), this.timeoutMillis,
                HttpClientUtil.JSON_MEDIA_TYPE);
        } catch (Exception e) {
        }
        // Only status 200 counts as success. Any other status goes to onError with the code
        // negated, so HTTP errors are negative, server result codes such as 20001 stay positive,
        // and -2 means a JSON problem.
        if (response != null && response.code() == 200) {

            // The event store is created lazily if nothing has set it yet. Its reset happens
            // before the body is parsed, so it takes effect even when the body later turns out to
            // be invalid.
            if (this.adSlot.getEventType().equals("pause") || this.adSlot.getEventType().equals("resume")) {
                AdLogger.log("reset events---------------------------------------------");
                JSONArray ar = new JSONArray();
                if (EventHolder.eventStore == null) {
                    EventHolder.eventStore = new EventCacheStore();
                }
                EventHolder.eventStore.saveEvents(ar);
            }
            try {
                // The whole body is read into memory as a string before it is parsed.
                String responseBody = response.body().string();
                JSONObject root = new JSONObject(responseBody);
                response.close();
                AdLogger.log(root.toString());
                if (handleHeader(root)) {
                    parseAds(root);
                }
            } catch (JSONException | IOException e) {
                e.printStackTrace();
                this.listener.onError(-2, "json make error: " + e);
            }
        } else if (response == null) {
            this.listener.onRequestFailed();
        } else {
            // For example, status 500 with message "Internal Server Error" becomes onError(-500,
            // "Internal Server Error").
            this.listener.onError(-response.code(), response.message());
            response.close();
        }
    }

    /**
     * Returns true only for server code 20000 when a body is present. Any other code, a missing
     * body or a malformed head sends onError and returns false, so parseAds never runs without a
     * body. For head {"code":20000,"msg":"ok","requestId":"r1","ttl":30}, extraParams becomes
     * {ttl=30}.
     */
    public final boolean handleHeader(JSONObject root) {
        try {
            JSONObject head = root.getJSONObject("head");
            int code = head.getInt("code");
            if (code == 20000) {
                if (!root.has("body")) {
                    listener.onError(code, "no body");
                    return false;
                } else {
                    extraParams.clear();
                    Iterator<String> it = head.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        if (!(key.equals("code") || key.equals("msg") || key.equals("requestId")))
                        {
                            extraParams.put(key, head.opt(key));
                        }
                    }
                }
                return true;
            } else {
                String message;
                // Known failure codes map to fixed Chinese messages, and the raw code is passed
                // through unchanged.
                switch(code) {
                    case 20001:
                        message = "无广告返回";
                        break;
                    case 40000:
                        message = "请求参数错误";
                        break;
                    case 40001:
                        message = "请求参数为空";
                        break;
                    case 40002:
                        message = "API版本或requestId错误";
                        break;
                    case 40003:
                        message = "代码位不合法";
                        break;
                    case 40004:
                        message = "代码位无资源配置";
                        break;
                    case 40005:
                        message = "接入方式错误";
                        break;
                    case 40006:
                        message = "媒体类型错误";
                        break;
                    case 40007:
                        message = "代码位达到限制次数";
                        break;
                    case 40008:
                        message = "广告类型错误";
                        break;
                    case 40009:
                        message = "应用包名错误";
                        break;
                    case 40010:
                        message = "竞价请求未带底价";
                        break;
                    case 40011:
                        message = "竞胜价加密错误";
                        break;
                    default:
                        // For example, code 50000 yields the message "unkown error code=50000".
                        message = "unkown error code=" + code;
                }
                listener.onError(code, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onError(-2, "JSON format error!");
        }
        return false;
    }

    /**
     * Entries for which NativeAdBase.fromJson returns null are dropped, so the delivered list can
     * be shorter than the array or empty. A missing ads array or a non-object entry aborts the
     * whole batch with onError(-2), and nothing is delivered.
     */
    public final void parseAds(JSONObject root) {
        ArrayList<XCNativeAd> ads = new ArrayList<XCNativeAd>();
        try {
            JSONObject body = root.getJSONObject("body");
            JSONArray adJsonArray = body.getJSONArray("ads");
            for (int i = 0; i < adJsonArray.length(); ++i) {
                JSONObject adJson = adJsonArray.getJSONObject(i);
                XCNativeAd ad = NativeAdBase.fromJson(adJson);
                if (ad != null) {
                    ads.add(ad);
                }
            }
            listener.onAdLoaded(ads, extraParams);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onError(-2, "json make error: " + e);
        }
    }

    /**
     * 创建广告请求
     */
    public AdRequestTask(XCAdNative.NativeAdListener listener, String url, AdRequestData requestData, int timeoutMillis, AdSlot adSlot) {
        super();
        this.listener = listener;
        this.url = url;
        this.requestData = requestData;
        this.timeoutMillis = timeoutMillis;
        this.adSlot = adSlot;
        // Starts empty so that handleHeader can clear and refill it on each answer.
        this.extraParams = new HashMap();
    }
}
