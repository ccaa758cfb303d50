/*
 * Result screen built from a cleaned byte count and the source page passed through newInstance.
 * Creating its view records the amount through Util.recordCleanedSize and shows it formatted.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvidor.cleaneveryday.util.Util;
import com.lorvidor.main.R;

/**
 * 清理完成页：显示清理掉的文件大小
 */
public class CleanOverFragment extends Fragment {

    public static CleanOverFragment newInstance(long cleanedSize, String fromPage) {
        CleanOverFragment fragment = new CleanOverFragment();
        // The values go into the arguments Bundle so they come back if the system recreates the
        // fragment.
        Bundle args = new Bundle();
        args.putLong("cleanedSize", cleanedSize);
        args.putString("fromPage", fromPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_clean_over, container, false);
        // 清理页传来的是删除的文件的字节数
        long cleanedSize = getArguments().getLong("cleanedSize");
        // Runs on every onCreateView, so each time the view is rebuilt the amount is recorded
        // again.
        Util.recordCleanedSize(cleanedSize, getArguments().getString("fromPage"));
        ((TextView) rootView.findViewById(R.id.tv_cleaned_size)).setText("已清理 " + Util.formatFileSize(cleanedSize));
        return rootView;
    }
}
