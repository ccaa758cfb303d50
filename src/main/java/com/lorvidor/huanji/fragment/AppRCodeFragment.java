/*
 * Shows a QR code that encodes a download URL, with the app name and version below it. initViews
 * picks the URL from the host package name, renders it as a square bitmap of 240dp per side, and
 * puts the bitmap in the ImageView. The title is also built from the app name.
 */
package com.lorvidor.huanji.fragment;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.lorvidor.main.R;
import com.lorvidor.main.util.util;
import com.lorvidor.page.base.BaseFragment;
import com.lorvidor.util.DensityUtil;
import com.xuexiang.xpage.annotation.Page;
import com.xuexiang.xqrcode.XQRCode;
import com.xuexiang.xui.widget.actionbar.TitleBar;

@Page(name = "应用二维码")
public class AppRCodeFragment extends BaseFragment {

    @BindView(R.id.ivQRCode)
    public ImageView ivQRCode;
    @BindView(R.id.tvDesc)
    public TextView tvDesc;
    @BindView(R.id.tvVersion)
    public TextView tvVersion;

    @Override
    public int getLayoutId() {
        return R.layout.huanji_fragment_apprcode;
    }

    /**
     * 初始化控件
     */
    @Override
    public void initViews() {
        // 标题栏
        TitleBar titleBar = this.initTitle();
        String app_name = getResources().getString(R.string.app_name);
        titleBar.setTitle("下载" + app_name);

        String url;
        String packageName = getHostActivity() != null ? getHostActivity().getPackageName() : "";
        // This follows the same package-to-suffix scheme as AppAboutFragment.openPage. One package
        // and any unrecognised package, including the empty fallback, get the bare URL. Four
        // others get the int 0 to 3 appended as a decimal digit.
        if ("com.pomelo.huanji".equals(packageName)) {
            url = "http://download.example/home/downLoadFile/?fileName=huanji";
        } else if ("com.lorvidor.huanji".equals(packageName)) {
            url = "http://download.example/home/downLoadFile/?fileName=huanji" + 0;
        } else if ("com.dimension.huanji".equals(packageName)) {
            url = "http://download.example/home/downLoadFile/?fileName=huanji" + 1;
        } else if ("com.enneahedron.huanji".equals(packageName)) {
            url = "http://download.example/home/downLoadFile/?fileName=huanji" + 2;
        } else if ("com.sagacity.huanji".equals(packageName)) {
            url = "http://download.example/home/downLoadFile/?fileName=huanji" + 3;
        } else {
            url = "http://download.example/home/downLoadFile/?fileName=huanji";
        }
        // Width and height use the same dp2px(240) value, so the code is square. The logo argument
        // is passed as null.
        Bitmap qrCode = XQRCode.createQRCodeWithLogo(url, DensityUtil.dp2px(240.0F), DensityUtil.dp2px(240.0F), null);
        ivQRCode.setImageBitmap(qrCode);
        tvDesc.setText("手机浏览器扫描下载\n" + app_name);
        // The version label comes from util.getVersionName().
        tvVersion.setText("版本号：" + util.getVersionName());
    }


}
