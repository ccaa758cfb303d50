package selvidor;

import com.xuancai.adsdk.XCAdNative;

import java.util.List;
import java.util.Map;

/**
 * 空的信息流广告监听器
 */
public final class NativeAdListenerEmpty implements XCAdNative.NativeAdListener {

    /**
     * 错误回调
     *
     * @param code
     * @param message
     */
    @Override
    public final void onError(int code, String message) {
    }

    /**
     * 成功回调
     *
     * @param ads
     * @param extras
     */
    @Override
    public final void onAdLoaded(List ads, Map extras) {
    }

    /**
     * 请求失败回调
     */
    @Override
    public final void onRequestFailed() {
    }
}
