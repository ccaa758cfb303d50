/*
 * Tracks one batch of installs as a process-wide singleton. start opens the batch and records the
 * current work id, add collects package names only while it runs, and onInstalled ends it when the
 * last pending name is removed. isValid lets callers tell whether a running batch belongs to
 * another login. All methods lock the one instance, so threads see a consistent set.
 */
package com.lorvidor.page.model;

import com.lorvidor.main.util.Constants;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 精品软件的一批安装：打开精品页即开始（运行中主界面不再自动打开精品页），
 * 之后点过安装的软件都装好、或退出登录时结束
 */
public class TopApp {

    private static TopApp instance;

    private boolean running = false;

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
    public synchronized void start() {
        running = true;
        pending.clear();
        workId = Constants.workId;
    }

    /**
     * 运行中点了安装的软件算在这一批里
     */
    public synchronized void add(String packageName) {
        if (running) {
            pending.add(packageName);
        }
    }

    /**
     * 某个软件装好了；这一批都装好即结束
     */
    public synchronized void onInstalled(String packageName) {
        // A name not in the set, or a repeated report, changes nothing; a batch started with no
        // adds stays running until clear.
        if (pending.remove(packageName) && pending.isEmpty()) {
            running = false;
        }
    }

    public synchronized boolean isRunning() {
        return running;
    }

    /**
     * 没有进行中的安装，或者进行中的安装属于当前登录的工号
     */
    public synchronized boolean isValid() {
        return !running || workId == Constants.workId;
    }

    /**
     * 放弃这批安装
     */
    public synchronized void clear() {
        running = false;
        pending.clear();
        workId = 0;
    }
}
