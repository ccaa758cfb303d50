package selvidor;

import com.xuancai.adsdk.DislikeInfo;

/**
 * 空dislikeinfo类
 */
public final class EmptyDislikeInfo implements DislikeInfo {
}
