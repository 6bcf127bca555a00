/*
 * Base for dialogs with their own layout, title text and close control. The constructor picks a
 * style from the dark theme flag, sets the layout, fills the title and then calls the subclass
 * initViews, which therefore runs before any subclass constructor body.
 */
package com.selmevan.findersuper.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.R;

public abstract class TitledDialog extends BaseDialog {

    public abstract void initViews(Context context);

    //构造函数
    public TitledDialog(Context context, int layoutID
            , CharSequence title, int resultCode, Handler handler) {
        super(context, AppConfig.darkTheme ? R.style.b : R.style.q
                , resultCode, handler);
        setContentView(layoutID);
        setTitleText(title);
        initViews(context);
    }

    private void setTitleText(CharSequence title) {
        //此方法对参数友好，所以不进行参数合法性判断
        TextView textView = findViewById(R.id.vm);
        if (textView != null) {
            textView.setText(title);
        }
        View viewClose = findViewById(R.id.to);
        if (viewClose != null) {
            viewClose.setOnClickListener(new CancelListener());
        }
    }
}
