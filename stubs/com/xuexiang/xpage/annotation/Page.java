// Stand-in for XPage's @Page: the name and switch animation of a page class, read at runtime.
package com.xuexiang.xpage.annotation;

import com.xuexiang.xpage.enums.CoreAnim;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 页面注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Page {
    /** 页面名（标题），为空时由使用者决定 */
    String name() default "";

    /** 页面切换动画 */
    CoreAnim anim() default CoreAnim.slide;
}
