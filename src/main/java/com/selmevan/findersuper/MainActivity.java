/*
 * Hosts a two-page swipe view, with the folder list first and the results panel second, and routes
 * events between them through one main-thread Handler. Pages, dialogs and scan callbacks send
 * numbered messages, and the handler turns them into dialog openings, action toggling, scan
 * restarts or exit. Dialogs are built by id in onCreateDialog, and most return null unless the
 * FolderManager or ResultAdapter singleton holds data. A scan runs as BackgroundService, with the
 * static AppConfig.serviceRunning flag tracking it, and onScanFinished loads the groups, stops the
 * service and moves toward the results page. Lifecycle callbacks forward pause and resume to both
 * pages and to the ad helper.
 */
package com.selmevan.findersuper;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;

import androidx.documentfile.provider.DocumentFile;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selmevan.findersuper.results.FolderHistory;
import com.selmevan.findersuper.results.FolderManager;
import com.selmevan.findersuper.results.ResultAdapter;
import com.selmevan.findersuper.results.RootDocumentRegistry;
import com.selmevan.findersuper.results.TaggedValue;
import com.selmevan.findersuper.results.TaskHolder;
import com.selmevan.findersuper.results.ViewSettings;
import com.selmevan.findersuper.results.ChecksumTarget;
import com.selmevan.findersuper.results.FileGroup;
import com.selmevan.findersuper.results.ScanFile;
import com.selmevan.findersuper.results.ClickableItem;
import com.selmevan.findersuper.util.FormatUtils;
import com.selmevan.findersuper.util.ImageLoader;
import com.selmevan.findersuper.util.IntentHelper;
import com.selmevan.findersuper.util.PackageUtils;
import com.selmevan.findersuper.util.PermissionUtils;
import com.selmevan.findersuper.util.StringUtils;
import com.selmevan.findersuper.util.ViewUtils;
import com.selmevan.findersuper.ui.ads.AdHelper;
import com.selmevan.findersuper.ui.ads.AdPopup;
import com.selmevan.findersuper.ui.ads.AdSetup;
import com.selmevan.findersuper.dialog.SearchOptionsDialog;
import com.selmevan.findersuper.dialog.AdvancedOptionsDialog;
import com.selmevan.findersuper.dialog.DirectoryPickerDialog;
import com.selmevan.findersuper.dialog.ActionDialog;
import com.selmevan.findersuper.dialog.ProgressDialog;
import com.selmevan.findersuper.dialog.ImageSettingsDialog;
import com.selmevan.findersuper.dialog.SeekBarSettingsDialog;
import com.selmevan.findersuper.dialog.FileFilterDialog;
import com.selmevan.findersuper.dialog.LimitSettingsDialog;
import com.selmevan.findersuper.dialog.CompressDialog;
import com.selmevan.findersuper.dialog.SearchDialog;
import com.selmevan.findersuper.dialog.TextSearchDialog;
import com.selmevan.findersuper.dialog.ProgressDialog2;
import com.selmevan.findersuper.dialog.RenameDialog;
import com.selmevan.findersuper.dialog.MainMenuDialog;
import com.selmevan.findersuper.dialog.OptionsDialog;
import com.selmevan.findersuper.dialog.SettingsDialog2;
import com.selmevan.findersuper.dialog.ContentDialog;
import com.selmevan.findersuper.dialog.InfoDialog;
import com.selmevan.findersuper.dialog.NoticeDialog;
import com.selmevan.findersuper.folder.ui.ActionPanel;
import com.selmevan.findersuper.folder.ui.FolderListView;
import com.selmevan.findersuper.ui.task.FileTypeTask;
import com.selmevan.findersuper.ui.popup.MenuPopup;
import com.selmevan.findersuper.ui.popup.TipPopup;

import java.util.ArrayList;

/**
 * checkFirstRun stores each new instance in AppConfig.mainScreen. Results and folder data live in
 * singletons such as ResultAdapter and FolderManager, so they are static state that outlives any
 * one instance of this activity.
 */
public final class MainActivity extends LocaleActivity
{
    /**
     * Built in the constructor, so the handler exists before onCreate hands it to both pages. The
     * no-argument Handler binds to the thread that creates the activity, which is the main thread,
     * so every message and posted runnable below runs there.
     */
    private final Handler mainHandler;
    /**
     * Page 0 of the pager. It is null until initPages runs, which is why nearly every use below
     * checks it first.
     */
    private FolderListView folderPage;
    /**
     * Page 1 of the pager, the panel showing result groups, with the same null rule as the folder
     * page.
     */
    private ActionPanel filePage;
    /**
     * Null before onCreate sets the layout, and isFirstPageSelected treats that state as page 0.
     */
    private ViewPager viewPager;
    /**
     * Stays null if AdHelper construction throws in onCreate. Each later call on it sits in its
     * own try block, which also absorbs the NullPointerException that would follow.
     */
    private AdHelper adHelper;
    
    public MainActivity()
    {
        mainHandler = new MessageHandler();
    }
    
    /**
     * Dispatches the numbered codes that pages and dialogs send through mainHandler. Each case
     * returns at once, and a null message or an unlisted code is ignored.
     */
    private final class MessageHandler extends Handler
    {
        @Override
        public final void handleMessage(final Message msg)
        {
            if (msg == null) return ;
            
            switch (msg.what)
            {
                // The message object goes to reloadFolder, which acts on null or on a String and
                // ignores other types.
                case 701: {
                    reloadFolder(msg.obj);
                    return ;
                }
                // Ends the whole process, so nothing after this message is handled.
                case 999: {
                    exitApp();
                    return ;
                }
                // Codes 2510, 3510, 3550, 3560 and 3590 each open one of the settings dialogs 131
                // to 135, which dismissDialogs closes again when a scan ends or is stopped.
                case 2510: {
                    ViewUtils.showDialog(MainActivity.this, 131);
                    return ;
                }
                case 3510: {
                    ViewUtils.showDialog(MainActivity.this, 132);
                    return ;
                }
                case 3550: {
                    ViewUtils.showDialog(MainActivity.this, 133);
                    return ;
                }
                case 3560: {
                    ViewUtils.showDialog(MainActivity.this, 134);
                    return ;
                }
                case 3590: {
                    ViewUtils.showDialog(MainActivity.this, 135);
                    return ;
                }
                // 711 turns both pages' actions off while a progress dialog shows, and 712 back on.
                case 711: {
                    setActionsEnabled(false);
                    return ;
                }
                case 712: {
                    setActionsEnabled(true);
                    return ;
                }
                // These three codes stop and restart the service without the results check that
                // restartScan makes, so the current results are not cleared and no confirmation is
                // asked.
                case 352:
                
                case 502:
                
                case 503: {
                    scheduleServiceRestart();
                    return ;
                }
                // All these codes go through restartScan without force. A scan starts at once only
                // when results are empty or hidden; otherwise the user is asked to confirm with
                // dialog 267.
                case 200:
                case 201:
                case 202:
                case 203:
                case 204:
                case 205:
                case 251:
                case 255:
                case 256:
                case 301:
                case 302:
                case 303:
                case 305:
                case 351:
                case 353:
                case 354:
                case 355:
                case 356:
                case 357:
                case 358:
                case 359:
                case 501: {
                    restartScan(false);
                    return ;
                }
            }
        }
    }
    
    /**
     * The two progress dialogs here receive mainHandler so the copy or compress work can send
     * messages back. They are built only while results exist and differ only in id and title.
     */
    private final Dialog createCompressProgressDialog()
    {
        if (ResultAdapter.getInstance().isEmpty()) return null;
        
        return new ProgressDialog2(this, 22, R.string.fw, mainHandler);
    }
    
    private final Dialog createCopyProgressDialog()
    {
        if (ResultAdapter.getInstance().isEmpty()) return null;
        
        return new ProgressDialog2(this, 21, R.string.ww, mainHandler);
    }
    
    /**
     * The folder-side builders from here through createDirectoryPickerDialog all return null while
     * FolderManager has nothing loaded. ActionDialog also gets the folder page to act on.
     */
    private final Dialog createScanMenuDialog()
    {
        if (FolderManager.getInstance().isEmpty()) return null;
        
        return new ActionDialog(this, folderPage);
    }
    
    /**
     * Builds list dialog 121 from the folder page's item menu. A missing page or a null item list
     * yields no dialog, and the null last argument means no extra content view, unlike the delete
     * and move dialogs.
     */
    private final Dialog createFolderItemMenuDialog()
    {
        if (FolderManager.getInstance().isEmpty()) return null;
        if (folderPage == null) return null;
        final ArrayList<ClickableItem> items = folderPage.buildItemMenuItems();
        if (items == null) return null;
        
        return ViewUtils.createListDialog(this, 121, getString(R.string.kb), items, null);
    }
    
    private final Dialog createSearchOptionsDialog()
    {
        if (FolderManager.getInstance().isEmpty()) return null;
        
        return new SearchOptionsDialog(this, mainHandler);
    }
    
    private final Dialog createAdvancedOptionsDialog()
    {
        if (FolderManager.getInstance().isEmpty()) return null;
        
        return new AdvancedOptionsDialog(this, mainHandler);
    }
    
    /**
     * Lists flagged paths tied to the folder behind FolderManager.lastTag and lets the user unflag
     * them one by one before rescanning. Any broken link in the chain yields no dialog: a null
     * tag, no matching target, or an empty parent or name.
     */
    private final Dialog createFlaggedFoldersDialog()
    {
        if (FolderManager.getInstance().isEmpty()) return null;
        if (folderPage == null) return null;
        
        final TaggedValue cache = FolderManager.getInstance().lastTag;
        if (cache == null) return null;
        final ChecksumTarget target = FolderManager.getInstance().findTarget(cache);
        if (target == null) return null;
        if (StringUtils.isEmpty(target.parent)) return null;
        if (StringUtils.isEmpty(target.name)) return null;
        
        // ScanFile joins the target's parent and name into one path, and FolderHistory turns that
        // path into the clickable rows with the given icon. A null list means no dialog.
        final ArrayList<ClickableItem> items = FolderHistory.getInstance().listPaths(new ScanFile(target.parent, target.name, -1).getPath(), R.drawable.lr);
        if (items == null) return null;
        
        // The dialog uses id 127, the same id the buttons below dismiss.
        final ContentDialog dialog = new ContentDialog(this, 127, null);
        dialog.setTitle(folderPage.getFlaggedFolderString());
        dialog.setItems(items, -1, new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (parent == null) return ;
                // Rejects positions outside the adapter, for example -1 or a position equal to
                // getCount.
                if (position <= -1 || position >= parent.getCount()) return ;
                final Object object = parent.getItemAtPosition(position);
                if (!(object instanceof ClickableItem)) return ;
                final ClickableItem item = (ClickableItem) object;
                if (StringUtils.isBlank(item.folder)) return ;
                if (StringUtils.isBlank(item.name)) return ;
                
                // The row's folder and name are joined the same way as above and passed to
                // toggleFlag. The title is then re-read and the row removed, so the open dialog
                // reflects the change without being rebuilt.
                folderPage.toggleFlag(new ScanFile(item.folder.toString(), item.name.toString(), -1).getPath());
                dialog.setTitle(folderPage.getFlaggedFolderString());
                dialog.removeItem(item);
            }
        });
        // Closes this dialog by id before restarting. restartScan(false) may still ask for
        // confirmation through dialog 267 when results are already showing.
        dialog.setPositiveButton(getString(R.string.bc), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ViewUtils.dismissDialog(MainActivity.this, 127);
                // searchType is set before restartScan, so any progress dialog built later
                // reads this state.
                AppConfig.searchType = 511;
                restartScan(false);
            }
        });
        dialog.setNegativeButton(getString(R.string.iw), null);
        return dialog;
    }
    
    private final Dialog createSeekBarSettingsDialog()
    {
        if (FolderManager.getInstance().isEmpty()) return null;
        
        return new SeekBarSettingsDialog(this, mainHandler);
    }
    
    private final Dialog createFileFilterDialog()
    {
        if (FolderManager.getInstance().isEmpty()) return null;
        
        return new FileFilterDialog(this, mainHandler);
    }
    
    private final Dialog createSettingsDialog()
    {
        if (FolderManager.getInstance().isEmpty()) return null;
        
        return new SettingsDialog2(this, mainHandler);
    }
    
    private final Dialog createLimitSettingsDialog()
    {
        if (FolderManager.getInstance().isEmpty()) return null;
        
        return new LimitSettingsDialog(this, mainHandler);
    }
    
    private final Dialog createImageSettingsDialog()
    {
        if (FolderManager.getInstance().isEmpty()) return null;
        
        return new ImageSettingsDialog(this, mainHandler);
    }
    
    private final Dialog createDirectoryPickerDialog()
    {
        if (FolderManager.getInstance().isEmpty()) return null;
        
        return new DirectoryPickerDialog(this, mainHandler);
    }
    
    /**
     * The results-side list builders from here on return null when ResultAdapter is empty, the
     * results page is not built, or the panel returns no items. Each uses its own dialog id and
     * title.
     */
    private final Dialog createActionsDialog()
    {
        if (ResultAdapter.getInstance().isEmpty()) return null;
        if (filePage == null) return null;
        
        final ArrayList<ClickableItem> items = filePage.getActionItems();
        if (items == null) return null;
        
        return ViewUtils.createListDialog(this, 111, getString(R.string.ei), items, null);
    }
    
    private final Dialog createSelectDialog()
    {
        if (ResultAdapter.getInstance().isEmpty()) return null;
        if (filePage == null) return null;
        
        final ArrayList<ClickableItem> items = filePage.getSelectItems();
        if (items == null) return null;
        
        return ViewUtils.createListDialog(this, 112, getString(R.string.zi), items, null);
    }
    
    private final Dialog createCheckDialog()
    {
        if (ResultAdapter.getInstance().isEmpty()) return null;
        if (filePage == null) return null;
        
        final ArrayList<ClickableItem> items = filePage.getCheckItems();
        if (items == null) return null;
        
        return ViewUtils.createListDialog(this, 163, getString(R.string.bq), items, null);
    }
    
    private final Dialog createUncheckDialog()
    {
        if (ResultAdapter.getInstance().isEmpty()) return null;
        if (filePage == null) return null;
        
        final ArrayList<ClickableItem> items = filePage.getUncheckItems();
        if (items == null) return null;
        
        return ViewUtils.createListDialog(this, 164, getString(R.string.qq), items, null);
    }
    
    /**
     * Inflates the checkbox layout, themes it, and hands the checkbox to the panel, so the delete
     * items it builds are tied to that checkbox. The inflated view is passed as the dialog's extra
     * content.
     */
    private final Dialog createDeleteDialog()
    {
        if (ResultAdapter.getInstance().isEmpty()) return null;
        if (filePage == null) return null;
        
        final View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tl, null, false);
        if (view == null) return null;
        ViewUtils.applyTheme(view);
        final CheckBox checkBox = view.findViewById(R.id.uwn);
        if (checkBox == null) return null;
        
        final ArrayList<ClickableItem> items = filePage.getDeleteItems(checkBox);
        if (items == null) return null;
        
        return ViewUtils.createListDialog(this, 165, getString(R.string.sb), items, view);
    }
    
    /**
     * Same construction as createDeleteDialog, with id 166 and the panel's move items. Both
     * dialogs share one title string.
     */
    private final Dialog createMoveDialog()
    {
        if (ResultAdapter.getInstance().isEmpty()) return null;
        if (filePage == null) return null;
        
        final View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tl, null, false);
        if (view == null) return null;
        ViewUtils.applyTheme(view);
        final CheckBox checkBox = view.findViewById(R.id.uwn);
        if (checkBox == null) return null;
        
        final ArrayList<ClickableItem> items = filePage.getMoveItems(checkBox);
        if (items == null) return null;
        
        return ViewUtils.createListDialog(this, 166, getString(R.string.sb), items, view);
    }
    
    private final Dialog createMoreDialog()
    {
        if (ResultAdapter.getInstance().isEmpty()) return null;
        if (filePage == null) return null;
        
        final ArrayList<ClickableItem> items = filePage.getMoreItems();
        if (items == null) return null;
        
        return ViewUtils.createListDialog(this, 167, getString(R.string.eu), items, null);
    }
    
    /**
     * RenameDialog, OptionsDialog, MainMenuDialog and CompressDialog require only that results
     * exist. OptionsDialog and MainMenuDialog also receive the results panel.
     */
    private final Dialog createRenameDialog()
    {
        if (ResultAdapter.getInstance().isEmpty()) return null;
        
        return new RenameDialog(this);
    }
    
    private final Dialog createOptionsDialog()
    {
        if (ResultAdapter.getInstance().isEmpty()) return null;
        
        return new OptionsDialog(this, filePage);
    }
    
    private final Dialog createMainMenuDialog()
    {
        if (ResultAdapter.getInstance().isEmpty()) return null;
        
        return new MainMenuDialog(this, filePage);
    }
    
    private final Dialog createCompressDialog()
    {
        if (ResultAdapter.getInstance().isEmpty()) return null;
        
        return new CompressDialog(this);
    }
    
    /**
     * Confirms deleting every file of the group that holds the selected child. The selection is
     * read from ResultAdapter.selectedChild, and no selection means no dialog.
     */
    private final Dialog createDeleteGroupDialog()
    {
        if (ResultAdapter.getInstance().isEmpty()) return null;
        TaggedValue value = null;
        if ((value = ResultAdapter.getInstance().selectedChild) == null) return null;
        
        final String title = getString(R.string.lw);
        // value.group is a zero-based group index shown one-based. For example, group 0 of 5 groups
        // reads "1 / 5".
        final CharSequence position = FormatUtils.formatRatio(null, value.group + 1, ResultAdapter.getInstance().getGroupCount(), " / ");
        // The whole group counts here: the file count is every child of the group, and the size is
        // the group's total.
        final String files = Integer.toString(ResultAdapter.getInstance().getChildrenCount(value.group));
        final CharSequence size = FormatUtils.formatSize(ResultAdapter.getInstance().getGroupSize(value.group));
        
        // The true flag, R.string.hw and the button labels are shared by all four delete
        // confirmations, ids 251 to 254. Confirming dismisses the dialog by id and then calls the
        // panel with true.
        return new InfoDialog(this, 251, true, R.string.hw, title, position, files, size, buildButtonLabels(), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ViewUtils.dismissDialog(MainActivity.this, 251);
                if (filePage == null) return ;
                filePage.applyToGroup(true);
            }
        });
    }
    
    /**
     * Works like the group dialog, but covers only the checked files of that group.
     */
    private final Dialog createDeleteCheckedInGroupDialog()
    {
        if (ResultAdapter.getInstance().isEmpty()) return null;
        TaggedValue value = null;
        if ((value = ResultAdapter.getInstance().selectedChild) == null) return null;
        
        final String title = getString(R.string.aw);
        final CharSequence position = FormatUtils.formatRatio(null, value.group + 1, ResultAdapter.getInstance().getGroupCount(), " / ");
        // Files read as checked over total within the group, for example 2 checked of 5 gives "2 /
        // 5". The size counts only the checked files.
        final CharSequence files = FormatUtils.formatRatio(null, ResultAdapter.getInstance().getCheckedCount(value.group), ResultAdapter.getInstance().getChildrenCount(value.group), " / ");
        final CharSequence size = FormatUtils.formatSize(ResultAdapter.getInstance().getCheckedSize(value.group));
        
        return new InfoDialog(this, 252, true, R.string.hw, title, position, files, size, buildButtonLabels(), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ViewUtils.dismissDialog(MainActivity.this, 252);
                if (filePage == null) return ;
                filePage.applyToCheckedInGroup(true);
            }
        });
    }
    
    /**
     * Targets the single selected file. value.group and value.position locate it, and the dialog
     * shows its name and size instead of counts.
     */
    private final Dialog createDeleteChildDialog()
    {
        if (ResultAdapter.getInstance().isEmpty()) return null;
        TaggedValue value = null;
        if ((value = ResultAdapter.getInstance().selectedChild) == null) return null;
        
        final String title = getString(R.string.mw);
        final CharSequence position = FormatUtils.formatRatio(null, value.group + 1, ResultAdapter.getInstance().getGroupCount(), " / ");
        final String fileName = ResultAdapter.getInstance().getFileName(value.group, value.position);
        final CharSequence size = FormatUtils.formatSize(ResultAdapter.getInstance().getFileSize(value.group, value.position));
        
        return new InfoDialog(this, 253, true, R.string.hw, title, position, fileName, size, buildButtonLabels(), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ViewUtils.dismissDialog(MainActivity.this, 253);
                if (filePage == null) return ;
                filePage.applyToChild(true);
            }
        });
    }
    
    /**
     * && binds tighter than ||. A null cache always goes back a page, a String goes back only when
     * openFirstMatch returns true, and any other object does nothing.
     */
    private final void reloadFolder(final Object cache)
    {
        if (folderPage == null) return ;
        
        if (cache == null || cache instanceof String && folderPage.openFirstMatch((String) cache, true)) goToPreviousPage();
    }
    
    /**
     * Covers every checked file across all groups. It uses the totals ResultAdapter keeps in
     * checkedGroups, checkedFiles and checkedSize rather than the current selection.
     */
    private final Dialog createDeleteCheckedDialog()
    {
        if (ResultAdapter.getInstance().isEmpty()) return null;
        
        final String title = getString(R.string.gw);
        final String groups = Integer.toString(ResultAdapter.getInstance().checkedGroups);
        final String files = Integer.toString(ResultAdapter.getInstance().checkedFiles);
        final CharSequence size = FormatUtils.formatSize(ResultAdapter.getInstance().checkedSize);
        
        return new InfoDialog(this, 254, true, R.string.hw, title, groups, files, size, buildButtonLabels(), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ViewUtils.dismissDialog(MainActivity.this, 254);
                if (filePage == null) return ;
                filePage.applyToChecked(true);
            }
        });
    }
    
    /**
     * Picks the extra text lines for the delete confirmations from two facts: whether sortMode is
     * below 2, and whether any group is fully checked. For example, sortMode 3 with no fully
     * checked group joins rw and jw, while sortMode 0 with one fully checked group joins zx and
     * rw.
     */
    private final CharSequence buildButtonLabels()
    {
        if (ResultAdapter.getInstance().options.sortMode < 2)
        {
            if (ResultAdapter.getInstance().fullyCheckedGroups > 0) return FormatUtils.join(new CharSequence[]{getString(R.string.zx), getString(R.string.rw)});
            return getString(R.string.rw);
        }
        
        if (ResultAdapter.getInstance().fullyCheckedGroups > 0) return FormatUtils.join(new CharSequence[]{getString(R.string.zx), getString(R.string.rw), getString(R.string.jw)});
        return FormatUtils.join(new CharSequence[]{getString(R.string.rw), getString(R.string.jw)});
    }
    
    /**
     * The move confirmations, ids 255 to 258, mirror the delete ones field for field.
     */
    private final Dialog createMoveGroupDialog()
    {
        if (ResultAdapter.getInstance().isEmpty()) return null;
        TaggedValue value = null;
        if ((value = ResultAdapter.getInstance().selectedChild) == null) return null;
        
        final String title = getString(R.string.df);
        final CharSequence position = FormatUtils.formatRatio(null, value.group + 1, ResultAdapter.getInstance().getGroupCount(), " / ");
        final String files = Integer.toString(ResultAdapter.getInstance().getChildrenCount(value.group));
        final CharSequence size = FormatUtils.formatSize(ResultAdapter.getInstance().getGroupSize(value.group));
        
        // The move variants differ from the delete dialogs above by the false flag, R.string.vw, no
        // button labels, and applying with false.
        return new InfoDialog(this, 255, false, R.string.vw, title, position, files, size, null, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ViewUtils.dismissDialog(MainActivity.this, 255);
                if (filePage == null) return ;
                filePage.applyToGroup(false);
            }
        });
    }
    
    private final Dialog createMoveCheckedInGroupDialog()
    {
        if (ResultAdapter.getInstance().isEmpty()) return null;
        TaggedValue value = null;
        if ((value = ResultAdapter.getInstance().selectedChild) == null) return null;
        
        final String title = getString(R.string.zf);
        final CharSequence position = FormatUtils.formatRatio(null, value.group + 1, ResultAdapter.getInstance().getGroupCount(), " / ");
        final CharSequence files = FormatUtils.formatRatio(null, ResultAdapter.getInstance().getCheckedCount(value.group), ResultAdapter.getInstance().getChildrenCount(value.group), " / ");
        final CharSequence size = FormatUtils.formatSize(ResultAdapter.getInstance().getCheckedSize(value.group));
        
        return new InfoDialog(this, 256, false, R.string.vw, title, position, files, size, null, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ViewUtils.dismissDialog(MainActivity.this, 256);
                if (filePage == null) return ;
                filePage.applyToCheckedInGroup(false);
            }
        });
    }
    
    /**
     * Moves the single selected file, showing the same name and size fields as
     * createDeleteChildDialog.
     */
    private final Dialog createMoveChildDialog()
    {
        if (ResultAdapter.getInstance().isEmpty()) return null;
        TaggedValue value = null;
        if ((value = ResultAdapter.getInstance().selectedChild) == null) return null;
        
        final String title = getString(R.string.cf);
        final CharSequence position = FormatUtils.formatRatio(null, value.group + 1, ResultAdapter.getInstance().getGroupCount(), " / ");
        final String fileName = ResultAdapter.getInstance().getFileName(value.group, value.position);
        final CharSequence size = FormatUtils.formatSize(ResultAdapter.getInstance().getFileSize(value.group, value.position));
        
        return new InfoDialog(this, 257, false, R.string.vw, title, position, fileName, size, null, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ViewUtils.dismissDialog(MainActivity.this, 257);
                if (filePage == null) return ;
                filePage.applyToChild(false);
            }
        });
    }
    
    /**
     * Moves every checked file, using the same totals as createDeleteCheckedDialog.
     */
    private final Dialog createMoveCheckedDialog()
    {
        if (ResultAdapter.getInstance().isEmpty()) return null;
        
        final String title = getString(R.string.uf);
        final String groups = Integer.toString(ResultAdapter.getInstance().checkedGroups);
        final String files = Integer.toString(ResultAdapter.getInstance().checkedFiles);
        final CharSequence size = FormatUtils.formatSize(ResultAdapter.getInstance().checkedSize);
        
        return new InfoDialog(this, 258, false, R.string.vw, title, groups, files, size, null, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ViewUtils.dismissDialog(MainActivity.this, 258);
                if (filePage == null) return ;
                filePage.applyToChecked(false);
            }
        });
    }
    
    /**
     * Reached from restartScan when results exist and are not hidden. Confirming calls
     * restartScan(true), which skips that check, so the scan really starts.
     */
    private final Dialog createNewScanDialog()
    {
        if (ResultAdapter.getInstance().isEmpty()) return null;
        
        return ViewUtils.createConfirmDialog(this, 267, R.string.bf, FormatUtils.join(new CharSequence[]{getString(R.string.qf), getString(R.string.wf)}), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ViewUtils.dismissDialog(MainActivity.this, 267);
                restartScan(true);
            }
        }, null);
    }
    
    /**
     * Offered only while the service flag is set. Confirming stops the service and closes the
     * progress dialog and the settings dialogs.
     */
    private final Dialog createStopServiceDialog()
    {
        if (!AppConfig.serviceRunning) return null;
        
        return ViewUtils.createConfirmDialog(this, 268, R.string.af, getString(R.string.xf), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ViewUtils.dismissDialog(MainActivity.this, 268);
                stopBackgroundService();
                dismissDialogs();
            }
        }, null);
    }
    
    /**
     * Confirming asks the panel to rescan with true; this dialog does not touch the service
     * itself.
     */
    private final Dialog createRescanDialog()
    {
        if (ResultAdapter.getInstance().isEmpty()) return null;
        
        return ViewUtils.createConfirmDialog(this, 271, R.string.gf, getString(R.string.rf), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ViewUtils.dismissDialog(MainActivity.this, 271);
                if (filePage == null) return ;
                filePage.rescan(true);
            }
        }, null);
    }
    
    /**
     * Closes any tip popup, then starts the folder page's search. If the page is not built yet,
     * only the popup is closed.
     */
    public final void onPermissionGranted()
    {
        TipPopup.dismiss();
        if (folderPage == null) return ;
        folderPage.startSearch(true);
    }
    
    /**
     * Dialog 273 has no precondition; onActivityResult dismisses it once a document tree is
     * granted.
     */
    private final Dialog createNoticeDialog()
    {
        return new NoticeDialog(this);
    }
    
    private final Dialog createTextSearchDialog()
    {
        if (ResultAdapter.getInstance().isEmpty()) return null;
        return new TextSearchDialog(this);
    }
    
    private final Dialog createSearchDialog()
    {
        if (ResultAdapter.getInstance().isEmpty()) return null;
        return new SearchDialog(this);
    }
    
    /**
     * The confirm button dismisses dialog 291 before calling PackageUtils.openStorageSettings.
     */
    private final Dialog createStorageDialog()
    {
        return ViewUtils.createOptionDialog(this, 291, R.string.ts, getString(R.string.ns), FormatUtils.join(new CharSequence[]{getString(R.string.hs), getString(R.string.ls)}), false, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ViewUtils.dismissDialog(MainActivity.this, 291);
                PackageUtils.openStorageSettings(MainActivity.this);
            }
        }, null);
    }
    
    /**
     * Handles two request codes: 101 hands the returned URI to IntentHelper.copyTo, and 1314
     * registers a document tree the user picked.
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A checksum report goes where the user chose to save it.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) IntentHelper.copyTo(this, data.getData());
        if (requestCode == 1314 && resultCode == Activity.RESULT_OK)
        {
            if (data == null) return ;
            final Uri targetUri = data.getData();
            if (targetUri == null) return ;
            
            // Grants this package read access to the URI at once, before the tree is opened below.
            grantUriPermission(getPackageName(), targetUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            
            // 检查 document 的有效性
            final DocumentFile document = DocumentFile.fromTreeUri(this, targetUri);
            // If the registry rejects the tree, nothing else happens: roots are not saved, no
            // persistable permission is taken and the pending task does not run.
            if (!RootDocumentRegistry.getInstance().attachDocument(document)) return;
            
            // 存储 Uri
            RootDocumentRegistry.getInstance().saveRoots(this);
            
            // Only the read and write grant bits of the result intent are kept, because
            // takePersistableUriPermission accepts only those modes. For example, a result
            // granting both read and write persists both.
            final int flags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            final ContentResolver cr = getContentResolver();
            if (cr != null) cr.takePersistableUriPermission(targetUri, flags);
            
            // 关闭提示框
            ViewUtils.dismissDialog(this, 273);
            
            // 文件操作
            RootDocumentRegistry.getInstance().runTask(this, TaskHolder.getInstance().getTask());
        }
    }
    
    /**
     * Forwards one flag to both pages, skipping any page that is not built yet.
     */
    private final void setActionsEnabled(final boolean enabled)
    {
        if (folderPage != null) folderPage.setActionsEnabled(enabled);
        if (filePage != null) filePage.setActionsEnabled(enabled);
    }
    
    /**
     * checkFirstRun runs even before super.onCreate, so preferences, document roots and folder
     * history are loaded before the layout and pages are built.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        checkFirstRun();
        super.onCreate(savedInstanceState);
        final Context context = this;
        setContentView(R.layout.a);
        initPages(context);
        
        // Any ad setup failure is swallowed, leaving adHelper null or partly attached, and the
        // activity carries on without it.
        try
        {
            adHelper = new AdHelper(this, true);
            adHelper.attach(this, findViewById(R.id.v), findViewById(R.id.m));
        } catch (Throwable thr) {}
    }
    
    /**
     * Builds both pages, gives each the shared handler, and wires them into the ViewPager in
     * order: the folder list at index 0 and the results panel at index 1.
     */
    private final void initPages(final Context context)
    {
        folderPage = new FolderListView(this);
        folderPage.setMainHandler(mainHandler);
        filePage = new ActionPanel(this);
        filePage.setMainHandler(mainHandler);
        
        final ArrayList<View> pages = new ArrayList<View>(2);
        pages.add(folderPage);
        pages.add(filePage);
        
        viewPager = findViewById(R.id.w);
        // With a limit of 2 and only two pages, neither page is destroyed while the other is
        // shown, so their views survive swiping.
        viewPager.setOffscreenPageLimit(2);
        // 绑定适配器
        viewPager.setAdapter(new ViewsPagerAdapter(pages));
        // 监听滑动状态
        viewPager.addOnPageChangeListener(new PageChangeListener());
        // 视图切换动画
        viewPager.setPageTransformer(true, new FadeTransformer());
        
        // Refreshes the page that is current now, which is page 0 right after the adapter is set.
        refreshCurrentPage();
    }
    
    /**
     * Serves a fixed list of views that are already built. Each view is its own key object, so
     * isViewFromObject compares by identity.
     */
    private final class ViewsPagerAdapter extends PagerAdapter
    {
        private final ArrayList<View> views;
        
        private ViewsPagerAdapter(ArrayList<View> views)
        {
            // A null list becomes an empty one, giving a pager with no pages instead of a failure
            // in getCount.
            this.views = views == null ? new ArrayList<View>(2) : views;
        }
        
        @Override
        public int getCount()
        {
            return views.size();
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            final View v = views.get(position);
            container.addView(v, 0);
            return v;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Removes the view only from the container. The adapter keeps it, so instantiateItem
            // can add the same instance back later.
            container.removeView(views.get(position));
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }
    }
    
    /**
     * Fades pages by their offset from the current one. A page at 0 or moving off to the left
     * stays opaque, and a page on the right fades linearly: position 0.25 gives alpha 0.75, and
     * 1.0 gives 0.
     */
    private final class FadeTransformer implements ViewPager.PageTransformer
    {
        public FadeTransformer()
        {}
        
        @Override
        public void transformPage(View view, float position)
        {
            // 左侧屏幕外
            if (position < -1.0f)
            {
                view.setAlpha(0.0F);
            } else {
                if (position <= 0.0f) // 默认或当前
                {
                    view.setAlpha(1.0F);
                } else {
                    if (position <= 1.0f) // 右侧的一页
                    {
                        view.setAlpha(1.0F - position);
                    } else // 右侧屏幕外
                    {
                        view.setAlpha(0.0F);
                    }
                }
            }
        }
    }
    
    /**
     * Only selection changes matter. The newly shown page's list is refreshed and any open
     * MenuPopup is closed.
     */
    private final class PageChangeListener implements ViewPager.OnPageChangeListener
    {
        public PageChangeListener() {}
        
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {}
        
        @Override
        public void onPageSelected(int position)
        {
            refreshCurrentPage();
            MenuPopup.dismiss();
        }
        
        @Override
        public void onPageScrollStateChanged(int state)
        {}
    }
    
    /**
     * Posting to mainHandler moves all the result handling onto the main thread, whichever thread
     * calls this.
     */
    public final void onScanFinished(final Exception error, final ArrayList<FileGroup> groups, final ViewSettings options)
    {
        mainHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Results are replaced and the list redrawn first, so updateNotification further
                // down counts the new groups.
                ResultAdapter.getInstance().setSourceGroups(groups, options).notifyDataSetChanged();
                ImageLoader.getInstance().release(MainActivity.this);
                // The file-type task runs on the shared thread pool instead of the serial default
                // executor, so it does not wait behind other AsyncTasks.
                new FileTypeTask(options).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                stopBackgroundService();
                dismissDialogs();
                updateNotification();
                // Hidden results jump straight to the next page. Otherwise advanceWhenReady(true)
                // decides; it also moves forward, and adds showResults when ready.
                if (options != null && options.hidden) goToNextPage();
                else advanceWhenReady(true);
            }
        }, 0L);
    }
    
    /**
     * Starts a fresh scan on the main thread. Without force, a scan starts at once only if there
     * are no results or they are hidden. For example, with results showing and force false, dialog
     * 267 asks first, and its confirm button calls back here with force true.
     */
    public final void restartScan(final boolean force)
    {
        mainHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (force || ResultAdapter.getInstance().isEmpty() || ResultAdapter.getInstance().options.hidden)
                {
                    // Stopping clears AppConfig.serviceRunning, which startBackgroundService
                    // checks. Stopping first therefore lets the start go through even when a scan
                    // was already running.
                    stopBackgroundService();
                    startBackgroundService();
                    // The flag is false when starting threw; in that case the old results are kept
                    // and no progress dialog is shown.
                    if (AppConfig.serviceRunning)
                    {
                        showScanProgress();
                        // Clearing with null groups and null options empties the adapter while the
                        // new scan runs.
                        ResultAdapter.getInstance().setSourceGroups(null, null).notifyDataSetChanged();
                    }
                } else
                {
                    ViewUtils.showDialog(MainActivity.this, 267);
                }
            }
        }, 0L);
    }
    
    /**
     * Accessors for the two pages; both return null before onCreate builds them.
     */
    public final FolderListView getFolderList()
    {
        return folderPage;
    }
    
    public final ActionPanel getActionPanel()
    {
        return filePage;
    }
    
    /**
     * Works like restartScan with force, except that the current results stay in the adapter.
     */
    public final void scheduleServiceRestart()
    {
        mainHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                stopBackgroundService();
                startBackgroundService();
                if (AppConfig.serviceRunning) showScanProgress();
            }
        }, 0L);
    }
    
    /**
     * Posted like the others; stops the scan and closes the progress dialog and the settings
     * dialogs.
     */
    public final void scheduleServiceStop()
    {
        mainHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                stopBackgroundService();
                dismissDialogs();
            }
        }, 0L);
    }
    
    /**
     * AppConfig.mainScreen always ends up pointing at the newest instance. Only when nothing was
     * stored there before are ads, the storage permission check, preferences, stored document
     * roots and marked folders set up.
     */
    private final void checkFirstRun()
    {
        final MainActivity lastActivity = AppConfig.mainScreen;
        AppConfig.mainScreen = this;
        if (lastActivity == null)
        {
            AdSetup.init(this);
            PermissionUtils.checkStoragePermission(this, true);
            PreferenceStore.apply(this, PreferenceStore.resolve(this, PreferenceStore.load(this, null)));
            RootDocumentRegistry.getInstance().loadRoots(this);
            FolderHistory.getInstance().loadPaths(this, null, "PERFERENCES_FOLDER_MARKED");
        }
    }
    
    /**
     * Does nothing while the flag says a service runs. It uses startForegroundService when
     * PackageUtils.isAtLeastOreo is true and startService otherwise, and sets the flag only if
     * that call returns without throwing.
     */
    private final void startBackgroundService()
    {
        if (AppConfig.serviceRunning) return ;
        final Intent service = new Intent(this, BackgroundService.class);
        
        try
        {
            if (!PackageUtils.isAtLeastOreo())
            {
                startService(service);
            } else {
                startForegroundService(service);
            }
            AppConfig.serviceRunning = true;
        } catch (Exception ex)
        {
            AppConfig.serviceRunning = false;
        }
    }
    
    /**
     * The flag is cleared whether stopService succeeds or throws, so a failed stop never blocks
     * the next start.
     */
    private final void stopBackgroundService()
    {
        if (AppConfig.serviceRunning)
        {
            final Intent service = new Intent(this, BackgroundService.class);
            
            try
            {
                stopService(service);
                AppConfig.serviceRunning = false;
            } catch (Exception ex)
            {
                AppConfig.serviceRunning = false;
            }
        }
    }
    
    /**
     * Shows progress dialog 10, whose buttons createScanProgressDialog picks from the current
     * searchType. It also cancels the previous scan's summary notification.
     */
    private final void showScanProgress()
    {
        ViewUtils.showDialog(this, 10);
        ViewUtils.cancelNotification(this, 129001);
    }
    
    /**
     * Closes the progress dialog, the stop confirmation, and the five settings dialogs that
     * progress buttons and handler codes can open.
     */
    private final void dismissDialogs()
    {
        ViewUtils.dismissDialog(this, 10);
        ViewUtils.dismissDialog(this, 268);
        ViewUtils.dismissDialog(this, 131);
        ViewUtils.dismissDialog(this, 132);
        ViewUtils.dismissDialog(this, 133);
        ViewUtils.dismissDialog(this, 134);
        ViewUtils.dismissDialog(this, 135);
    }
    
    private final void updateNotification()
    {
        int resultCount = ResultAdapter.getInstance().getSourceGroupCount();
        // Elapsed time since AppConfig.startTime in whole seconds. The nanoTime difference is
        // divided by 10^9 and truncated, so 2.7 seconds gives 2, and anything under one second is
        // shown as 1.
        final long time = (System.nanoTime() - AppConfig.startTime) / 1000000000L;
        int folderCount = AppConfig.directoryCount;
        int fileCount = AppConfig.fileCount;
        
        final CharSequence duration = FormatUtils.formatDuration(time < 1L ? 1L : time);
        final String title = getString(R.string.e);
        // Negative counts are clamped to 0 before formatting. The four values fill the kx template
        // in this order: group count, duration, folder count, file count.
        final String summary = FormatUtils.format(getString(R.string.kx), new Object[]{(resultCount < 0 ? 0 : resultCount), duration, (folderCount < 0 ? 0 : folderCount), (fileCount < 0 ? 0 : fileCount)});
        final Notification notification = ViewUtils.buildNotification(this, MainActivity.class, R.drawable.fl, summary, title, summary, true);
        // Notification id 129001 is shared with showScanProgress and exitApp, which
        // cancel this same notification.
        ViewUtils.showNotification(this, 129001, notification);
    }
    
    /**
     * Opens the main menu of whichever page is current; nothing opens when that page is not built.
     */
    private final void showMenu()
    {
        if (isFirstPageSelected())
        {
            if (folderPage != null) folderPage.showMainMenu(this);
        } else {
            if (filePage != null) filePage.showMainMenu(this);
        }
    }
    
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first press of the menu key is handled here, and it is consumed even while a
        // tip popup shows, in which case no menu opens. Repeated presses fall through to the
        // checks below.
        if (ViewUtils.isMenuKey(keyCode) && ViewUtils.isFirstPress(event))
        {
            if (!TipPopup.isShowing())
            {
                showMenu();
            }
            return true;
        }
        
        if (ViewUtils.isBackKey(keyCode))
        {
            // Back is consumed only when handleBack reports that it acted; otherwise the default
            // key handling runs.
            if (handleBack()) return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Back works in this order. First it closes an open menu popup. On the folder page it lets the
     * page remove its last child and returns that answer. On the results page it goes back to the
     * folder page and always consumes the key.
     */
    private final boolean handleBack()
    {
        if (MenuPopup.isShowing())
        {
            MenuPopup.dismiss();
            return true;
        }
        
        if (isFirstPageSelected())
        {
            if (folderPage == null) return false;
            
            return folderPage.removeLastChild();
        }
        
        goToPreviousPage();
        return true;
    }
    
    private final boolean isFirstPageSelected()
    {
        // Before the pager exists, the activity counts as being on the folder page.
        if (viewPager == null) return true;
        
        return viewPager.getCurrentItem() == 0;
    }
    
    private final void goToPreviousPage()
    {
        if (viewPager == null) return ;
        // Moves one page with animation. The pager clamps out-of-range indexes, so this stays put
        // on page 0, and goToNextPage stays put on page 1.
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
    }
    
    private final void goToNextPage()
    {
        if (viewPager == null) return ;
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
    }
    
    /**
     * With afterScan true (after a scan), the view always moves forward, and results are
     * shown only when checkReady passes. With false (from onResume), it moves forward to an
     * empty-results view only when ready and empty. When not ready, it moves back only when the
     * results are empty and not filtered.
     */
    private final void advanceWhenReady(boolean afterScan)
    {
        if (filePage == null) return ;
        
        if (PreferenceStore.checkReady(this, afterScan, !isPaused()))
        {
            if (afterScan)
            {
                goToNextPage();
                filePage.showResults();
            } else if (ResultAdapter.getInstance().isEmpty()) {
                goToNextPage();
                filePage.showEmptyResults();
            }
        } else {
            if (afterScan)
            {
                goToNextPage();
            } else if (ResultAdapter.getInstance().isEmpty() && !ResultAdapter.getInstance().filtered) {
                goToPreviousPage();
            }
        }
    }
    
    /**
     * Saves page state and cancels the summary notification, then stops the service before
     * finishing. Any exception silently ends the sequence.
     */
    private final void exitApp()
    {
        pausePages();
        ViewUtils.cancelNotification(this, 129001);
        
        try
        {
            stopBackgroundService();
            finish();
            // finish only schedules the activity's teardown, and killProcess ends the process at
            // once. Page state is therefore saved above rather than left to the normal callbacks.
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {}
    }
    
    /**
     * Refreshes only the current page's list; the other page is refreshed when it becomes
     * selected.
     */
    private final void refreshCurrentPage()
    {
        if (isFirstPageSelected())
        {
            if (folderPage != null) folderPage.refreshList();
        } else {
            if (filePage != null) filePage.refreshList();
        }
    }
    
    private final Dialog createScanProgressDialog()
    {
        if (!AppConfig.serviceRunning) return null;
        
        // The dialog is built once per creation and takes its buttons from searchType at that
        // moment. State 200 gets two settings shortcuts. States 251, 351, 355, 356 and 359 open
        // dialogs 131 to 135, the same ones the handler opens for messages 2510 to 3590.
        switch (AppConfig.searchType)
        {
            // State 200 offers both shortcuts: the first button opens
            // PackageUtils.openPermissionSettings and the second PackageUtils.openSettings.
            case 200: {
                return new ProgressDialog(MainActivity.this, mainHandler, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        PackageUtils.openPermissionSettings(MainActivity.this);
                    }
                }, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        PackageUtils.openSettings(MainActivity.this);
                    }
                });
            }
            case 251: {
                return new ProgressDialog(MainActivity.this, mainHandler, null, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        ViewUtils.showDialog(MainActivity.this, 131);
                    }
                });
            }
            case 351: {
                return new ProgressDialog(MainActivity.this, mainHandler, null, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        ViewUtils.showDialog(MainActivity.this, 132);
                    }
                });
            }
            case 355: {
                return new ProgressDialog(MainActivity.this, mainHandler, null, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        ViewUtils.showDialog(MainActivity.this, 133);
                    }
                });
            }
            case 356: {
                return new ProgressDialog(MainActivity.this, mainHandler, null, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        ViewUtils.showDialog(MainActivity.this, 134);
                    }
                });
            }
            case 359: {
                return new ProgressDialog(MainActivity.this, mainHandler, null, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        ViewUtils.showDialog(MainActivity.this, 135);
                    }
                });
            }
            default: {
                // Any other searchType, for example 511 set by the flagged-folders dialog, gets a
                // progress dialog without shortcut buttons.
                return new ProgressDialog(MainActivity.this, mainHandler, null, null);
            }
        }
    }
    
    /**
     * Used by onPause and by exitApp, so folder state is saved before the process is killed.
     */
    private final void pausePages()
    {
        if (folderPage != null)
        {
            folderPage.saveExpandedState();
        }
        if (filePage != null)
        {
            filePage.pause();
        }
    }
    
    /**
     * On resume the folder page only schedules its reset, while the results panel resumes right
     * away.
     */
    private final void resumePages()
    {
        if (folderPage != null)
        {
            folderPage.scheduleReset();
        }
        if (filePage != null)
        {
            filePage.resume();
        }
    }
    
    /**
     * Maps each dialog id to its builder. Every id passed to ViewUtils.showDialog in this class,
     * such as 10, 131 to 135 and 267, has a case here. A builder returning null, or the default
     * for unknown ids, yields no dialog. Any open MenuPopup is closed first.
     */
    @Override
    public final Dialog onCreateDialog(int id)
    {
        MenuPopup.dismiss();
        
        switch (id)
        {
            case 10: return createScanProgressDialog();
            case 127: return createFlaggedFoldersDialog();
            case 271: return createRescanDialog();
            case 273: return createNoticeDialog();
            case 291: return createStorageDialog();
            case 21: return createCopyProgressDialog();
            case 22: return createCompressProgressDialog();
            case 31: return ViewUtils.createIntroDialog(this);
            case 32: return ViewUtils.createBusyDialog(this);
            case 267: return createNewScanDialog();
            case 268: return createStopServiceDialog();
            case 281: return createTextSearchDialog();
            case 282: return createSearchDialog();
            case 110: return createScanMenuDialog();
            case 111: return createActionsDialog();
            case 112: return createSelectDialog();
            case 121: return createFolderItemMenuDialog();
            // Ids 122 and 123 first prepare the ad popup. A failure there is ignored, and the
            // options dialog is still built.
            case 122: {
                try
                {
                    AdPopup.getInstance().prepare(this);
                } catch (Throwable thr) {}
                return createSearchOptionsDialog();
            }
            case 123: {
                try
                {
                    AdPopup.getInstance().prepare(this);
                } catch (Throwable thr) {}
                return createAdvancedOptionsDialog();
            }
            case 131: return createSeekBarSettingsDialog();
            case 132: return createFileFilterDialog();
            case 133: return createSettingsDialog();
            case 134: return createLimitSettingsDialog();
            case 135: return createImageSettingsDialog();
            case 136: return createDirectoryPickerDialog();
            case 163: return createCheckDialog();
            case 164: return createUncheckDialog();
            case 165: return createDeleteDialog();
            case 166: return createMoveDialog();
            case 167: return createMoreDialog();
            case 168: return createRenameDialog();
            case 169: return createOptionsDialog();
            case 170: return createMainMenuDialog();
            case 171: return createCompressDialog();
            case 251: return createDeleteGroupDialog();
            case 252: return createDeleteCheckedInGroupDialog();
            case 253: return createDeleteChildDialog();
            case 254: return createDeleteCheckedDialog();
            case 255: return createMoveGroupDialog();
            case 256: return createMoveCheckedInGroupDialog();
            case 257: return createMoveChildDialog();
            case 258: return createMoveCheckedDialog();
            default: return null;
        }
    }
    
    /**
     * adHelper may be null, and the try block absorbs that. Images are released before
     * super.onDestroy.
     */
    @Override
    public final void onDestroy()
    {
        try
        {
            adHelper.destroy();
        } catch (Throwable thr) {}
        ImageLoader.getInstance().release(this);
        super.onDestroy();
    }
    
    /**
     * Pages pause and the menu popup closes before super.onPause is called.
     */
    @Override
    public final void onPause()
    {
        try
        {
            adHelper.pause();
        } catch (Throwable thr) {}
        
        pausePages();
        MenuPopup.dismiss();
        super.onPause();
    }
    
    /**
     * super.onResume comes first, then the ads, then advanceWhenReady(false), which may change the
     * page, and only then do both pages resume.
     */
    @Override
    public final void onResume()
    {
        super.onResume();
        
        try
        {
            adHelper.resume();
        } catch (Throwable thr) {}
        
        try
        {
            AdPopup.getInstance().refresh();
        } catch (Throwable thr) {}
        advanceWhenReady(false);
        resumePages();
    }
    
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 101 is handled, and only after the storage permission check passes, so
        // a denied request does nothing here.
        if (requestCode == 101 && PermissionUtils.checkStoragePermission(this, false))
        {
            onPermissionGranted();
        }
    }
    
}
