// Stand-in for XUI's DialogAction: which MaterialDialog button was pressed.
package com.xuexiang.xui.widget.dialog.materialdialog;

/**
 * Holds no NEUTRAL constant, unlike the library's DialogAction, which has one for a third button.
 */
public enum DialogAction {
    POSITIVE,
    NEGATIVE
}
