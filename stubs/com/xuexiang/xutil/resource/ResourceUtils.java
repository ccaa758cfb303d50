// Stand-in for XUtil's ResourceUtils: reads a whole asset file as text.
package com.xuexiang.xutil.resource;

import com.xuexiang.xutil.XUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * 读取 assets 中的文件内容
     *
     * @param fileName 文件名
     * @param encoding 编码
     * @return 文件内容，读取失败时为 null
     */
    public static String readStringFromAssets(String fileName, String encoding) {
        try (InputStream in = XUtil.getContext().getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString(encoding);
        } catch (IOException e) {
            return null;
        }
    }
}
