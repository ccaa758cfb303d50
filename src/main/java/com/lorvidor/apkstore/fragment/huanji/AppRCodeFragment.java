/*
 * Page showing a QR code for downloading the app on another phone, together with the app name and
 * the current version. initViews titles the page "下载" plus the app name, encodes a fixed download
 * link into a square bitmap and puts it in the image view. It then fills both text fields from the
 * same app name and util.getVersionName().
 */
package com.lorvidor.apkstore.fragment.huanji;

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

    @Override
    public void initViews() {
        TitleBar titleBar = initTitle();
        // The app name is read once and reused in the title and the description, so both always
        // match the app_name string resource.
        String appName = getResources().getString(R.string.app_name) ;
        titleBar.setTitle("下载" + appName);

        // Width and height both go through DensityUtil.dp2px, so the bitmap is 240 dp on each side
        // in pixels for the current screen. It is rendered on the calling thread during initViews.
        Bitmap bitmap = XQRCode.createQRCodeWithLogo("http://download.example/home/downLoadFile/?fileName=huanji", DensityUtil.dp2px(240.0F), DensityUtil.dp2px(240.0F), null);

        ivQRCode.setImageBitmap(bitmap);
        tvDesc.setText("手机浏览器扫描下载\n" + appName);

        tvVersion.setText("版本号：" + util.getVersionName());
    }
}
