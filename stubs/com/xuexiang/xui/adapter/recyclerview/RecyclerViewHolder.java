// Stand-in for XUI's RecyclerViewHolder: caches the item's views and sets text, images, visibility and clicks.
package com.xuexiang.xui.adapter.recyclerview;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    /** 已找到的子 View，按 id 缓存 */
    private final SparseArray<View> mViews = new SparseArray<>();

    public RecyclerViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V findView(@IdRes int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            mViews.put(id, view);
        }
        return (V) view;
    }

    /**
     * 设置可见性
     */
    public RecyclerViewHolder visible(@IdRes int id, int visibility) {
        findView(id).setVisibility(visibility);
        return this;
    }

    /**
     * 设置文字颜色（颜色资源）
     */
    public RecyclerViewHolder textColorId(@IdRes int id, @ColorRes int colorRes) {
        TextView textView = findView(id);
        textView.setTextColor(ContextCompat.getColor(itemView.getContext(), colorRes));
        return this;
    }

    /**
     * 设置文字
     */
    public RecyclerViewHolder text(@IdRes int id, CharSequence text) {
        TextView textView = findView(id);
        textView.setText(text);
        return this;
    }

    /**
     * 加载网络图片（ImageLoader 未初始化时不加载）
     */
    public RecyclerViewHolder image(@IdRes int id, Object url) {
        ImageView imageView = findView(id);
        // Only a String url is shown here, through Universal Image Loader, and any other object is
        // ignored, unlike XUI's holder, which passes the object on to its own configured image
        // loader.
        if (url instanceof String && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage((String) url, imageView);
        }
        return this;
    }

    /**
     * 设置图片资源
     */
    public RecyclerViewHolder imageResource(@IdRes int id, @DrawableRes int res) {
        ImageView imageView = findView(id);
        imageView.setImageResource(res);
        return this;
    }

    /**
     * 设置是否可用
     */
    public RecyclerViewHolder enable(@IdRes int id, boolean enable) {
        findView(id).setEnabled(enable);
        return this;
    }

    /**
     * 设置点击事件
     */
    public RecyclerViewHolder click(@IdRes int id, View.OnClickListener listener) {
        findView(id).setOnClickListener(listener);
        return this;
    }

    /**
     * 列表项点击
     */
    public interface OnItemClickListener<T> {
        void onItemClick(View itemView, T item, int position);
    }
}
