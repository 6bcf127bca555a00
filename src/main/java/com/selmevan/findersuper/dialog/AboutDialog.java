/*
 * Shows the app's about screen. The constructor passes a layout, a title read from resources and
 * the caller's result code up to TitledDialog. initViews themes four clickable rows, gives them
 * one shared listener, and fills in the app name with its version and a fixed notice line. The
 * listener picks a PackageUtils helper by the clicked view's id, so rows added later need a
 * matching case there.
 */
package com.selmevan.findersuper.dialog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.selmevan.findersuper.R;
import com.selmevan.findersuper.util.PackageUtils;
import com.selmevan.findersuper.util.ViewUtils;

public final class AboutDialog extends TitledDialog {

    /**
     * The caller's result code is forwarded unchanged, and null is passed as the last superclass
     * argument.
     */
    public AboutDialog(Context context, int resultCode) {
        super(
                context,
                R.layout.ry,
                context.getString(R.string.tt),
                resultCode,null
        );
    }

    @Override
    public final void initViews(Context context) {
        // With a null context nothing is themed, wired or filled in, and the dialog keeps the
        // layout's default texts.
        if (context == null) return;
        // One listener instance serves every row; it cannot tell rows apart except by view id.
        AboutClickListener clickListener = new AboutClickListener();
        View viewRate = findViewById(R.id.vk);
        ViewUtils.applyTheme(viewRate);
        viewRate.setOnClickListener(clickListener);
        View viewWebsite = findViewById(R.id.dk);
        ViewUtils.applyTheme(viewWebsite);
        viewWebsite.setOnClickListener(clickListener);
        View viewLicense = findViewById(R.id.sk);
        ViewUtils.applyTheme(viewLicense);
        viewLicense.setOnClickListener(clickListener);
        View viewFeedback = findViewById(R.id.yk);
        ViewUtils.applyTheme(viewFeedback);
        viewFeedback.setOnClickListener(clickListener);
        String title = context.getString(R.string.e);
        PackageInfo info = PackageUtils.getPackageInfo(
                context, context.getPackageName());
        // If the package lookup returns null the version is empty, so the title ends in a bare "
        // v", for example "Name v".
        String version = (info == null ? "" : info.versionName);
        String text = new String(new char[] {
                'C','o','p','y','r','i','g','h','t',' ',(char)169,' ','2','0',
                '1','1','-','2','0','2','2',' ','S','a','m',' ','P','o','r','t','e','r'
        });
        TextView titleView = (TextView) findViewById(R.id.mk);
        titleView.setText(title + " v" + version);
        TextView textView = (TextView) findViewById(R.id.ik);
        textView.setText(text);
    }

    private final class AboutClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            // A null view is ignored; otherwise the id decides whether the store page, the
            // homepage or the feedback helper opens, each using this dialog's context.
            if (view == null) return;
            switch (view.getId()) {
                case R.id.vk: PackageUtils.openMarket(getContext()); break;
                case R.id.dk: PackageUtils.openHomepage(getContext()); break;
                case R.id.yk: PackageUtils.sendFeedback(getContext()); break;
            }
        }
    }
}
