/*
 * Offers a one-of-many sort order, each row marked by an image shown when chosen, and keeps the
 * choice under its own key in the same private "perferences" file. initViews, called from the base
 * constructor, builds parallel arrays of marker images and value strings; the constructor then
 * loads the stored value and marks it. A row click marks the matching value and cancels, and
 * cancel saves whatever selectedValue holds.
 */
package com.selmevan.findersuper.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.selmevan.findersuper.R;
import com.selmevan.findersuper.util.StringUtils;
import com.selmevan.findersuper.util.ViewUtils;

public final class SortDialog extends TitledDialog {

    /**
     * One of the values strings; it defaults to the shortest entry when nothing is stored.
     */
    private String selectedValue;
    /**
     * radioButtons[i] pairs with values[i], eight entries each, built during the base constructor
     * and so left without initializers.
     */
    private ImageView[] radioButtons;
    private String[] values;

    //构造函数
    public SortDialog(Context context, int resultCode) {
        super(context, R.layout.nl, context.getString(R.string.ct), resultCode, null);
        loadSelection();
        updateChecks(selectedValue);
    }

    private SharedPreferences saveSelection() {
        if (StringUtils.isEmpty(selectedValue)) {
            return null;
        }
        Context context = getContext();
        if (context == null) {
            return null;
        }
        final String KEY = "PERFERENCES_CHECKED_SELECTOR_ITEM";
        SharedPreferences perferences = context.getSharedPreferences("perferences", Context.MODE_PRIVATE);//获取存储首选项
        SharedPreferences.Editor editor = perferences.edit();//获取编辑器
        editor.putString(KEY, selectedValue);//修改首选项;
        // commit writes synchronously before the dialog closes.
        editor.commit();//提交该操作
        return perferences;
    }

    /**
     * Returns null when the view is not among the markers, which updateChecks then treats as
     * empty.
     */
    private String getValueForView(ImageView view) {
        if (radioButtons == null || values == null) {
            return null;
        }
        if (view == null) {
            return null;
        }
        //在已知选中项单选按钮时，返回它对应的值
        int size = (radioButtons.length > values.length) ? values.length : radioButtons.length;
        for (int i = size - 1; i > -1; i--) {
            if (radioButtons[i] == null || values[i] == null) {
                continue;
            }
            if (radioButtons[i].equals(view)) {
                return values[i];
            }
        }
        return null;
    }

    private void updateChecks(String selectedItem) {
        if (radioButtons == null || values == null) {
            return;
        }
        if (StringUtils.isEmpty(selectedItem)) {
            // Null or empty input falls back to the shortest entry: getValueForView returning null
            // for an unknown view selects that default instead of keeping the old choice.
            selectedItem = "PERFERENCES_CHECKED_SHORTEST";
        }
        //根据选中项内容设置单选按钮的选中状态
        int size = (radioButtons.length > values.length) ? values.length : radioButtons.length;
        for (int i = size - 1; i > -1; i--) {
            if (radioButtons[i] == null || values[i] == null) {
                continue;
            }
            if (values[i].equals(selectedItem)) {
                selectedValue = values[i];
                radioButtons[i].setVisibility(View.VISIBLE);
            } else {
                radioButtons[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    private SharedPreferences loadSelection() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        final String KEY = "PERFERENCES_CHECKED_SELECTOR_ITEM";
        SharedPreferences perferences = context.getSharedPreferences("perferences", Context.MODE_PRIVATE);//获取存储首选项
        selectedValue = perferences.getString(KEY, "PERFERENCES_CHECKED_SHORTEST");
        return perferences;
    }

    @Override
    public void initViews(Context context) {
        if (context == null) {
            return;
        }
        // Every row is made visible and gets a listener holding its marker image; the lookups are
        // used unchecked, so every listed id must exist in R.layout.nl.
        ImageView radioShortest = findViewById(R.id.zt);
        View viewShortest = findViewById(R.id.yt);
        viewShortest.setOnClickListener(new SortClickListener(radioShortest));
        ViewUtils.show(viewShortest);
        ImageView radioOldest = findViewById(R.id.jt);
        View viewOldest = findViewById(R.id.bt);
        viewOldest.setOnClickListener(new SortClickListener(radioOldest));
        ViewUtils.show(viewOldest);
        ImageView radioNewest = findViewById(R.id.kt);
        View viewNewest = findViewById(R.id.at);
        viewNewest.setOnClickListener(new SortClickListener(radioNewest));
        ViewUtils.show(viewNewest);
        ImageView radioShortestFileName = findViewById(R.id.ht);
        View viewShortestFileName = findViewById(R.id.lt);
        viewShortestFileName.setOnClickListener(new SortClickListener(radioShortestFileName));
        ViewUtils.show(viewShortestFileName);
        ImageView radioLongestFileName = findViewById(R.id.ut);
        View viewLongestFileName = findViewById(R.id.tt);
        viewLongestFileName.setOnClickListener(new SortClickListener(radioLongestFileName));
        ViewUtils.show(viewLongestFileName);
        ImageView radioShortestFilePath = findViewById(R.id.vu);
        View viewShortestFilePath = findViewById(R.id.nu);
        viewShortestFilePath.setOnClickListener(new SortClickListener(radioShortestFilePath));
        ViewUtils.show(viewShortestFilePath);
        ImageView radioLongestFilePath = findViewById(R.id.mu);
        View viewLongestFilePath = findViewById(R.id.ou);
        viewLongestFilePath.setOnClickListener(new SortClickListener(radioLongestFilePath));
        ViewUtils.show(viewLongestFilePath);
        ImageView radioNone = findViewById(R.id.qu);
        View viewNone = findViewById(R.id.pu);
        viewNone.setOnClickListener(new SortClickListener(radioNone));
        ViewUtils.show(viewNone);

        //将所有单选按钮放置在一个单选按钮对象数组中
        radioButtons = new ImageView[]{//顺序要与values数组保持一致
                radioShortest,
                radioOldest,
                radioNewest,
                radioShortestFileName,
                radioLongestFileName,
                radioShortestFilePath,
                radioLongestFilePath,
                radioNone};
        //将所有单选按钮的值放在一个字符串数组中
        values = new String[]{
                "PERFERENCES_CHECKED_SHORTEST",
                "PERFERENCES_CHECKED_OLDEST",
                "PERFERENCES_CHECKED_NEWEST",
                "PERFERENCES_CHECKED_SHORTEST_FILE_NAME",
                "PERFERENCES_CHECKED_LONGEST_FILE_NAME",
                "PERFERENCES_CHECKED_SHORTEST_FILE_PATH",
                "PERFERENCES_CHECKED_LONGEST_FILE_PATH",
                "PERFERENCES_CHECKED_NONE"
        };
    }

    @Override
    public void cancel() {
        // A row click has already marked its value, so this save stores the clicked choice.
        updateChecks(selectedValue);
        saveSelection();
        super.cancel();
    }

    private final class SortClickListener implements View.OnClickListener {

        private final ImageView view;

        private SortClickListener(ImageView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            if (view == null) {
                return;
            }
            // The new value is marked first and then cancel saves it; no activity is recreated
            // here.
            updateChecks(getValueForView(view));
            cancel();
        }
    }
}
