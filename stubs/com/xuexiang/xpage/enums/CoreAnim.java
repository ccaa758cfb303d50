// Stand-in for XPage's CoreAnim: the page switch animations a @Page can name.
package com.xuexiang.xpage.enums;

/**
 * 页面切换动画
 */
public enum CoreAnim {
    /** 没有动画 */
    none,
    /** 滑动（默认） */
    slide
}
