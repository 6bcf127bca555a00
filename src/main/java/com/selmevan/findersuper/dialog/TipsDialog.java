/*
 * Shows a tips dialog built from string resources: a heading text, a glossary joined from five
 * strings, a second heading and an advice list joined from four strings. Its action button opens
 * the market page through PackageUtils.
 */
package com.selmevan.findersuper.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selmevan.findersuper.R;
import com.selmevan.findersuper.util.FormatUtils;
import com.selmevan.findersuper.util.PackageUtils;
import com.selmevan.findersuper.util.ViewUtils;
import com.selmevan.findersuper.ui.helper.DialogHelper;

public final class TipsDialog extends TitledDialog {
  /**
   * Uses its own layout and title string. The result code is handed to TitledDialog.
   */
  public TipsDialog(Context context, int resultCode) {
    super(context, R.layout.zy,
          context.getString(R.string.qt), resultCode, null);
  }
  
  @Override
  public void initViews(Context context) {
    // The action button calls PackageUtils.openMarket with the dialog's context. Unlike
    // FilterDialog, initViews dereferences context without a null check, so it must be non-null.
    DialogHelper.setVisible(ViewUtils.createActionButton(findViewById(R.id.om),
                                    true, R.drawable.bb, R.string.ui,
                                    new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                        PackageUtils.openMarket(getContext());
                                      }
                                    }), true);
    
    ((TextView) findViewById(R.id.ql)).setText(
        context.getString(R.string.la));
    ViewUtils.applyTheme(findViewById(R.id.dl));
    
    // The five glossary strings are joined into one CharSequence so that a single TextView holds
    // them all. Their order here is their display order.
    CharSequence glossary = FormatUtils.join(new CharSequence[] {
        context.getString(R.string.aa),
        context.getString(R.string.xa),
        context.getString(R.string.ga),
        context.getString(R.string.ya),
        context.getString(R.string.ra)
      });
    ((TextView) findViewById(R.id.fl)).setText(glossary);
    ViewUtils.applyTheme(findViewById(R.id.rl));
    
    ((TextView) findViewById(R.id.cl)).setText(
        context.getString(R.string.em));
    ViewUtils.applyTheme(findViewById(R.id.sl));
    
    // The four advice strings are joined the same way and shown in the R.id.el view.
    CharSequence advices = FormatUtils.join(new CharSequence[] {
        context.getString(R.string.zm),
        context.getString(R.string.im),
        context.getString(R.string.cm),
        context.getString(R.string.bm)
      });
    ((TextView) findViewById(R.id.el)).setText(advices);
    ViewUtils.applyTheme(findViewById(R.id.zl));
  }
}
