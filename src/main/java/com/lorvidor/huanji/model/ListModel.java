/*
 * Holds one row of the lists used for sending, receiving and permissions: display state for the
 * row, plus up to six typed data lists. The data lists stay null until a scan or a transfer fills
 * them, so code that reads a row's items has to know which list that row uses.
 */
package com.lorvidor.huanji.model;

import java.util.ArrayList;

/**
 * 列表的一行：发送、接收结果和权限列表共用
 */
public class ListModel {

    // 六类资料，由发送端扫描或接收端接收时赋值
    public ArrayList<ContactInfo> contacts = null;      // 联系人
    public ArrayList<CallLogInfo> callLogs = null;      // 通话记录
    public ArrayList<LocalAppInfo> apps = null;         // 软件
    public ArrayList<SmsInfo> messages = null;          // 短信
    public ArrayList<PicInfo> pictures = null;          // 图片
    public ArrayList<MusicInfo> musics = null;          // 音乐

    public String name;             // 行名称
    public String statusText;       // 状态文字
    public int count;               // 总数
    /**
     * SendSelectInfoFragment does not update this count; it maintains only checked.
     */
    public int selectedCount;       // 已选数量
    public boolean enabled;         // 是否可用
    /**
     * SendSelectInfoFragment.toggle keeps this true exactly while at least one item of the row's
     * kind is checked.
     */
    public boolean checked;         // 是否选中
    public boolean loading;         // 等待扫描中
    public long size;               // 数据大小（字节）
    public int icon;                // 图标资源
    public int progress;            // 进度

    public ListModel() {
    }
}
