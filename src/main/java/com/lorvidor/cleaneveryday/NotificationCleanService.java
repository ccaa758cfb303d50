/*
 * Notification listener that publishes itself in the static instance while the system keeps it
 * connected and clears it on disconnect. Other screens read and cancel notifications through it.
 */
package com.lorvidor.cleaneveryday;

import android.service.notification.NotificationListenerService;

/**
 * 读通知栏的服务：用户在系统设置里允许后由系统连上，通知栏清理页通过它读取和清除通知
 */
public class NotificationCleanService extends NotificationListenerService {

    // 连上时的实例，没连上为 null
    public static NotificationCleanService instance;

    @Override
    public void onListenerConnected() {
        instance = this;
    }

    @Override
    public void onListenerDisconnected() {
        instance = null;
    }
}
