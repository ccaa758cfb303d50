package com.lorvidor.huanji.fragment.ophone;

import com.xuexiang.xqrcode.ui.CaptureActivity;

/**
 * 扫描新机二维码的界面，结果（result_type、result_data）交回旧机发送页面
 */
public class CustomCaptureActivity extends CaptureActivity {
}
