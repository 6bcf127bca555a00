/*
 * Builds a folder-browsing screen around an expandable list whose adapter and data come from the
 * FolderManager singleton. It wires the top-bar and bottom buttons, popup menus and per-row
 * listeners, and shows per-type counts. Navigation is kept in each FolderGroup's pathParts: a
 * child click appends a name, and the remove, clear and back actions trim it. Each of these paths
 * sets highlightPath and then starts a LoadListTask for that group. Flagged folders live in
 * FolderHistory and are saved under one preference key after each change. The expanded group is
 * written by saveExpandedState and read back by startSearch.
 */
package com.selmevan.findersuper.folder.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.PreferenceStore;
import com.selmevan.findersuper.R;
import com.selmevan.findersuper.results.BaseItem;
import com.selmevan.findersuper.results.ChecksumTarget;
import com.selmevan.findersuper.results.FolderGroup;
import com.selmevan.findersuper.results.ClickableItem;
import com.selmevan.findersuper.util.FileUtils;
import com.selmevan.findersuper.util.FormatUtils;
import com.selmevan.findersuper.util.PackageUtils;
import com.selmevan.findersuper.util.PermissionUtils;
import com.selmevan.findersuper.util.StringUtils;
import com.selmevan.findersuper.util.ViewUtils;
import com.selmevan.findersuper.ui.helper.DialogHelper;
import com.selmevan.findersuper.ui.widget.ColorSizeSpan;
import com.selmevan.findersuper.ui.widget.GroupClickController;
import com.selmevan.findersuper.results.ExcludedPaths;
import com.selmevan.findersuper.results.FolderHistory;
import com.selmevan.findersuper.results.FolderManager;
import com.selmevan.findersuper.results.TaggedValue;
import com.selmevan.findersuper.ui.task.AddItemTask;
import com.selmevan.findersuper.ui.task.ClearTask;
import com.selmevan.findersuper.ui.task.FilterTask;
import com.selmevan.findersuper.ui.task.LoadListTask;
import com.selmevan.findersuper.ui.task.RebuildTask;
import com.selmevan.findersuper.ui.task.RemoveItemTask;
import com.selmevan.findersuper.ui.task.ReloadTask;
import com.selmevan.findersuper.ui.task.ScanTask;

import java.io.File;
import java.util.ArrayList;

/**
 * Every action here either changes FolderManager or FolderHistory state directly or starts a
 * background task on AsyncTask.THREAD_POOL_EXECUTOR. The list then reflects that shared state when
 * it redraws.
 */
final public class FolderListView extends BaseLinearLayout {

    /**
     * These buttons are assigned only in initViews. That method returns early on a null context
     * and leaves them null, which is why setActionsEnabled and updateButtonVisibility check them
     * before use.
     */
    private View scanMenuButton;
    private View mainMenuButton;
    private View refreshButton;
    private View startScanButton;
    private View moreButton;

    /**
     * The total text plus up to three per-type counters, each paired with a CountGroup view.
     * updateCounts sets the text and shows or hides each text and its group view together.
     */
    private TextView totalCountText;
    private TextView firstCountText;
    private TextView secondCountText;
    private TextView thirdCountText;
    private View firstCountGroup;
    private View secondCountGroup;
    private View thirdCountGroup;

    /**
     * The controller is stored when it is registered as the group click listener. scrollToGroup
     * uses it to expand a group, and saveExpandedState reads the expanded group back from it.
     */
    private ExpandableListView listView;
    private GroupClickController groupExpandController;

    /**
     * The order matters: updateButtonVisibility and startSearch read the views that initViews
     * assigns. startSearch either posts a load or restores the saved expanded group.
     */
    public FolderListView(final Context context) {
        super(context);
        this.initViews(context);
        this.updateButtonVisibility();
        this.startSearch(false);
    }

    /**
     * A null context returns before inflation, so no field is set and the null checks in later
     * methods short-circuit.
     */
    private final void initViews(final Context context) {
        if (null == context) {
            return;
        }
        ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.hl, this, true);

        (this.findViewById(R.id.ao)).setBackgroundResource(
                AppConfig.darkTheme ? R.drawable.h : R.drawable.v);
        (this.findViewById(R.id.mnn)).setBackgroundResource(
                AppConfig.darkTheme ? R.drawable.h : R.drawable.v);

        final TextView mainMenuTitle = (TextView) this.findViewById(R.id.vm);
        if (null != mainMenuTitle) {
            mainMenuTitle.setText(R.string.d);
        }

        final View hiddenHeader = this.findViewById(R.id.wm);
        if (null != hiddenHeader) {
            hiddenHeader.setVisibility(View.GONE);
        }

        final View exitView = this.findViewById(R.id.to);
        if (exitView != null) {
            exitView.setFocusable(false);
            exitView.setEnabled(false);
        }

        // Both created action buttons are attached to this top bar by
        // ViewUtils.createActionButton.
        final View topBar = this.findViewById(R.id.om);

        this.scanMenuButton = ViewUtils.createActionButton(
                topBar, true, R.drawable.ml, R.string.vz, new OnClickListener() {
                    @Override
                    final public void onClick(final View ignore) {
                        // Opens dialog 110; the scan menu button that triggers it is visible only
                        // while the list is non-empty, as set in updateButtonVisibility.
                        FolderListView.this.showDialog(110);
                    }
                });
        DialogHelper.setVisible(this.scanMenuButton, true);

        this.mainMenuButton = ViewUtils.createActionButton(
                topBar, true, R.drawable.xl, R.string.ci, new OnClickListener() {
                    @Override
                    final public void onClick(final View view) {
                        FolderListView.this.showMainMenu(FolderListView.this.getContext());
                    }
                });
        DialogHelper.setVisible(this.mainMenuButton, true);

        // A forced reload runs only when PermissionUtils.verifyKey accepts AppConfig.licenseKey. A
        // key nulled by scheduleReset therefore reaches this check.
        this.refreshButton = this.findViewById(R.id.ynn);
        DialogHelper.setTooltip(this.refreshButton, this.getString(R.string.o), false);
        this.refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            final public void onClick(final View view) {
                if (PermissionUtils.verifyKey(AppConfig.licenseKey, true)) {
                    FolderListView.this.startSearch(true);
                }
            }
        });

        this.startScanButton = this.findViewById(R.id.znn);
        DialogHelper.setTooltip(this.startScanButton, this.getString(R.string.k), false);
        this.startScanButton.setOnClickListener(new OnClickListener() {
            @Override
            final public void onClick(final View ignore) {
                // startOperation first rejects an empty list or a missing selection with a toast,
                // and only then posts 200 or 999.
                FolderListView.this.startOperation(200);
            }
        });

        this.moreButton = this.findViewById(R.id.bnn);
        DialogHelper.setTooltip(this.moreButton, this.getString(R.string.h), false);
        this.moreButton.setOnClickListener(new OnClickListener() {
            @Override
            final public void onClick(final View view) {
                FolderListView.this.showOverflowMenu(view);
            }
        });

        this.totalCountText = (TextView) this.findViewById(R.id.pnn);
        this.firstCountText = (TextView) this.findViewById(R.id.inn);
        this.secondCountText = (TextView) this.findViewById(R.id.fnn);
        this.thirdCountText = (TextView) this.findViewById(R.id.cnn);
        this.firstCountGroup = this.findViewById(R.id.dnn);
        this.secondCountGroup = this.findViewById(R.id.rnn);
        this.thirdCountGroup = this.findViewById(R.id.snn);

        // The adapter is whatever FolderManager.setListeners returns after receiving the five row
        // listeners. Row buttons that carry a TaggedValue in their view tag therefore call back
        // into the inner classes below.
        this.listView = (ExpandableListView) this.findViewById(R.id.vnn);
        this.listView.setEmptyView(this.findViewById(R.id.nnn));
        this.listView.setAdapter(FolderManager.getInstance().setListeners(
                new OpenItemClickListener(),
                new ScanItemClickListener(),
                new ClearChildrenClickListener(),
                new RemoveChildrenClickListener(),
                new SelectItemClickListener()
        ));
        // The assignment happens inside the call, so the field and the registered listener are the
        // same instance.
        this.listView.setOnGroupClickListener(groupExpandController
                = new GroupClickController(true, true));
        this.listView.setOnChildClickListener(new ChildClickListener());
        this.listView.setOnItemLongClickListener(new ItemLongClickListener());
    }

    /**
     * Only redraws the visible rows from current data without starting a task; the flag methods
     * use it to update markers at once.
     */
    public final void refreshList() {
        if (null != this.listView) {
            this.listView.invalidateViews();
        }
    }

    /**
     * The items are rebuilt on every call, so conditional entries reflect the list, selection and
     * cache file at that moment.
     */
    public final void showMainMenu(final Context context) {
        ViewUtils.showPopup(
                context, this.mainMenuButton, this.buildMainMenuItems(), -1);
    }

    /**
     * A null anchor does nothing, and an empty list shows a toast instead of the popup, so the
     * overflow tasks never start from an empty list.
     */
    public final void showOverflowMenu(final View anchor) {
        if (null == anchor) {
            return;
        }
        if (FolderManager.getInstance().isEmpty()) {
            this.showToast(R.string.rx, false);
            return;
        }
        ViewUtils.showPopupBelow(
                this.getContext(), anchor, this.buildOverflowItems(), -1);
    }

    /**
     * The path is added, the list is redrawn and the whole FolderHistory is saved under
     * "PERFERENCES_FOLDER_MARKED", the same key removeFlaggedFolder writes.
     */
    public final void addFlaggedFolder(final String path) {
        FolderHistory.getInstance().addPath(path);
        this.refreshList();
        FolderHistory.getInstance().savePaths(
                this.getContext(), "PERFERENCES_FOLDER_MARKED");
    }

    /**
     * Finds the first FolderGroup whose root path passes FileUtils.isWithin against searchPath. It
     * rebuilds that group's pathParts from searchPath, starting after the root path's length, then
     * reloads that group. The result is true for a null path and whenever the folder list exists,
     * whether or not a group matched. It is false only when getFolders returns null.
     */
    public final boolean openFirstMatch(final String searchPath,
                                        final boolean removeFirst) {
        if (null == searchPath) {
            return true;
        }
        final ArrayList<? extends BaseItem> list = FolderManager.getInstance().getFolders();
        if (null == list) {
            return false;
        }
        final int count = list.size();
        for (int groupIndex = 0; groupIndex < count; groupIndex++) {
            final Object group = list.get(groupIndex);
            if (group instanceof FolderGroup) {
                final FolderGroup folderGroup = (FolderGroup) group;
                if (null != folderGroup.root) {
                    final String groupPath = folderGroup.root.getPath();
                    if (FileUtils.isWithin(groupPath, searchPath)) {
                        // Clearing first makes the group's path come only from searchPath rather
                        // than being appended to the current navigation.
                        folderGroup.pathParts.clear();
                        FileUtils.collectMatches(
                                folderGroup.pathParts, searchPath, groupPath.length());
                        final int matchCount = folderGroup.pathParts.size();
                        if (matchCount > 0) {
                            // The highlight is computed from the full part count before
                            // removeFirst drops the last part. The group therefore reopens one
                            // level up while the highlight is still taken at the full depth.
                            FolderManager.getInstance().highlightPath
                                    = folderGroup.highlightAt(matchCount, null);
                            if (removeFirst) {
                                folderGroup.pathParts.remove(matchCount - 1);
                            }
                            // Only the first matching group is reloaded; the method returns at
                            // once, so later groups are never examined.
                            new LoadListTask(
                                    false, false, groupIndex, true)
                                    .executeOnExecutor(
                                            AsyncTask.THREAD_POOL_EXECUTOR);
                            return true;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * When enabled, refresh is always on, while start-scan and the overflow menu need a non-empty
     * list. When disabled, all three are off. Visibility and counts are refreshed in both cases.
     */
    public final void setActionsEnabled(final boolean enabled) {
        // If any of the three buttons is missing, the method returns before updating visibility
        // and counts as well.
        if (null == this.refreshButton
                || null == this.startScanButton
                || null == this.moreButton) {
            return;
        }
        boolean isEmpty = false;
        if (enabled) {
            isEmpty = FolderManager.getInstance().isEmpty();
            this.refreshButton.setEnabled(true);
            this.startScanButton.setEnabled(!isEmpty);
            this.moreButton.setEnabled(!isEmpty);
        } else {
            this.refreshButton.setEnabled(false);
            this.startScanButton.setEnabled(false);
            this.moreButton.setEnabled(false);
        }
        this.updateButtonVisibility();
        this.updateCounts();
    }

    public final void updateButtonVisibility() {
        boolean isEmpty = FolderManager.getInstance().isEmpty();
        if (null != this.scanMenuButton) {
            // The scan menu button is hidden whenever the list is empty.
            this.scanMenuButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Unflags a flagged folder, flags any other.
     */
    public final void toggleFlag(final String path) {
        if (FolderHistory.getInstance().containsPath(path)) {
            this.removeFlaggedFolder(path);
        } else {
            this.addFlaggedFolder(path);
        }
    }

    public final void removeFlaggedFolder(final String path) {
        FolderHistory.getInstance().removePath(path);
        this.refreshList();
        FolderHistory.getInstance().savePaths(
                this.getContext(), "PERFERENCES_FOLDER_MARKED");
    }

    /**
     * Three paths are possible. An empty list posts an initial load with AppConfig.restoreFolders
     * and group Integer.MAX_VALUE. A forced call posts a reload with group -1, delayed 300 ms when
     * animations are enabled. Otherwise no task runs and the saved expanded group is restored.
     * Even a 0 ms post runs after the current call returns, for example after the constructor
     * finishes.
     */
    public final void startSearch(final boolean force) {
        if (FolderManager.getInstance().isEmpty()) {
            this.postDelayed(new Runnable() {
                @Override
                final public void run() {
                    FolderManager.getInstance().highlightPath = null;
                    new LoadListTask(
                            AppConfig.restoreFolders, true, Integer.MAX_VALUE, false)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }, 0);
            return;
        }
        if (force) {
            this.postDelayed(new Runnable() {
                @Override
                final public void run() {
                    FolderManager.getInstance().highlightPath = null;
                    new LoadListTask(false, false, -1, false)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }, PackageUtils.isAnimationEnabled() ? 300L : 0);
            return;
        }
        // The default of -1 covers a first run with nothing saved, which yields groupIndex -1 and
        // expands nothing.
        final int preference = PreferenceStore.getInt(
                this.getContext(),
                "perferences_fast",
                "PERFERENCES_FAST_FOLDER_HIGHLIGHT_GROUP",
                -1
        );
        // bit 0x1000000 marks a group that was expanded, the lower bits hold its index
        final boolean state = -1 < preference && (preference & 0x1000000) > 0;
        // Example: a saved 0x1000003 gives group 3. A saved 3, meaning not expanded when saved, or
        // a saved -1 gives -1.
        final int groupIndex = state ? preference & 0xffffff : -1;
        this.scrollToGroup(groupIndex, true);
    }

    /**
     * Actions are enabled first, so buttons and counts refresh even when the list view is null.
     * preferredGroup is clamped to the last group index. Example: with 4 groups, Integer.MAX_VALUE
     * becomes 3, while an empty list gives -1 and nothing is expanded.
     */
    public final void scrollToGroup(final int preferredGroup,
                                    final boolean selectGroup) {
        this.setActionsEnabled(true);
        if (null == this.listView || null == this.groupExpandController) {
            return;
        }
        final int lastGroup = FolderManager.getInstance().getGroupCount() - 1;
        final int group = lastGroup < preferredGroup ? lastGroup : preferredGroup;
        if (-1 < group) {
            this.groupExpandController.expandGroup(this.listView, group);
        }
        // The selection uses the clamped index, so it may be -1 when no group exists;
        // FolderManager.isCheckable decides whether it is applied.
        if (selectGroup && FolderManager.getInstance().isCheckable(group)) {
            this.listView.setSelectedGroup(group);
        }
    }

    /**
     * Returns without changes if any count view is missing or the folder list is null. Items that
     * are not FolderGroup are skipped entirely.
     */
    public final void updateCounts() {
        if (null == this.totalCountText
                || null == this.firstCountText
                || null == this.secondCountText
                || null == this.thirdCountText
                || null == this.firstCountGroup
                || null == this.secondCountGroup
                || null == this.thirdCountGroup) {
            return;
        }
        final ArrayList<? extends BaseItem> list = FolderManager.getInstance().getFolders();
        if (null == list) {
            return;
        }
        final int subCountColor = ViewUtils.getColor(this.getContext(), R.color.p);
        final int count = list.size();
        int totalCount = 0;
        int totalSubCount = 0;
        int firstCount = 0;
        int secondCount = 0;
        int thirdCount = 0;
        int firstSubCount = 0;
        int secondSubCount = 0;
        int thirdSubCount = 0;
        boolean hasSecond = false;
        boolean hasThird = false;
        boolean hasFirst = false;
        // A type-0 group fills the first counters. The first non-zero-type group fills the second
        // slot and the next one fills the third. Any further groups add only to the totals. A
        // later type-0 group overwrites the first counters but still adds to the totals. Example:
        // types 0,2,5,7 with counts 10,4,3,1 show first 10, second 4, third 3 and total 18.
        for (int index = 0; index < count; index++) {
            final Object group = list.get(index);
            if (!(group instanceof FolderGroup)) {
                continue;
            }
            final FolderGroup folderGroup = (FolderGroup) group;
            if (0 == folderGroup.type) {
                firstCount = folderGroup.getCount();
                totalCount += firstCount;
                firstSubCount = folderGroup.getSubCount();
                totalSubCount += firstSubCount;
                hasFirst = true;
            } else {
                if (hasThird) {
                    totalCount += folderGroup.getCount();
                    totalSubCount += folderGroup.getSubCount();
                } else if (hasSecond) {
                    thirdCount = folderGroup.getCount();
                    totalCount += thirdCount;
                    thirdSubCount = folderGroup.getSubCount();
                    totalSubCount += thirdSubCount;
                    hasThird = true;
                } else {
                    secondCount = folderGroup.getCount();
                    totalCount += secondCount;
                    secondSubCount = folderGroup.getSubCount();
                    totalSubCount += secondSubCount;
                    hasSecond = true;
                }
            }
        }
        // The first row appears only when some other type exists as well; with type 0 alone, only
        // the total is shown.
        this.firstCountText.setVisibility(
                hasFirst && (hasSecond || hasThird) ? View.VISIBLE : View.GONE);
        this.firstCountGroup.setVisibility(
                hasFirst && (hasSecond || hasThird) ? View.VISIBLE : View.GONE);
        // A positive sub-count is appended in the secondary color after a middle dot, for example
        // count 12 and sub-count 3 give "12  ·  3". Otherwise only the count is shown. The same
        // pattern follows for the other rows and the total.
        this.firstCountText.setText(firstSubCount > 0 ? ViewUtils.appendSpan(
                new SpannableStringBuilder()
                        .append(Integer.toString(firstCount))
                        .append("  ·  "),
                Integer.toString(firstSubCount), new ForegroundColorSpan(subCountColor))
                        : Integer.toString(firstCount));
        this.secondCountText.setVisibility(
                hasSecond ? View.VISIBLE : View.GONE);
        this.secondCountGroup.setVisibility(
                hasSecond ? View.VISIBLE : View.GONE);
        this.secondCountText.setText(secondSubCount > 0 ? ViewUtils.appendSpan(
                new SpannableStringBuilder()
                        .append(Integer.toString(secondCount))
                        .append("  ·  "),
                Integer.toString(secondSubCount), new ForegroundColorSpan(subCountColor))
                        : Integer.toString(secondCount));
        this.thirdCountText.setVisibility(
                hasThird ? View.VISIBLE : View.GONE);
        this.thirdCountGroup.setVisibility(
                hasThird ? View.VISIBLE : View.GONE);
        this.thirdCountText.setText(thirdSubCount > 0 ? ViewUtils.appendSpan(
                new SpannableStringBuilder()
                        .append(Integer.toString(thirdCount))
                        .append("  ·  "),
                Integer.toString(thirdSubCount), new ForegroundColorSpan(subCountColor))
                        : Integer.toString(thirdCount));
        // The total is blank when no FolderGroup exists at all, even though the counters would
        // read zero.
        this.totalCountText.setText(!(hasFirst || hasSecond || hasThird) ? "" :
                totalSubCount > 0 ? ViewUtils.appendSpan(
                new SpannableStringBuilder()
                        .append(Integer.toString(totalCount))
                        .append("  ·  "),
                Integer.toString(totalSubCount), new ForegroundColorSpan(subCountColor))
                        : Integer.toString(totalCount));
    }

    /**
     * Encodes the expanded group for startSearch. Example: group 2 open gives 0x1000002, while
     * group 2 reported but collapsed stores 2, which startSearch treats as no group. Nothing is
     * stored when the list view or controller is null.
     */
    public final void saveExpandedState() {
        if (null != this.listView && null != this.groupExpandController) {
            int groupIndex = this.groupExpandController.getExpandedGroup();
            if (-1 < groupIndex) {
                if (this.listView.isGroupExpanded(groupIndex)) {
                    // flag the group as expanded
                    groupIndex |= 0x1000000;
                }
            } else {
                // Any negative index is normalised to -1 so the stored value matches the default
                // startSearch expects.
                groupIndex = -1;
            }
            PreferenceStore.putInt(this.getContext(),
                    "perferences_fast",
                    "PERFERENCES_FAST_FOLDER_HIGHLIGHT_GROUP",
                    groupIndex
            );
            // The folder list itself is written only when AppConfig.restoreFolders is set.
            if (AppConfig.restoreFolders) {
                FolderManager.getInstance().saveFolders(this.getContext(), true);
            }
        }
    }

    /**
     * The checks run in order: an empty list shows one toast, no selection shows another.
     * AppConfig.searchType is recorded only when not unlocked; the unlocked branch posts 999
     * instead of message.
     */
    public final void startOperation(final int message) {
        if (FolderManager.getInstance().isEmpty()) {
            this.showToast(R.string.rx, false);
            return;
        }
        // The toast for a missing selection passes true as its second argument, while the toast
        // for an empty list passes false.
        if (FolderManager.getInstance().hasSelection()) {
            if (PackageUtils.isUnlocked()) {
                this.postMessage(999, null);
            } else {
                AppConfig.searchType = message;
                this.postMessage(message, null);
            }
        } else {
            this.showToast(R.string.n, true);
        }
    }

    /**
     * Returns without scheduling anything on a null context or package name. A name of the wrong
     * length, or one differing in any character when compared from the last index down to 0, posts
     * a runnable. After 1000 * 10 ms that runnable sets AppConfig.licenseKey to null, which the
     * refresh button's verifyKey check then sees.
     */
    public final void scheduleReset() {
        final Context context = this.getContext();
        if (null == context) {
            return;
        }
        final String packageName = context.getPackageName();
        if (null == packageName) {
            return;
        }
        // clears the licence key when the package name does not match
        final char[] validName = {'c', 'o', 'm', '.', 'n', 'e', 'e', 'd', 'j',
                'a', 'v', 'a', '.', 'f', 'i', 'n', 'd', 'e', 'r', 's', 'u', 'p', 'e', 'r'};
        if (24 == packageName.length()) {
            for (int i = 23; i > -1; i--) {
                if (validName[i] != packageName.charAt(i)) {
                    this.postDelayed(new Runnable() {
                        @Override
                        final public void run() {
                            AppConfig.licenseKey = null;
                        }
                    }, 1000 * 10);
                    return;
                }
            }
        } else {
            this.postDelayed(new Runnable() {
                @Override
                final public void run() {
                    AppConfig.licenseKey = null;
                }
            }, 1000 * 10);
        }
    }

    /**
     * Acts as a one-level back step. The first expanded FolderGroup with a non-empty path loses
     * its last part and is reloaded, giving true. Expanded groups with an empty path are skipped,
     * and false means no group could step back.
     */
    public final boolean removeLastChild() {
        if (null == this.listView) {
            return false;
        }
        final ArrayList<? extends BaseItem> list = FolderManager.getInstance().getFolders();
        if (null == list) {
            return false;
        }
        final int count = list.size();
        for (int groupIndex = 0; groupIndex < count; groupIndex++) {
            final Object item = list.get(groupIndex);
            if (item instanceof FolderGroup) {
                if (this.listView.isGroupExpanded(groupIndex)) {
                    final FolderGroup folderGroup = (FolderGroup) item;
                    final int size = folderGroup.pathParts.size();
                    if (size > 0) {
                        // The highlight is taken at the current depth before the part is removed,
                        // the same order the child-trimming listeners use.
                        FolderManager.getInstance().highlightPath = folderGroup.highlightAt(size, null);
                        folderGroup.pathParts.remove(size - 1);
                        new LoadListTask(false, false, groupIndex, true)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * With an empty list only the settings and 999 entries appear. The cache reload entry also
     * needs "folder.xml" to exist, and the scan entry needs a selection.
     */
    public final ArrayList<ClickableItem> buildMainMenuItems() {
        final boolean cache = FileUtils.fileExists(this.getContext(), "folder.xml", false);
        final boolean selected = FolderManager.getInstance().hasSelection();
        final boolean isEmpty = FolderManager.getInstance().isEmpty();
        final ArrayList<ClickableItem> items = new ArrayList<>(2);
        if (!isEmpty && cache) {
            items.add(new ClickableItem(
                    R.drawable.rq, this.getString(R.string.oi),
                    new Runnable() {
                        @Override
                        final public void run() {
                            FolderManager.getInstance().highlightPath = null;
                            // The first LoadListTask argument is true here, in the position
                            // startSearch fills with AppConfig.restoreFolders, and the highlight
                            // is cleared before the reload.
                            new LoadListTask(true, false, -1, false)
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }));
        }
        if (!isEmpty && selected) {
            items.add(new ClickableItem(
                    R.drawable.dq, this.getString(R.string.fi),
                    new Runnable() {
                        @Override
                        final public void run() {
                            new ScanTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }));
        }
        if (!isEmpty) {
            items.add(new ClickableItem(
                    R.drawable.bq, this.getString(R.string.iu),
                    new Runnable() {
                        @Override
                        final public void run() {
                            FolderListView.this.showDialog(136);
                        }
                    }));
        }
        items.add(new ClickableItem(
                R.drawable.ve, this.getString(R.string.yi),
                new Runnable() {
                    @Override
                    final public void run() {
                        PackageUtils.openSettings(FolderListView.this.getContext());
                    }
                }));
        items.add(new ClickableItem(
                R.drawable.tq, this.getString(R.string.pi),
                new Runnable() {
                    @Override
                    final public void run() {
                        FolderListView.this.postMessage(999, null);
                    }
                }));
        return items;
    }

    /**
     * The label is followed by FolderHistory's count and limit, joined with " / " by
     * FormatUtils.formatRatio. The numbers are drawn with a ColorSizeSpan in the secondary color
     * at 0.9 scale.
     */
    public final CharSequence getFlaggedFolderString() {
        return ViewUtils.appendSpan(
                new SpannableStringBuilder()
                        .append(this.getString(R.string.hb))
                        .append("  "),
                FormatUtils.formatRatio(
                        null, FolderHistory.getInstance().getCount(),
                        FolderHistory.getInstance().getLimit(), " / "),
                new ColorSizeSpan(1,
                        ViewUtils.getColor(this.getContext(), R.color.p), 0.9f));
    }

    /**
     * Builds the menu for the row stored in lastTag, which SelectItemClickListener or a long press
     * sets. It returns null for an empty list, a missing tag, an unresolved target or a blank
     * parent or name, so callers must handle null.
     */
    public final ArrayList<ClickableItem> buildItemMenuItems() {
        if (FolderManager.getInstance().isEmpty()) {
            return null;
        }
        final TaggedValue tag = FolderManager.getInstance().lastTag;
        if (null == tag) {
            return null;
        }
        final ChecksumTarget target = FolderManager.getInstance().findTarget(tag);
        if (null == target
                || StringUtils.isBlank(target.parent)
                || StringUtils.isBlank(target.name)) {
            return null;
        }
        final File file = new File(target.parent, target.name);
        final String path = file.getPath();
        final ArrayList<ClickableItem> items = new ArrayList<>(2);
        // Both branches run RemoveItemTask with the same tag; isChecked only picks the icon and
        // label.
        items.add(target.isChecked()
                ? new ClickableItem(
                R.drawable.cr, this.getString(R.string.mc),
                new Runnable() {
                    @Override
                    final public void run() {
                        new RemoveItemTask(tag)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                })
                : new ClickableItem(
                R.drawable.ce, this.getString(R.string.ac),
                new Runnable() {
                    @Override
                    final public void run() {
                        new RemoveItemTask(tag)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                })
        );
        items.add(new ClickableItem(
                R.drawable.up, this.getString(R.string.bc),
                new Runnable() {
                    @Override
                    final public void run() {
                        // The target is stored and searchType is recorded before posting 501, the
                        // same record-then-post order startOperation uses.
                        FolderManager.getInstance().selectedItem = target;
                        AppConfig.searchType = 501;
                        FolderListView.this.postMessage(501, null);
                    }
                }));
        // The open entry is added only when PackageUtils reports an app that can view the file.
        if (PackageUtils.hasFileViewer(this.getContext())) {
            items.add(new ClickableItem(
                    R.drawable.iq, this.getString(R.string.cu),
                    new Runnable() {
                        @Override
                        final public void run() {
                            PackageUtils.openFile(FolderListView.this.getContext(), file);
                        }
                    }));
        }
        items.add(new ClickableItem(
                R.drawable.zj, this.getString(R.string.wc),
                new Runnable() {
                    @Override
                    final public void run() {
                        FolderListView.this.showDialog(122);
                    }
                }));
        items.add(new ClickableItem(
                R.drawable.uj, this.getString(R.string.sc),
                new Runnable() {
                    @Override
                    final public void run() {
                        FolderListView.this.showDialog(123);
                    }
                }));

        // A path under a flagged ancestor or an excluded path gets no flag entry. A flagged path
        // gets an unflag entry. An unflagged path can be flagged only while the count is below the
        // limit, for example 10 of 10 offers no entry.
        final int currentCount = FolderHistory.getInstance().getCount();
        final int maxCount = FolderHistory.getInstance().getLimit();
        if (!(FolderHistory.getInstance().containsAncestor(path)
                || ExcludedPaths.getInstance().isExcluded(path))) {
            if (FolderHistory.getInstance().containsPath(path)) {
                items.add(new ClickableItem(
                        R.drawable.lr, this.getString(R.string.tc),
                        new Runnable() {
                            @Override
                            final public void run() {
                                FolderListView.this.removeFlaggedFolder(path);
                            }
                        }));
            } else if (currentCount < maxCount) {
                items.add(new ClickableItem(
                        R.drawable.aq, this.getString(R.string.oc),
                        new Runnable() {
                            @Override
                            final public void run() {
                                FolderListView.this.addFlaggedFolder(path);
                            }
                        }));
            }
        }
        // The entry for the flagged-folder list appears only when at least one folder is flagged,
        // and its label carries the current count and limit.
        if (currentCount > 0) {
            items.add(new ClickableItem(
                    R.drawable.aj, FolderListView.this.getFlaggedFolderString(),
                    new Runnable() {
                        @Override
                        final public void run() {
                            FolderListView.this.showDialog(127);
                        }
                    }));
        }
        // Uses the longer ClickableItem constructor with a leading 0, two drawables and a null
        // argument.
        items.add(new ClickableItem(
                0, R.drawable.gq, R.drawable.rr, this.getString(R.string.lc), null,
                new Runnable() {
                    @Override
                    final public void run() {
                        FolderListView.this.showDialog(291);
                    }
                }));
        return items;
    }

    /**
     * Five fixed entries with no state checks here; showOverflowMenu refuses to show them when the
     * list is empty.
     */
    public final ArrayList<ClickableItem> buildOverflowItems() {
        final ArrayList<ClickableItem> items = new ArrayList<>(2);
        items.add(new ClickableItem(
                R.drawable.ie, this.getString(R.string.vi),
                new Runnable() {
                    @Override
                    final public void run() {
                        new FilterTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }));
        items.add(new ClickableItem(
                R.drawable.or, this.getString(R.string.dc),
                new Runnable() {
                    @Override
                    final public void run() {
                        new FilterTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }));
        items.add(new ClickableItem(
                R.drawable.qq, this.getString(R.string.zc),
                new Runnable() {
                    @Override
                    final public void run() {
                        new ReloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }));

        items.add(new ClickableItem(
                R.drawable.he, this.getString(R.string.nb),
                new Runnable() {
                    @Override
                    final public void run() {
                        new ClearTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }));
        items.add(new ClickableItem(
                R.drawable.se, this.getString(R.string.ab),
                new Runnable() {
                    @Override
                    final public void run() {
                        new RebuildTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }));
        return items;
    }

    /**
     * Row button handler that runs RemoveItemTask for the tagged row. Untagged views and tags of
     * other types are ignored.
     */
    private final class OpenItemClickListener implements OnClickListener {
        @Override
        final public void onClick(final View view) {
            if (null == view) {
                return;
            }
            final Object object = view.getTag();
            if (object instanceof TaggedValue) {
                new RemoveItemTask((TaggedValue) object)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Stores the tag as lastTag before showDialog(121); buildItemMenuItems reads it from there.
     */
    private final class SelectItemClickListener implements OnClickListener {
        @Override
        final public void onClick(final View view) {
            if (null == view) {
                return;
            }
            final Object object = view.getTag();
            if (object instanceof TaggedValue) {
                final TaggedValue tag = (TaggedValue) object;
                FolderManager.getInstance().lastTag = tag;
                FolderListView.this.showDialog(121);
            }
        }
    }

    /**
     * Keeps children 0 through tag.position of group tag.group and drops the rest. Example: 5
     * children with position 1 leaves 2.
     */
    private final class RemoveChildrenClickListener implements OnClickListener {
        @Override
        final public void onClick(final View view) {
            if (null == view) {
                return;
            }
            final Object object = view.getTag();
            if (object instanceof TaggedValue) {
                final TaggedValue tag = (TaggedValue) object;
                final Object group = FolderManager.getInstance().getGroup(tag.group);
                if (group instanceof FolderGroup) {
                    final FolderGroup folderGroup = (FolderGroup) group;
                    // Children are removed from the end down to index + 1, so indices still to be
                    // visited stay valid. A position of -1 removes every child, and a position at
                    // or past the last index removes none.
                    final int index = tag.position;
                    // The highlight is taken at the full depth before trimming, so it points at
                    // the level being left.
                    FolderManager.getInstance().highlightPath
                            = folderGroup.highlightAt(folderGroup.pathParts.size(), null);
                    for (int i = folderGroup.pathParts.size() - 1; i > index; i--) {
                        folderGroup.pathParts.remove(i);
                    }
                    new LoadListTask(false, false, tag.group, true)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    /**
     * Clears every child of group tag.group and reloads it; the highlight is taken before clearing.
     */
    private final class ClearChildrenClickListener implements OnClickListener {
        @Override
        final public void onClick(final View view) {
            if (null == view) {
                return;
            }
            final Object object = view.getTag();
            if (object instanceof TaggedValue) {
                final TaggedValue tag = (TaggedValue) object;
                final Object group = FolderManager.getInstance().getGroup(tag.group);
                if (group instanceof FolderGroup) {
                    final FolderGroup folderGroup = (FolderGroup) group;
                    FolderManager.getInstance().highlightPath
                            = folderGroup.highlightAt(folderGroup.pathParts.size(), null);
                    folderGroup.pathParts.clear();
                    // The same group reload used by every trimming path; the group index comes
                    // from the tag, not from the list's current state.
                    new LoadListTask(false, false, tag.group, true)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    /**
     * Row button handler that runs AddItemTask for the tagged row, the same task a long press on a
     * group starts.
     */
    private final class ScanItemClickListener implements OnClickListener {
        @Override
        final public void onClick(final View view) {
            if (null == view) {
                return;
            }
            final Object object = view.getTag();
            if (object instanceof TaggedValue) {
                new AddItemTask((TaggedValue) object)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * A long press on a child stores lastTag and opens showDialog(121). On a group it runs
     * AddItemTask, where getPackedPositionChild gives -1, so the tag's position is -1. Other
     * position types are not consumed.
     */
    private final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        final public boolean onItemLongClick(final AdapterView<?> parent,
                                             final View view,
                                             final int index,
                                             final long id) {
            if (parent instanceof ExpandableListView) {
                // The adapter index counts visible rows across all groups, so it is converted to a
                // packed position before the group and child can be read.
                final long packedPosition
                        = ((ExpandableListView) parent).getExpandableListPosition(index);
                final int type = ExpandableListView.getPackedPositionType(packedPosition);
                final int group = ExpandableListView.getPackedPositionGroup(packedPosition);
                final int position = ExpandableListView.getPackedPositionChild(packedPosition);
                if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    FolderManager.getInstance().lastTag
                            = new TaggedValue(group, position, view);
                    FolderListView.this.showDialog(121);
                    return true;
                } else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    FolderManager.getInstance().lastTag
                            = new TaggedValue(group, position, view);
                    // The tag is stored in lastTag first, then that same instance is handed to the
                    // task.
                    new AddItemTask(FolderManager.getInstance().lastTag)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A click on a child descends one level by appending the child's name to its group's path,
     * clearing the highlight and reloading that group.
     */
    private final class ChildClickListener implements ExpandableListView.OnChildClickListener {
        @Override
        final public boolean onChildClick(final ExpandableListView parent,
                                          final View view,
                                          final int groupIndex,
                                          final int childIndex,
                                          final long id) {
            final Object groupItem
                    = FolderManager.getInstance().getGroup(groupIndex);
            final Object childItem
                    = FolderManager.getInstance().getChild(groupIndex, childIndex);
            if (groupItem instanceof FolderGroup
                    && childItem instanceof ChecksumTarget) {
                final FolderGroup group = (FolderGroup) groupItem;
                final ChecksumTarget target = (ChecksumTarget) childItem;
                // A blank parent or name returns before the path is touched, so no empty part is
                // appended.
                if (StringUtils.isBlank(target.parent)
                        || StringUtils.isBlank(target.name)) {
                    return false;
                }
                group.pathParts.add(target.name);
                FolderManager.getInstance().highlightPath = null;
                new LoadListTask(false, false, groupIndex, true)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            // The click is reported as not consumed in every case, including after a reload has
            // started.
            return false;
        }
    }

}
