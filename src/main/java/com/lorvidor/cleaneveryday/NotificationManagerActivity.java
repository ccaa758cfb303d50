/*
 * Notification clean list built on CleanListActivity. Items are the clearable active notifications
 * read through NotificationCleanService.instance. Clearing cancels each selected one by key and
 * drops it from the list without reloading. Without a connected listener the list is empty and the
 * user is sent to the listener settings.
 */
package com.lorvidor.cleaneveryday;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.widget.TextView;

import com.lorvidor.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知栏清理：列出通知栏里能清除的通知，清除选中的通知
 */
public class NotificationManagerActivity extends CleanListActivity<StatusBarNotification> {

    public NotificationManagerActivity() {
        super("通知栏清理");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the listener is not connected, loadItems returns an empty list, so the empty view
        // shows this hint instead.
        if (NotificationCleanService.instance == null) {
            // 还没有读通知的权限：去系统设置里打开
            ((TextView) findViewById(R.id.tv_no_data)).setText("请允许读取通知后再清理");
            startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads when the user comes back, for example from the listener settings, so a newly
        // connected service is picked up.
        load();
    }

    @Override
    protected List<StatusBarNotification> loadItems() {
        List<StatusBarNotification> list = new ArrayList<>();
        NotificationCleanService service = NotificationCleanService.instance;
        if (service != null) {
            for (StatusBarNotification sbn : service.getActiveNotifications()) {
                // Ongoing and other non-clearable notifications are left out.
                if (sbn.isClearable()) {
                    list.add(sbn);
                }
            }
        }
        return list;
    }

    @Override
    protected String itemName(StatusBarNotification item) {
        CharSequence title = item.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
        // Falls back to the posting package name when the notification has no title.
        return title != null ? title.toString() : item.getPackageName();
    }

    @Override
    protected String itemDesc(StatusBarNotification item) {
        return item.getPackageName();
    }

    @Override
    protected String actionText() {
        return "清除 (" + selected.size() + ")";
    }

    @Override
    protected void onAction() {
        for (StatusBarNotification sbn : selected) {
            NotificationCleanService.instance.cancelNotification(sbn.getKey());
        }
        items.removeAll(selected);
        selected.clear();
        refresh();
    }
}
