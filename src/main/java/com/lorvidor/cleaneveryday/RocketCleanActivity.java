/*
 * On a worker thread, reads available memory, asks ActivityManager to kill the background
 * processes of every other running package, then reads memory again and shows the gain on the UI
 * thread.
 */
package com.lorvidor.cleaneveryday;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvidor.cleaneveryday.util.Util;
import com.lorvidor.main.R;

/**
 * 手机加速：结束其他应用的后台进程，显示释放的内存
 */
public class RocketCleanActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_clean_over);
        final TextView titleView = findViewById(R.id.tv_clean_over);
        final TextView freedView = findViewById(R.id.tv_cleaned_size);
        titleView.setText("正在加速…");
        new Thread(() -> {
            long before = Util.getAvailableMemory();
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                for (String pkg : process.pkgList) {
                    // Skips this app's own package so it never targets itself.
                    if (!pkg.equals(getPackageName())) {
                        am.killBackgroundProcesses(pkg);
                    }
                }
            }
            // Memory can also drop between readings, so a negative gain is shown as 0; 800 MB
            // before and 1 GB after shows 200 MB.
            final long freed = Math.max(0, Util.getAvailableMemory() - before);
            runOnUiThread(() -> {
                titleView.setText("加速完成");
                freedView.setText("已释放 " + Util.formatFileSize(freed));
            });
        }).start();
    }
}
