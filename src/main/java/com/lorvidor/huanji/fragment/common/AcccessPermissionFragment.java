/*
 * Lists the permissions one phone-transfer flow needs, marks which are still missing, and sends
 * the user to this app's system settings page to grant them. On resume, the fragment reads a
 * missing-permission array and a flow type from its arguments and passes them through
 * setPermissions to the nested adapter. The adapter picks the sender's or the receiver's
 * required-permission array from another fragment and rebuilds one row per entry. A row counts as
 * granted unless its permission is in the missing array. setPermissions relies on the adapter that
 * initViews creates.
 */
package com.lorvidor.huanji.fragment.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.lorvidor.huanji.fragment.NPhoneRecvFragment;
import com.lorvidor.huanji.fragment.OPhoneSendFragment;
import com.lorvidor.huanji.model.ListModel;
import com.lorvidor.main.R;
import com.lorvidor.page.base.BaseFragment;
import com.xuexiang.xpage.annotation.Page;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;
import com.xuexiang.xui.adapter.recyclerview.XLinearLayoutManager;
import com.xuexiang.xui.widget.button.roundbutton.RoundButton;

@Page(name = "权限获取")
public class AcccessPermissionFragment extends BaseFragment {

    @BindView(R.id.permission_button)
    public RoundButton permission_button;

    @BindView(R.id.permission_recyclerList)
    public RecyclerView permission_recyclerList;

    public PermissionListAdapter permissionAdapter;
    /**
     * Stays -1 until onResume copies the "type" value out of the arguments.
     */
    public int permissionType = -1;

    @Override
    public void initViews() {
        initTitle();

        permission_recyclerList.setLayoutManager(new XLinearLayoutManager(permission_recyclerList.getContext()));
        permissionAdapter = new PermissionListAdapter();
        permission_recyclerList.setAdapter(permissionAdapter);

        // Opens this app's details screen in system settings, then pops this fragment so the user
        // returns to the previous page afterwards.
        permission_button.setOnClickListener(v -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getContext().getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            popToBack();
        });
    }

    /**
     * Requires initViews to have run first, because permissionAdapter is null until then.
     */
    public void setPermissions(String[] missPermissions, int type) {
        permissionAdapter.updatePermissions(missPermissions, type);
    }

    public static class PermissionListAdapter extends BaseRecyclerAdapter<ListModel> {

        /**
         * Type 0 selects the sender's required permissions and type 1 the receiver's. Any other
         * type leaves the list empty but still notifies the view, so stale rows are cleared.
         */
        @SuppressLint("NotifyDataSetChanged")
        public void updatePermissions(String[] missPermissions, int type) {
            mData.clear();

            String[] needPermissions = null;
            if (type == 0) {
                needPermissions = OPhoneSendFragment.requiredPermissions;
            } else if (type == 1) {
                needPermissions = NPhoneRecvFragment.permissions;
            }

            if (needPermissions == null) {
                notifyDataSetChanged();
                return;
            }

            // The label and both icons are looked up by the same index in the OPhoneSendFragment
            // arrays, even for type 1. Those arrays must therefore be at least as long as the
            // chosen permission array and in the same order.
            for (int i = 0; i < needPermissions.length; i++) {
                String needPermission = needPermissions[i];
                ListModel model = new ListModel();
                model.name = OPhoneSendFragment.permissionLabels[i];

                // 不在缺失列表中的权限视为已获取
                boolean granted = true;
                // A null missing array marks every row granted. For example, with needed [A, B, C]
                // and missing [B], the rows come out as A granted, B not granted, C granted.
                if (missPermissions != null) {
                    for (String missPermission : missPermissions) {
                        if (needPermission.equals(missPermission)) {
                            granted = false;
                        }
                    }
                }
                // enabled only controls the text colour in bindData: gray for a missing
                // permission, the main text colour for a granted one.
                if (granted) {
                    model.icon = OPhoneSendFragment.grantedIcons[i];
                    model.enabled = true;
                } else {
                    model.icon = OPhoneSendFragment.normalIcons[i];
                    model.enabled = false;
                }
                mData.add(model);
            }

            notifyDataSetChanged();
        }

        @Override
        public int getItemLayoutId(int viewType) {
            return R.layout.item_permission_layout;
        }

        @Override
        public void bindData(@NonNull RecyclerViewHolder holder, int position, ListModel item) {
            holder.text(butterknife.R.id.text, item.name);
            holder.imageResource(butterknife.R.id.icon, item.icon);
            if (!item.enabled) {
                holder.textColorId(butterknife.R.id.text, R.color.gray_icon);
            } else {
                holder.textColorId(butterknife.R.id.text, R.color.text_main);
            }
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.huanji_fragment_accesspermission;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The arguments nest a Bundle under "APP_PERMISSIONS" that holds both the string array and
        // "type"; without it, or without any arguments, the list is left as it was.
        Bundle data = getArguments() != null ? getArguments().getBundle("APP_PERMISSIONS") : null;
        if (data != null) {
            setPermissions(data.getStringArray("APP_PERMISSIONS"), permissionType = data.getInt("type"));
        }
    }
}
