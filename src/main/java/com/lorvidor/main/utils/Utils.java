/*
 * Opens a URL with an ACTION_VIEW intent. When the context is not an Activity, it adds NEW_TASK so
 * the activity can start.
 */
package com.lorvidor.main.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Utils {

    /**
     * 用浏览器打开网址
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
