/*
 * Builds a general dialog from five stacked regions: title, summary, list or custom content,
 * message with icon, and buttons. Each public setter first changes one widget's text, adapter,
 * listener or child view, then calls an update method that works out the region containers and
 * dividers from the widgets' current visibility, so what shows always follows from what was last
 * set. Widgets are looked up once in the constructor; any widget the layout lacks stays null, and
 * every method that touches it returns silently. A click on a list item with the default handler
 * cancels the dialog, and so does removing the last remaining item.
 */
package com.selmevan.findersuper.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.R;
import com.selmevan.findersuper.util.StringUtils;
import com.selmevan.findersuper.util.ViewUtils;
import com.selmevan.findersuper.results.ClickableItem;
import com.selmevan.findersuper.results.ItemAdapter;

import java.util.ArrayList;

public class ContentDialog extends BaseDialog {

    //成员变量
    //可见部分1
    private View titleArea;
    private View titleDivider;
    private ImageView titleIcon;
    private TextView titleText;
    //可见部分2
    private TextView summaryText;
    private View summaryArea;
    //可见部分3
    private ListView listView;
    private FrameLayout contentContainer;
    //可见部分4
    private LinearLayout messageBox;
    private ImageView iconImage;
    private TextView messageText;
    private View messageDivider;
    //可见部分5
    private View buttonDivider;
    private View buttonsContainer;
    private Button positiveButton;
    private Button negativeButton;

    //构造函数
    public ContentDialog(Context context, int theme, int resultCode, Handler handler) {
        super(context, theme, resultCode, handler);
        // The content view must be set before bindViews, because findViewById on a dialog finds
        // nothing until its layout is inflated.
        setContentView(R.layout.m);
        bindViews(context);
        // Touching outside the dialog cancels it.
        setCanceledOnTouchOutside(true);
    }

    //构造函数
    public ContentDialog(Context context, int resultCode, Handler handler) {
        // Picks one of two styles from the app-wide dark theme flag; window colours are applied
        // separately in bindViews from the context's dark mode.
        this(context,
                AppConfig.darkTheme ? R.style.e : R.style.o,
                resultCode, handler);
    }

    private void updateTitleVisibility() {
        if (titleIcon == null ||
                titleText == null ||
                titleDivider == null ||
                titleArea == null) {
            return;
        }
        // The title row and its divider collapse only when neither icon nor text is visible, so an
        // icon alone keeps both shown.
        int visibility = (titleIcon.getVisibility() != View.VISIBLE &&
                titleText.getVisibility() != View.VISIBLE) ?
                View.GONE : View.VISIBLE;
        titleDivider.setVisibility(visibility);
        titleArea.setVisibility(visibility);
    }

    //绑定视图
    private void bindViews(Context context) {
        titleArea = findViewById(R.id.im);//可见部分1 暂时只有图标和文本
        titleDivider = findViewById(R.id.fm);
        titleIcon = findViewById(R.id.qm);
        titleText = findViewById(R.id.vm);
        summaryText = findViewById(R.id.lo);//可见部分2 暂时只有文本
        summaryArea = findViewById(R.id.gm);
        listView = findViewById(R.id.cm);//可见部分3 暂时只有列表或图片
        contentContainer = findViewById(R.id.ym);
        messageBox = findViewById(R.id.qo);//可见部分4 暂时只有图标和文本
        iconImage = findViewById(R.id.ro);
        messageText = findViewById(R.id.fo);
        messageDivider = findViewById(R.id.bm);
        buttonDivider = findViewById(R.id.zm);//可见部分5 暂时只有按钮
        buttonsContainer = findViewById(R.id.km);
        positiveButton = findViewById(R.id.am);
        negativeButton = findViewById(R.id.lm);
        // Window theming follows the context's dark mode, not AppConfig.darkTheme, which only
        // chose the style.
        ViewUtils.applyWindowTheme(getWindow(), ViewUtils.isDarkMode(context));
    }

    private void setButton(Button button, CharSequence label
            , View.OnClickListener listener) {
        if (button == null) {
            return;
        }
        //参数不合法时清除按钮内容，停止监听，并且设为不可见
        boolean enableButton = true;
        // A label that StringUtils treats as empty, or a null listener, disables the button, so a
        // button shows only when it has both text and a handler.
        if (StringUtils.isEmpty(label)) {
            enableButton = false;
        }
        if (listener == null) {
            enableButton = false;
        }
        if (enableButton) {
            //设置内容、监听器并设为可见
            button.setText(label);
            button.setOnClickListener(listener);
            ViewUtils.show(button);
        } else {
            //清除内容、监听器并设为不可见
            button.setText(null);
            button.setOnClickListener(null);
            ViewUtils.hide(button);
        }
        // Forces the final state to VISIBLE or GONE whatever ViewUtils did, because
        // updateButtonsVisibility compares each button against VISIBLE.
        int visibility = enableButton ? View.VISIBLE : View.GONE;
        button.setVisibility(visibility);
    }

    private void setList(ListView listView, ArrayList<?> dataItems
            , int itemLayout, AdapterView.OnItemClickListener listener) {
        if (listView == null) {
            return;
        }
        //参数不合法时清除列表内容，停止监听，并且设为不可见
        boolean enableListView = true;
        // Null or empty data, or no listener, clears the adapter and hides the list; setItems
        // never passes a null listener, so from there only the data decides.
        if (dataItems == null || dataItems.isEmpty()) {
            enableListView = false;
        }
        if (listener == null) {
            enableListView = false;
        }
        if (enableListView) {
            //设置内容、监听器并设为可见
            ItemAdapter adapter = new ItemAdapter(dataItems, itemLayout);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(listener);
            ViewUtils.show(listView);
        } else {
            //清除内容、监听器并设为不可见
            listView.setAdapter(null);
            listView.setOnItemClickListener(null);
            ViewUtils.hide(listView);
        }
        int visibility = enableListView ? View.VISIBLE : View.GONE;
        listView.setVisibility(visibility);
    }

    private void setTextOrHide(TextView textView, CharSequence label) {
        if (textView == null) {
            return;
        }
        //参数不合法时清除文本内容，设为不可见
        boolean enableTextView = false;
        // Text shows only when StringUtils finds the label non-empty; otherwise it is cleared and
        // made GONE, which the caller's update method then reads.
        if (!StringUtils.isEmpty(label)) {
            enableTextView = true;
        }
        if (enableTextView) {
            //设置内容并设为可见
            textView.setText(label);
            ViewUtils.show(textView);
        } else {
            //清除内容并设为不可见
            textView.setText(null);
            ViewUtils.hide(textView);
        }
        int visibility = enableTextView ? View.VISIBLE : View.GONE;
        textView.setVisibility(visibility);
    }

    private void setTextSelectable(TextView textView, boolean selectable) {
        if (textView == null) {
            return;
        }
        textView.setTextIsSelectable(selectable);
    }

    private void updateButtonsVisibility() {
        if (positiveButton == null ||
                negativeButton == null ||
                buttonDivider == null ||
                buttonsContainer == null ||
                messageDivider == null) {
            return;
        }
        //有按钮可见时显示分隔条，两个按钮都可见时才显示buttonsContainer
        int dividerVisibility = (positiveButton.getVisibility() == View.VISIBLE
                || negativeButton.getVisibility() == View.VISIBLE) ?
                View.VISIBLE : View.GONE;
        // Example: positive shown and negative hidden makes buttonDivider and messageDivider
        // VISIBLE, but buttonsContainer stays GONE; only with both buttons shown does the
        // container appear.
        int containerVisibility = (positiveButton.getVisibility() == View.VISIBLE
                && negativeButton.getVisibility() == View.VISIBLE) ?
                View.VISIBLE : View.GONE;
        buttonDivider.setVisibility(dividerVisibility);
        buttonsContainer.setVisibility(containerVisibility);
        messageDivider.setVisibility(dividerVisibility);
    }

    private void setIconByState(boolean warning) {
        if (iconImage == null) {
            return;
        }
        // alert true picks R.drawable.qr and false picks R.drawable.pr; the icon is set even when
        // the message ends up hidden.
        iconImage.setImageResource(warning ? R.drawable.qr : R.drawable.pr);
    }

    private void updateSummaryVisibility() {
        if (summaryArea == null || summaryText == null
                || listView == null || contentContainer == null) {
            return;
        }
        // The summary shows only alongside list or custom content: summary text set with no items
        // and no content view leaves the area GONE, and a later setItems or setContent checks
        // again.
        int visibility = (summaryText.getVisibility() == View.VISIBLE &&
                (listView.getVisibility() == View.VISIBLE ||
                        contentContainer.getVisibility() == View.VISIBLE)) ?
                View.VISIBLE : View.GONE;
        summaryArea.setVisibility(visibility);
    }

    private void updateMessageVisibility(boolean keepSpace) {
        if (messageBox == null || messageText == null) {
            return;
        }
        //消息内容为空白时，按参数将消息区域设为不可见或隐藏
        int visibility = View.VISIBLE;
        // Blank text, not just empty text, hides the box. With keepSpace it keeps its space as
        // INVISIBLE, otherwise it collapses to GONE.
        if (StringUtils.isBlank(messageText.getText())) {
            visibility = keepSpace ? View.INVISIBLE : View.GONE;
        }
        messageBox.setVisibility(visibility);
    }

    public final void setContent(View view) {
        if (contentContainer == null) {
            return;
        }
        // Clearing first keeps at most one child in the container; a null view leaves it empty and
        // GONE.
        contentContainer.removeAllViews();
        if (view == null) {
            contentContainer.setVisibility(View.GONE);
        } else {
            contentContainer.addView(view);
            contentContainer.setVisibility(View.VISIBLE);
        }
        // The summary depends on this container's visibility, so it is checked again here.
        updateSummaryVisibility();
    }

    public final void removeItem(ClickableItem item) {
        if (listView == null) {
            return;
        }
        if (item != null) {
            //遍历每一个可点击项找出与待删除可点击项相等的项，并将它指定使其删除
            ListAdapter adapter = listView.getAdapter();
            if (adapter instanceof ItemAdapter) {
                ItemAdapter itemAdapter = (ItemAdapter) adapter;
                int size = itemAdapter.getCount();
                for (int i = 0; i < size; i++) {
                    Object object = itemAdapter.getItem(i);
                    if (item.equals(object)) {
                        itemAdapter.removeAt(i);
                        break;
                    }
                }
                // Called after the loop even when nothing matched.
                itemAdapter.notifyDataSetChanged();//立即通知适配器改变列表外观
            }
            // Once the list is empty the dialog cancels: with one item, removing it leaves a count
            // of 0 and cancel() runs. The check also covers an adapter that is not an ItemAdapter.
            if (adapter != null && adapter.getCount() < 1) {
                cancel();
            }
        }
    }

    public final void setSummary(CharSequence label) {
        setTextOrHide(summaryText, label);
        updateSummaryVisibility();
    }

    public final void setPositiveButton(CharSequence label, View.OnClickListener listener) {
        // Substituting a CancelListener means only the label decides whether the button shows; an
        // empty label still hides it.
        if (listener == null) {
            //使用默认监听器取消对话框
            listener = new CancelListener();
        }
        setButton(positiveButton, label, listener);
        updateButtonsVisibility();
    }

    public final void setMessage(CharSequence label, boolean alert, boolean keepSpace, boolean selectable) {
        // The text is set before updateMessageVisibility so that it judges the new text; alert
        // only switches the icon.
        setTextOrHide(messageText, label);//参数不合法时设为不可见
        //根据selectable参数设置文本选择模式
        setTextSelectable(messageText, selectable);
        setIconByState(alert);
        updateMessageVisibility(keepSpace);
    }

    public final void setItems(ArrayList<?> dataItems, int itemLayout
            , AdapterView.OnItemClickListener listener) {
        // The fallback ItemClickListener cancels the dialog and then runs the clicked
        // ClickableItem.
        if (listener == null) {
            //使用默认监听器取消对话框
            listener = new ItemClickListener();
        }
        setList(listView, dataItems, itemLayout, listener);
        updateSummaryVisibility();
    }

    public final void setNegativeEnabled(boolean enable) {
        // Only the enabled state changes; visibility and dividers stay as setNegativeButton left
        // them.
        if (negativeButton == null) {
            return;
        }
        //设置可用性
        negativeButton.setEnabled(enable);
    }

    /**
     * Overrides Dialog.setTitle so titles go to the layout's own text view; an empty title hides
     * the whole title row unless the icon is visible.
     */
    @Override
    public final void setTitle(CharSequence title) {
        setTextOrHide(titleText, title);
        updateTitleVisibility();
    }

    public final void setNegativeButton(CharSequence label, View.OnClickListener listener) {
        if (listener == null) {
            //使用默认监听器取消对话框
            listener = new CancelListener();
        }
        setButton(negativeButton, label, listener);
        updateButtonsVisibility();
    }

    //子对象类定义
    private final class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The dialog is cancelled before the item runs. Positions outside 0 to count-1 are
            // ignored, as are items that are not ClickableItem, apart from the cancel.
            cancel();
            if (parent == null) {
                return;
            }
            if (-1 < position && position < parent.getCount()) {
                Object object = parent.getItemAtPosition(position);
                if (object instanceof ClickableItem) {
                    ((ClickableItem) object).onClick();
                }
            }
        }
    }
}
