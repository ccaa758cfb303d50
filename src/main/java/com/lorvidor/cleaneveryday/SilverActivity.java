package com.lorvidor.cleaneveryday;

/**
 * 首页内存按钮：和手机加速一样结束后台进程、显示释放的内存
 */
public class SilverActivity extends RocketCleanActivity {
}
