package selvidor;

import com.xuancai.adsdk.XCAdManager;

/**
 * 广告管理器客户端实例化
 */
public final class AdManagerImpl implements XCAdManager {
}
