// Stand-in for XUI's RoundButton: a plain Button.
package com.xuexiang.xui.widget.button.roundbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class RoundButton extends Button {

    public RoundButton(Context context) {
        super(context);
    }

    public RoundButton(Context context, AttributeSet attrs) {
        // No rounded background here, unlike XUI's RoundButton.
        super(context, attrs);
    }
}
