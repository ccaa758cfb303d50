/*
 * Renders a table from a JSON asset whose file name arrives in the "jsonName" argument; "pageName"
 * supplies the title. The JSON needs a "headers" array of strings and a "data" array of row
 * arrays. buildTable first measures every row into rowHeights, then adds a header row and the data
 * rows as horizontal LinearLayouts with those fixed heights. Measurement must therefore finish
 * before any row is added. Cells are 120dp wide, hold at most three lines and end with an
 * ellipsis.
 */
package com.lorvidor.huanji.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.lorvidor.main.R;
import com.lorvidor.page.base.BaseFragment;
import com.xuexiang.xpage.annotation.Page;
import com.xuexiang.xutil.display.DensityUtils;
import com.xuexiang.xutil.resource.ResourceUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Page
public class FormFragment extends BaseFragment {

    @BindView(R.id.tableContainer)
    public LinearLayout tableContainer;


    /**
     * Shared between measuring and building. Index 0 holds the header height, and index r+1 holds
     * the height of data row r.
     */
    public List<Integer> rowHeights = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.huanji_form;
    }

    @Override
    public void initViews() {
        // getArguments() must not be null here; both "pageName" and "jsonName" are read from it.
        String pageName = getArguments().getString("pageName");
        initTitle().setTitle(pageName); // 标题栏

        String jsonName = getArguments().getString("jsonName");
        String json = ResourceUtils.readStringFromAssets(jsonName, StandardCharsets.UTF_8.name());
        // A parse failure, or a missing "headers" or "data" key, is only printed. The container
        // then stays empty, because these throw before any row is added.
        try {
            JSONObject jsonObject = new JSONObject(json);
            buildTable(jsonObject); //传入json生成表格
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 方法：计算每一行的高度
    public final void measureRowHeights(JSONArray headers, JSONArray dataArray) throws JSONException {
        // Clearing first stops a repeated build from appending heights after those of an earlier
        // table.
        rowHeights.clear();

        // 计算表头高度
        int maxHeaderHeight = 0;
        for (int col = 0; col < headers.length(); col++) {
            String headerText = headers.getString(col);
            // The header row height is its tallest cell, measured at 16sp.
            int cellHeight = measureTextHeight(headerText, true);
            maxHeaderHeight = Math.max(maxHeaderHeight, cellHeight);
        }
        rowHeights.add(maxHeaderHeight); // 第一行是表头

        // 计算数据行高度
        for (int row = 0; row < dataArray.length(); row++) {
            JSONArray rowArray = dataArray.getJSONArray(row);
            int maxRowHeight = 0;
            // Only cells actually present in the row are measured. For example, cells measuring
            // 40, 72 and 56 px give a row height of 72. A row with no cells gets height 0, so its
            // padded empty cells are added at zero height.
            for (int col = 0; col < rowArray.length(); col++) {
                String text = rowArray.getString(col);
                int cellHeight = measureTextHeight(text, false);
                maxRowHeight = Math.max(maxRowHeight, cellHeight);
            }
            rowHeights.add(maxRowHeight); // 添加每一行高度
        }
    }

    // 方法：测量文本高度
    public final int measureTextHeight(String text, boolean isHeader) {
        // This mirrors createCell's 120dp width, 8dp padding, three-line limit, ellipsizing and
        // text sizes, so measured heights match the cells that are drawn. Changing one method
        // without the other makes rows clip or leave gaps.
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.dp2px(120), ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setText(text);
        textView.setTextSize(isHeader ? 16 : 14); // 根据是否是表头说明调整文本大小
        textView.setMaxLines(3);  // 设置最多显示3行
        textView.setEllipsize(TextUtils.TruncateAt.END);  // 超过三行显示省略号
        int padding = DensityUtils.dp2px(8);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // The width is exactly 120dp and the height is unspecified, so the result is the wrapped
        // text height, capped at three lines, plus 16dp of vertical padding.
        textView.measure(
                View.MeasureSpec.makeMeasureSpec(DensityUtils.dp2px(120), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );
        return textView.getMeasuredHeight();
    }


    // 方法：创建单元格并设置样式
    public final TextView createCell(String text, boolean isHeader) {
        TextView textView = new TextView(getContext());
        // MATCH_PARENT height makes every cell fill its row's fixed, measured height.
        textView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dp2px(120), LinearLayout.LayoutParams.MATCH_PARENT));
        textView.setText(text);
        textView.setGravity(Gravity.CENTER_VERTICAL); // 确保单元格垂直居中
        int padding = DensityUtils.dp2px(8);
        textView.setPadding(padding, padding, padding, padding);
        textView.setMaxLines(3); // 设置最多3行
        textView.setEllipsize(TextUtils.TruncateAt.END);
        if (isHeader) {
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(16);
            textView.setTypeface(null, Typeface.BOLD);
        } else {
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(14);
        }
        return textView;
    }

    /**
     * A short row is padded with "" cells up to columnCount, and cells past that count
     * are not added. row decides the alternating background; rowIndex is row + 1.
     */
    public final void addDataRow(JSONArray rowArray, int columnCount,
                            int row, int rowIndex) throws JSONException {
        LinearLayout rowLayout = new LinearLayout(getContext());
        // The height is read from rowHeights, so measureRowHeights must already have run on the
        // same arrays, or get throws IndexOutOfBounds.
        rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, rowHeights.get(rowIndex)));
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Even data rows are white and odd ones light grey, so the first data row is white.
        if (row % 2 == 0) {
            rowLayout.setBackgroundColor(Color.WHITE);
        } else {
            rowLayout.setBackgroundColor(Color.parseColor("#F5F5F5"));
        }

        for (int col = 0; col < columnCount; col++) {
            String cellText = col < rowArray.length() ? rowArray.getString(col) : "";
            rowLayout.addView(createCell(cellText, false));
        }

        tableContainer.addView(rowLayout);
    }

    // 加载表头
    public final void addHeaderRow(JSONArray headers, int rowIndex) throws JSONException {
        LinearLayout rowLayout = new LinearLayout(getContext());
        rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, rowHeights.get(rowIndex))); // 根据计算结果设置行高
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setBackgroundColor(Color.parseColor("#3F51B5")); // 深色背景
        // The header row has one cell per header. Data rows use headers.length() as their column
        // count, so every row lines up with the header.
        for (int col = 0; col < headers.length(); col++) {
            rowLayout.addView(createCell(headers.getString(col), true));
        }
        tableContainer.addView(rowLayout);
    }

    public final void buildTable(JSONObject jsonObject) throws JSONException {
        JSONArray headers = jsonObject.getJSONArray("headers");
        JSONArray dataArray = jsonObject.getJSONArray("data");


        // 在构建表格之前计算每一行的高度
        measureRowHeights(headers, dataArray);

        // 添加表头
        addHeaderRow(headers, 0);

        // 添加数据行
        for (int row = 0; row < dataArray.length(); row++) {
            JSONArray rowArray = dataArray.getJSONArray(row);
            // rowIndex is row + 1 because index 0 of rowHeights belongs to the header.
            addDataRow(rowArray, headers.length(), row, row + 1); // 第0行高度属于表头
        }
    }


}
