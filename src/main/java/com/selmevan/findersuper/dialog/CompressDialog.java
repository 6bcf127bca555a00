package com.selmevan.findersuper.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.selmevan.findersuper.PreferenceStore;
import com.selmevan.findersuper.R;
import com.selmevan.findersuper.results.ResultAdapter;
import com.selmevan.findersuper.ui.listener.CheckBoxToggleListener;
import com.selmevan.findersuper.ui.task.ZipFileTask;
import com.selmevan.findersuper.ui.helper.DialogHelper;
import com.selmevan.findersuper.util.FileUtils;
import com.selmevan.findersuper.util.FormatUtils;
import com.selmevan.findersuper.util.ViewUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CompressDialog extends ContentDialog {
    // Controllers
    private CheckBox primaryCheck;
    private CheckBox secondaryCheck;
    private CheckBox tertiaryCheck;

    private File outputFile;

    public CompressDialog(Context context) {
        super(context, 171, null);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(R.layout.oy, null, false);

        String timestamp = new SimpleDateFormat("_yyyy_MM_dd_HH_mm_ss", Locale.ROOT)
                .format(new Date());
        this.outputFile = new File(context.getExternalCacheDir(), "compress" + timestamp + ".zip");

        DialogHelper.setVisible(ViewUtils.createActionButton(findViewById(R.id.om),
                true, R.drawable.wp, R.string.qi, new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        updateTitleVisibility();
                        updateButtonsVisibility();
                    }
                }), true);

        this.primaryCheck = content.findViewById(R.id.vz);
        this.primaryCheck.setOnCheckedChangeListener(new CheckChangeListener());
        View row1 = content.findViewById(R.id.wz);
        row1.setOnClickListener(new CheckBoxToggleListener(this.primaryCheck));
        ViewUtils.applyTheme(row1);

        this.secondaryCheck = content.findViewById(R.id.pz);
        View row2 = content.findViewById(R.id.mz);
        row2.setOnClickListener(new CheckBoxToggleListener(this.secondaryCheck));
        ViewUtils.applyTheme(row2);

        this.tertiaryCheck = content.findViewById(R.id.rz);
        View row3 = content.findViewById(R.id.qz);
        row3.setOnClickListener(new CheckBoxToggleListener(this.tertiaryCheck));
        ViewUtils.applyTheme(row3);

        PreferenceStore.loadSettings(context, this.primaryCheck, this.secondaryCheck, this.tertiaryCheck);

        setTitle(context.getString(R.string.nu));
        setContent(content);

        setNegativeButton(context.getString(R.string.zw), new StartCompressListener());
        setPositiveButton(context.getString(R.string.iw), null);

        updateButtonsVisibility();
    }

    private final class StartCompressListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            ViewUtils.dismissDialog(getOwnerActivity(), resultCode);
            if (primaryCheck == null || secondaryCheck == null || tertiaryCheck == null) {
                return;
            }
            boolean includeChecked = primaryCheck.isChecked();
            boolean includeUnchecked = secondaryCheck.isChecked();
            boolean includeResults = tertiaryCheck.isChecked();
            PreferenceStore.saveSettings(getContext(), includeChecked, includeUnchecked, includeResults);
            new ZipFileTask(outputFile, includeChecked, includeUnchecked, includeResults,
                    Long.MAX_VALUE).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updateButtonsVisibility();
        }
    }

    private final class OpenSettingsListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            ViewUtils.dismissDialog(getOwnerActivity(), resultCode);
            ViewUtils.showDialog(getOwnerActivity(), 136);
        }
    }

    private final class OpenHelpListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            ViewUtils.dismissDialog(getOwnerActivity(), resultCode);
            ViewUtils.showDialog(getOwnerActivity(), 291);
        }
    }

    private final void updateTitleVisibility() {
        if (this.primaryCheck == null || this.secondaryCheck == null || this.tertiaryCheck == null) {
            return;
        }
        this.primaryCheck.setChecked(true);
        this.secondaryCheck.setChecked(false);
        this.tertiaryCheck.setChecked(false);
    }

    private final void updateButtonsVisibility() {
        if (this.primaryCheck == null || this.outputFile == null) {
            return;
        }
        if (this.primaryCheck.isChecked() && ResultAdapter.getInstance().checkedFiles < 1) {
            setMessage(getContext().getString(R.string.lk), true, true, false);
            setNegativeButton(getContext().getString(R.string.zw), new StartCompressListener());
            setNegativeEnabled(false);
            return;
        }

        StatFs statFs = FileUtils.getStatFs(FileUtils.getExternalPath());
        long freeSpace = statFs == null ? 0 : ((long) statFs.getAvailableBlocks()) * statFs.getBlockSize();
        long estimatedSize = this.primaryCheck.isChecked()
                ? ResultAdapter.getInstance().checkedSize
                : ResultAdapter.getInstance().totalSize;
        // Keep 512 MB of the storage free
        freeSpace -= 536870912L;
        if (freeSpace < estimatedSize) {
            setMessage(getContext().getString(R.string.ak), true, true, false);
            setNegativeButton(getContext().getString(R.string.iu), new OpenSettingsListener());
            setNegativeEnabled(true);
        } else if (268435456L > estimatedSize) {
            setMessage(this.outputFile.getPath(), false, true, true);
            setNegativeButton(getContext().getString(R.string.zw), new StartCompressListener());
            setNegativeEnabled(true);
        } else {
            // From 256 MB on, a notice is shown instead of starting the archive
            CharSequence message = FormatUtils.join(getContext().getString(R.string.xk),
                    FormatUtils.formatSize(268435456L), " ");
            setMessage(message, true, true, false);
            setNegativeButton(getContext().getString(R.string.ts), new OpenHelpListener());
            setNegativeEnabled(true);
        }
    }
}
