// Stand-in for XQRCode's CaptureActivity: a plain page in place of the camera scanner; it scans nothing.
package com.xuexiang.xqrcode.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    private static final String KEY_CAPTURE_THEME = "com.xuexiang.xqrcode.ui.KEY_CAPTURE_THEME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(KEY_CAPTURE_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);

        // 没有相机：只显示提示，扫描结果由调用方（测试）给出
        TextView textView = new TextView(this);
        // Shows only this text, unlike XQRCode's scanner, which opens the camera and decodes
        // codes.
        textView.setText("扫描二维码");
        textView.setGravity(Gravity.CENTER);
        setContentView(textView);
    }
}
