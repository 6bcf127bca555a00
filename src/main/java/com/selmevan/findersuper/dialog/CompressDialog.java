/*
 * Builds a dialog that offers to zip the current search results into a timestamped archive in the
 * app's external cache folder. Three checkboxes hold the options, and PreferenceStore loads and
 * saves them. Changes to the checked-only box and the reset action both run updateState.
 * updateState compares an estimated archive size with the free external storage and checks the
 * number of checked files. It then swaps the negative button among three listeners: start the zip
 * task, open dialog 136, or open dialog 291. Only the start listener hands the options and the
 * output file to ZipFileTask.
 */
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
    private CheckBox checkedOnlyBox;
    private CheckBox keepPathsBox;
    private CheckBox addListBox;

    /**
     * Fixed once in the constructor, so every start from this dialog instance writes to the same
     * path that updateState shows as its message.
     */
    private File outputFile;

    public CompressDialog(Context context) {
        super(context, 171, null);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(R.layout.oy, null, false);

        // Locale.ROOT keeps the digits and separators of the name the same on every device locale.
        // The pattern gives names shaped like compress_yyyy_MM_dd_HH_mm_ss.zip, so archives made
        // in different seconds do not collide.
        String timestamp = new SimpleDateFormat("_yyyy_MM_dd_HH_mm_ss", Locale.ROOT)
                .format(new Date());
        this.outputFile = new File(context.getExternalCacheDir(), "compress" + timestamp + ".zip");

        // The reset action is looked up on the dialog itself rather than on the inflated content.
        // It calls updateState explicitly because setChecked fires the change listener only when a
        // box actually flips.
        DialogHelper.setVisible(ViewUtils.createActionButton(findViewById(R.id.om),
                true, R.drawable.wp, R.string.qi, new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        resetDefaults();
                        updateState();
                    }
                }), true);

        this.checkedOnlyBox = content.findViewById(R.id.vz);
        // Only this box gets a change listener, because updateState reads no other box; the other
        // two boxes matter only when the options are saved.
        this.checkedOnlyBox.setOnCheckedChangeListener(new CheckChangeListener());
        View checkedOnlyRow = content.findViewById(R.id.wz);
        checkedOnlyRow.setOnClickListener(new CheckBoxToggleListener(this.checkedOnlyBox));
        ViewUtils.applyTheme(checkedOnlyRow);

        this.keepPathsBox = content.findViewById(R.id.pz);
        View keepPathsRow = content.findViewById(R.id.mz);
        keepPathsRow.setOnClickListener(new CheckBoxToggleListener(this.keepPathsBox));
        ViewUtils.applyTheme(keepPathsRow);

        this.addListBox = content.findViewById(R.id.rz);
        View addListRow = content.findViewById(R.id.qz);
        addListRow.setOnClickListener(new CheckBoxToggleListener(this.addListBox));
        ViewUtils.applyTheme(addListRow);

        // Runs after the listener is attached, so a loaded value that flips the checked-only box
        // already passes through updateState.
        PreferenceStore.loadSettings(context, this.checkedOnlyBox, this.keepPathsBox, this.addListBox);

        setTitle(context.getString(R.string.nu));
        setContent(content);

        // The negative button is the action slot, and updateState may replace its text and
        // listener. The positive button gets no listener of its own here.
        setNegativeButton(context.getString(R.string.zw), new StartCompressListener());
        setPositiveButton(context.getString(R.string.iw), null);

        // Called last so the message and button match the loaded options even when loading changed
        // nothing.
        updateState();
    }

    /**
     * Reads the three boxes at click time and stores them as the new defaults. It then starts
     * ZipFileTask with the same values and the fixed outputFile.
     */
    private final class StartCompressListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            ViewUtils.dismissDialog(getOwnerActivity(), resultCode);
            if (checkedOnlyBox == null || keepPathsBox == null || addListBox == null) {
                return;
            }
            boolean checkedOnly = checkedOnlyBox.isChecked();
            boolean keepPaths = keepPathsBox.isChecked();
            boolean addList = addListBox.isChecked();
            PreferenceStore.saveSettings(getContext(), checkedOnly, keepPaths, addList);
            // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of waiting
            // in the default serial queue.
            new ZipFileTask(outputFile, checkedOnly, keepPaths, addList,
                    Long.MAX_VALUE).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updateState();
        }
    }

    /**
     * Installed by updateState when the estimated size does not fit in the free space.
     */
    private final class GoToFolderListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            ViewUtils.dismissDialog(getOwnerActivity(), resultCode);
            ViewUtils.showDialog(getOwnerActivity(), 136);
        }
    }

    /**
     * Installed by updateState when the estimate reaches the 268435456-byte (256 MB) threshold.
     */
    private final class StorageSettingsListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            ViewUtils.dismissDialog(getOwnerActivity(), resultCode);
            ViewUtils.showDialog(getOwnerActivity(), 291);
        }
    }

    /**
     * Restores the defaults: checked-only on, the other two off.
     */
    private final void resetDefaults() {
        if (this.checkedOnlyBox == null || this.keepPathsBox == null || this.addListBox == null) {
            return;
        }
        this.checkedOnlyBox.setChecked(true);
        this.keepPathsBox.setChecked(false);
        this.addListBox.setChecked(false);
    }

    /**
     * Picks one of four states, in this order: nothing checked while checked-only is set, too
     * little space, small enough to start, or at or above the size threshold.
     */
    private final void updateState() {
        if (this.checkedOnlyBox == null || this.outputFile == null) {
            return;
        }
        if (this.checkedOnlyBox.isChecked() && ResultAdapter.getInstance().checkedFiles < 1) {
            setMessage(getContext().getString(R.string.lk), true, true, false);
            // The button is re-set with the start listener even while disabled, so a later state
            // that only enables it never keeps a listener left by another branch.
            setNegativeButton(getContext().getString(R.string.zw), new StartCompressListener());
            setNegativeEnabled(false);
            return;
        }

        StatFs statFs = FileUtils.getStatFs(FileUtils.getExternalPath());
        // The cast to long comes before the multiply. For example, 1,000,000 blocks of 4096 bytes
        // is 4,096,000,000, which overflows int. When no StatFs is available the free space counts
        // as 0, which becomes negative after the reserve, so any non-negative estimate takes the
        // low-space branch.
        long freeSpace = statFs == null ? 0 : ((long) statFs.getAvailableBlocks()) * statFs.getBlockSize();
        long estimatedSize = this.checkedOnlyBox.isChecked()
                ? ResultAdapter.getInstance().checkedSize
                : ResultAdapter.getInstance().totalSize;
        // Keep 512 MB of the storage free
        freeSpace -= 536870912L;
        // Example: 2 GB free minus the 512 MB reserve leaves 1.5 GB. A 300 MB estimate passes this
        // check but reaches the threshold branch, while a 100 MB estimate takes the start branch.
        if (freeSpace < estimatedSize) {
            setMessage(getContext().getString(R.string.ak), true, true, false);
            setNegativeButton(getContext().getString(R.string.iu), new GoToFolderListener());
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
            setNegativeButton(getContext().getString(R.string.ts), new StorageSettingsListener());
            setNegativeEnabled(true);
        }
    }
}
