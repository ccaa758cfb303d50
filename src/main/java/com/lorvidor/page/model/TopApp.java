package com.lorvidor.page.model;

import com.lorvidor.main.util.Constants;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 精品软件的一批安装：开始后等每个软件装好，全部装好即结束
 */
public class TopApp {

    private static TopApp instance;

    // 还没装好的包名
    private final Set<String> pending = new LinkedHashSet<>();

    // 开始这批安装时的工号
    private int workId = 0;

    public static synchronized TopApp getInstance() {
        if (instance == null) {
            instance = new TopApp();
        }
        return instance;
    }

    /**
     * 开始一批安装
     */
    public synchronized void start(Collection<String> packageNames) {
        pending.clear();
        pending.addAll(packageNames);
        workId = Constants.workId;
    }

    /**
     * 某个软件装好了
     */
    public synchronized void onInstalled(String packageName) {
        pending.remove(packageName);
    }

    /**
     * 还有软件没装好
     */
    public synchronized boolean isRunning() {
        return !pending.isEmpty();
    }

    /**
     * 没有进行中的安装，或者进行中的安装属于当前登录的工号
     */
    public synchronized boolean isValid() {
        return pending.isEmpty() || workId == Constants.workId;
    }

    /**
     * 放弃这批安装
     */
    public synchronized void clear() {
        pending.clear();
        workId = 0;
    }
}
