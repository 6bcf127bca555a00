/*
 * Offers a one-of-many language choice, each row marked by an image that is shown when chosen, and
 * stores the choice as a string under one key in the private "perferences" file. The base
 * constructor runs initViews, which builds the parallel radioButtons and values arrays; the
 * constructor body then loads the stored value and marks its row. A row click sets selectedValue,
 * cancels the dialog, whose cancel saves the value, and then recreates the main screen and the
 * owner activity. Any other cancel also saves the current value.
 */
package com.selmevan.findersuper.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.R;
import com.selmevan.findersuper.util.StringUtils;

public final class LanguageDialog extends TitledDialog {

    /**
     * Holds one of the values strings: loaded from preferences, changed by a row click and written
     * back on cancel.
     */
    private String selectedValue;
    /**
     * radioButtons[i] belongs to values[i]. Both are filled by initViews during the base
     * constructor, so these fields carry no initializer, which would reset them once that
     * constructor returned.
     */
    private ImageView[] radioButtons;
    private String[] values;

    //构造函数
    public LanguageDialog(Context context, int resultCode) {
        super(context, R.layout.yl, context.getString(R.string.bt), resultCode, null);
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
        final String KEY = "PERFERENCES_CHECKED_LANGUAGE_ITEM";
        SharedPreferences perferences = context.getSharedPreferences("perferences", Context.MODE_PRIVATE);//获取存储首选项
        SharedPreferences.Editor editor = perferences.edit();//获取编辑器
        editor.putString(KEY, selectedValue);//修改首选项;
        // commit writes synchronously, so the value is stored before a row click goes on to
        // recreate activities.
        editor.commit();//提交该操作
        return perferences;
    }

    private void selectFromView(ImageView view) {
        if (radioButtons == null || values == null) {
            return;
        }
        if (view == null) {
            return;
        }
        //在已知选中项单选按钮时，更新选中项内容为它对应的值
        int size = (radioButtons.length > values.length) ? values.length : radioButtons.length;
        for (int i = size - 1; i > -1; i--) {
            if (radioButtons[i] == null || values[i] == null) {
                continue;
            }
            if (radioButtons[i].equals(view)) {
                selectedValue = values[i];
                return;
            }
        }
    }

    private void updateChecks(String selectedItem) {
        if (radioButtons == null || values == null) {
            return;
        }
        // Markers are set to VISIBLE or INVISIBLE, so a value that matches no entry hides every
        // marker and leaves selectedValue as it was. Example: a stored French value shows only the
        // image at index 6.
        if (StringUtils.isEmpty(selectedItem)) {
            selectedItem = "PERFERENCES_CHECKED_LANGUAGE_SYSTEM";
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
        final String KEY = "PERFERENCES_CHECKED_LANGUAGE_ITEM";
        SharedPreferences perferences = context.getSharedPreferences("perferences", Context.MODE_PRIVATE);//获取存储首选项
        // A missing key yields the system entry; the value is checked against values only later,
        // in updateChecks.
        selectedValue = perferences.getString(KEY, "PERFERENCES_CHECKED_LANGUAGE_SYSTEM");
        return perferences;
    }

    @Override
    public void initViews(Context context) {
        if (context == null) {
            return;
        }
        // Each clickable row gets a listener holding its marker image, and selectFromView later
        // maps that image back to its value by index. Both arrays hold 17 entries.
        ImageView radioSystem = findViewById(R.id.al);
        findViewById(R.id.jl).setOnClickListener(new LanguageClickListener(radioSystem));
        ImageView radioArabic = findViewById(R.id.ll);
        findViewById(R.id.kl).setOnClickListener(new LanguageClickListener(radioArabic));
        ImageView radioGerman = findViewById(R.id.ul);
        findViewById(R.id.hl).setOnClickListener(new LanguageClickListener(radioGerman));
        ImageView radioEnglish = findViewById(R.id.nh);
        findViewById(R.id.wh).setOnClickListener(new LanguageClickListener(radioEnglish));
        ImageView radioSpanish = findViewById(R.id.mh);
        findViewById(R.id.vh).setOnClickListener(new LanguageClickListener(radioSpanish));
        ImageView radioPersian = findViewById(R.id.qh);
        findViewById(R.id.dh).setOnClickListener(new LanguageClickListener(radioPersian));
        ImageView radioFrench = findViewById(R.id.rh);
        findViewById(R.id.ih).setOnClickListener(new LanguageClickListener(radioFrench));
        ImageView radioHungarian = findViewById(R.id.gh);
        findViewById(R.id.fh).setOnClickListener(new LanguageClickListener(radioHungarian));
        ImageView radioItalian = findViewById(R.id.zh);
        findViewById(R.id.ch).setOnClickListener(new LanguageClickListener(radioItalian));
        ImageView radioJapanese = findViewById(R.id.jh);
        findViewById(R.id.eh).setOnClickListener(new LanguageClickListener(radioJapanese));
        ImageView radioKorean = findViewById(R.id.lh);
        findViewById(R.id.kh).setOnClickListener(new LanguageClickListener(radioKorean));
        ImageView radioRussian = findViewById(R.id.wt);
        findViewById(R.id.th).setOnClickListener(new LanguageClickListener(radioRussian));
        ImageView radioTurkish = findViewById(R.id.ot);
        findViewById(R.id.vt).setOnClickListener(new LanguageClickListener(radioTurkish));
        ImageView radioUkrainian = findViewById(R.id.dt);
        findViewById(R.id.mt).setOnClickListener(new LanguageClickListener(radioUkrainian));
        ImageView radioVietnam = findViewById(R.id.rt);
        findViewById(R.id.qt).setOnClickListener(new LanguageClickListener(radioVietnam));
        ImageView radioChineseSimplified = findViewById(R.id.st);
        findViewById(R.id.ft).setOnClickListener(new LanguageClickListener(radioChineseSimplified));
        ImageView radioChineseTraditional = findViewById(R.id.ct);
        findViewById(R.id.gt).setOnClickListener(new LanguageClickListener(radioChineseTraditional));

        //将所有单选按钮放置在一个单选按钮对象数组中
        radioButtons = new ImageView[]{//顺序要与values数组保持一致
                radioSystem,
                radioArabic,
                radioGerman,
                radioEnglish,
                radioSpanish,
                radioPersian,
                radioFrench,
                radioHungarian,
                radioItalian,
                radioJapanese,
                radioKorean,
                radioRussian,
                radioTurkish,
                radioUkrainian,
                radioVietnam,
                radioChineseSimplified,
                radioChineseTraditional};
        //将所有单选按钮的值放在一个字符串数组中
        values = new String[]{
                "PERFERENCES_CHECKED_LANGUAGE_SYSTEM",
                "PERFERENCES_CHECKED_LANGUAGE_ARABIC",
                "PERFERENCES_CHECKED_LANGUAGE_GERMAN",
                "PERFERENCES_CHECKED_LANGUAGE_ENGLISH",
                "PERFERENCES_CHECKED_LANGUAGE_SPANISH",
                "PERFERENCES_CHECKED_LANGUAGE_PERSIAN",
                "PERFERENCES_CHECKED_LANGUAGE_FRENCH",
                "PERFERENCES_CHECKED_LANGUAGE_HUNGARIAN",
                "PERFERENCES_CHECKED_LANGUAGE_ITALIAN",
                "PERFERENCES_CHECKED_LANGUAGE_JAPANESE",
                "PERFERENCES_CHECKED_LANGUAGE_KOREAN",
                "PERFERENCES_CHECKED_LANGUAGE_RUSSIAN",
                "PERFERENCES_CHECKED_LANGUAGE_TURKISH",
                "PERFERENCES_CHECKED_LANGUAGE_UKRAINIAN",
                "PERFERENCES_CHECKED_LANGUAGE_VIETNAM",
                "PERFERENCES_CHECKED_LANGUAGE_CHINESE_SIMPLIFIED",
                "PERFERENCES_CHECKED_LANGUAGE_CHINESE_TRADITIONAL"
        };
    }

    @Override
    public void cancel() {
        // Marks the current value again before saving, so every cancel path stores selectedValue,
        // not only a row click, even when it is unchanged.
        updateChecks(selectedValue);
        saveSelection();
        super.cancel();
    }

    private final class LanguageClickListener implements View.OnClickListener {

        private final ImageView view;

        private LanguageClickListener(ImageView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            if (view == null) {
                return;
            }
            // Selection and saving finish before recreation starts, so the new value is already
            // stored.
            selectFromView(view);
            cancel();
            //重建全局活动与所属活动，失败时忽略
            try {
                // Either recreate may throw, for example when the main screen or the owner
                // activity is null; each is caught on its own so that a failure in the first does
                // not skip the second.
                AppConfig.mainScreen.recreate();
            } catch (Exception e) {
            }
            try {
                getOwnerActivity().recreate();
            } catch (Exception e) {
            }
        }
    }
}
