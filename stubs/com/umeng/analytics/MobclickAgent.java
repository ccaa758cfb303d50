// Stand-in for Umeng's MobclickAgent: page statistics are not collected, so both calls do nothing.
package com.umeng.analytics;

public class MobclickAgent {

    private MobclickAgent() {
    }

    /**
     * Records nothing, unlike Umeng, which starts timing the page.
     */
    public static void onPageStart(String pageName) {
        // 不统计
    }

    public static void onPageEnd(String pageName) {
        // 不统计
    }
}
