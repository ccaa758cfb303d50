/*
 * Dialog that lists dislike reasons and reports to a DislikeInteractionCallback. onCreate inflates
 * the dislikedialog layout and fills its list through an AdEventManager adapter built from this
 * dialog. Item taps go to a DislikeClickListener, and dismiss always tells the callback onCancel.
 */
package selvidor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.xuancai.adsdk.R;
import com.xuancai.adsdk.XCAdDislike;

import java.util.ArrayList;

/**
 * 负反馈弹窗
 */
public final class DislikeDialog extends Dialog implements XCAdDislike {

    /**
     * Must be set before the dialog is dismissed, because dismiss calls it without checking.
     */
    public XCAdDislike.DislikeInteractionCallback dislikeCallback;
    public ArrayList dislikeReasons;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View dialogView;
        LayoutInflater lif = LayoutInflater.from(getContext());
        // If inflation throws or returns null, onCreate returns without setting a content view.
        try {
            dialogView = lif.inflate(R.layout.dislikedialog, null);
            if (dialogView == null) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        // -1 is MATCH_PARENT in both directions, so the layout fills the dialog window.
        ViewGroup.LayoutParams allLp = new ViewGroup.LayoutParams(-1, -1);
        setContentView(dialogView, allLp);
        // Expects the inflated layout to contain a ListView with id my_list.
        ListView listView = (ListView) this.findViewById(R.id.my_list);
        AdEventManager adapter = new AdEventManager(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new DislikeClickListener(this));
    }

    protected DislikeDialog(Context context) {
        super(context);
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        this.dislikeCallback.onCancel();
    }
}
