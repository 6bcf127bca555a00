/*
 * Drives the results page. It binds the list to the ResultAdapter singleton, turns taps on rows
 * and buttons into check, select and dialog actions, and builds the item lists of the numbered
 * dialogs it opens with showDialog. Selection is state shared through the adapter: taps set
 * selectedGroup and selectedChild, and every menu builder reads them, so with nothing selected
 * most builders return null or offer fewer items. Check changes run as CheckAction, so groups in
 * lockedGroups keep their files' states. File work goes to the ui/task AsyncTasks or through
 * RootDocumentRegistry. The main screen calls showResults after a scan, and pause and resume as
 * the app leaves and returns.
 */
package com.selmevan.findersuper.folder.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.MainActivity;
import com.selmevan.findersuper.R;
import com.selmevan.findersuper.results.ActionRegistry;
import com.selmevan.findersuper.results.ClickableItem;
import com.selmevan.findersuper.results.FileGroup;
import com.selmevan.findersuper.results.FileItem;
import com.selmevan.findersuper.results.FileOperations;
import com.selmevan.findersuper.results.ResultAdapter;
import com.selmevan.findersuper.results.RootDocumentRegistry;
import com.selmevan.findersuper.results.TaggedValue;
import com.selmevan.findersuper.results.sort.ResultComparator;
import com.selmevan.findersuper.ui.helper.DialogHelper;
import com.selmevan.findersuper.ui.task.ApplySortTask;
import com.selmevan.findersuper.ui.task.ApplyTask;
import com.selmevan.findersuper.ui.task.CompressTask;
import com.selmevan.findersuper.ui.task.CopyTask;
import com.selmevan.findersuper.ui.task.CutTask;
import com.selmevan.findersuper.ui.task.DeleteTask;
import com.selmevan.findersuper.ui.task.ExtractTask;
import com.selmevan.findersuper.ui.task.FileSizeTask;
import com.selmevan.findersuper.ui.task.FileTypeTask;
import com.selmevan.findersuper.ui.task.MoveTask;
import com.selmevan.findersuper.ui.task.OpenTask;
import com.selmevan.findersuper.ui.task.PasteTask;
import com.selmevan.findersuper.ui.task.RenameTask;
import com.selmevan.findersuper.ui.task.ShareTask;
import com.selmevan.findersuper.ui.task.SortWithItemTask;
import com.selmevan.findersuper.ui.task.TrackedTask;
import com.selmevan.findersuper.ui.widget.GroupClickController;
import com.selmevan.findersuper.util.FormatUtils;
import com.selmevan.findersuper.util.IntentHelper;
import com.selmevan.findersuper.util.ViewUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Shows the result groups of the last scan in an ExpandableListView, with a summary of what is
 * checked and the menus that act on the results. The list data live in the ResultAdapter
 * singleton; long work runs in the ui/task tasks on AsyncTask.THREAD_POOL_EXECUTOR.
 */
final public class ActionPanel extends BaseLinearLayout {

    private View menuButton;
    private View selectButton;
    private View deleteButton;
    private View moreButton;
    private TextView summaryText;
    private TextView emptyText;
    private ExpandableListView listView;
    /**
     * Replaced on every resume from the settings then in force; group row taps go through it.
     */
    private GroupClickController groupClickController;

    /**
     * Groups whose files keep their check state while locked, held by identity: a group's hash
     * follows its files.
     */
    private final Set<FileGroup> lockedGroups = Collections.newSetFromMap(new IdentityHashMap<FileGroup, Boolean>());

    public ActionPanel(final Context context) {
        super(context);
        // initViews must run first: setActionsEnabled and updateSummary find the buttons and the
        // summary text only after inflation.
        this.initViews(context);
        this.setActionsEnabled(true);
    }

    private final void initViews(final Context context) {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.action_panel, this, true);
        // Both panels take their background from the dark theme setting read when the panel is
        // built; a later theme change needs a new panel.
        this.findViewById(R.id.ao).setBackgroundResource(AppConfig.darkTheme ? R.drawable.h : R.drawable.v);
        this.findViewById(R.id.mnn).setBackgroundResource(AppConfig.darkTheme ? R.drawable.h : R.drawable.v);
        ((TextView) this.findViewById(R.id.vm)).setText(R.string.results_title);

        this.menuButton = ViewUtils.createActionButton(this.findViewById(R.id.om), true, R.drawable.xl, R.string.ci,
                new OnClickListener() {
                    @Override
                    final public void onClick(final View view) {
                        ActionPanel.this.showMainMenu(ActionPanel.this.getContext());
                    }
                });
        this.selectButton = this.findViewById(R.id.ynn);
        DialogHelper.setTooltip(this.selectButton, this.getString(R.string.zi), false);
        // Each toolbar button opens one dialog id: 112 for the select items, 165 for the delete
        // scopes, 167 for the group operations.
        this.selectButton.setOnClickListener(new DialogOpener(112));
        this.deleteButton = this.findViewById(R.id.znn);
        DialogHelper.setTooltip(this.deleteButton, this.getString(R.string.hw), false);
        this.deleteButton.setOnClickListener(new DialogOpener(165));
        this.moreButton = this.findViewById(R.id.bnn);
        DialogHelper.setTooltip(this.moreButton, this.getString(R.string.eu), false);
        this.moreButton.setOnClickListener(new DialogOpener(167));

        this.summaryText = (TextView) this.findViewById(R.id.pnn);
        this.emptyText = (TextView) this.findViewById(R.id.nnn);
        this.emptyText.setText(R.string.results_empty);
        this.listView = (ExpandableListView) this.findViewById(R.id.vnn);
        this.listView.setEmptyView(this.emptyText);
        // The singleton adapter gets the four tap listeners defined below; the final argument is 0
        // when compactSize is set and 1 otherwise.
        this.listView.setAdapter(ResultAdapter.getInstance().setClickListeners(
                new ChildRowListener(), new GroupRowListener(), new ChildButtonListener(), new GroupIconListener(),
                ViewUtils.getColor(context, R.color.p), AppConfig.compactSize ? 0 : 1));
    }

    /**
     * Opens a dialog of the activity, for the selected group when there is one.
     */
    private final class DialogOpener implements OnClickListener {
        private final int id;

        private DialogOpener(final int id) {
            this.id = id;
        }

        @Override
        final public void onClick(final View view) {
            final ResultAdapter adapter = ResultAdapter.getInstance();
            // When a group is selected but no file is, the group's file at position 0 becomes the
            // selection, so dialogs that read selectedChild still have a target.
            if (adapter.selectedChild == null && adapter.selectedGroup != null) {
                adapter.selectedChild = new TaggedValue(adapter.selectedGroup.group, 0, null);
            }
            ActionPanel.this.showDialog(this.id);
        }
    }

    /**
     * A file row checks or unchecks that file, unless its group is locked.
     */
    private final class ChildRowListener implements OnClickListener {
        @Override
        final public void onClick(final View view) {
            // Rows without a TaggedValue tag are ignored.
            final Object tag = view == null ? null : view.getTag();
            if (!(tag instanceof TaggedValue)) {
                return;
            }
            final TaggedValue value = (TaggedValue) tag;
            // A file in a locked group keeps its check state, so the tap does nothing.
            if (ActionPanel.this.lockedGroups.contains(ResultAdapter.getInstance().getGroupAt(value.group))) {
                return;
            }
            ResultAdapter.getInstance().toggleChild(value.group, value.position);
            // Refreshing updates the summary counts as well as the rows.
            ActionPanel.this.refreshList();
        }
    }

    /**
     * A group row selects that group and opens or closes it; the settings say whether the other
     * group closes and the opened one scrolls to the top.
     */
    private final class GroupRowListener implements OnClickListener {
        @Override
        final public void onClick(final View view) {
            final Object tag = view == null ? null : view.getTag();
            if (!(tag instanceof TaggedValue) || ActionPanel.this.listView == null) {
                return;
            }
            final TaggedValue value = (TaggedValue) tag;
            final ResultAdapter adapter = ResultAdapter.getInstance();
            // Selecting a group also makes its first file the selected one, replacing any earlier
            // file selection.
            adapter.selectedGroup = value;
            adapter.selectedChild = new TaggedValue(value.group, 0, null);
            // The group index is passed both as the position and as the id.
            ActionPanel.this.groupClickController.onGroupClick(ActionPanel.this.listView, view, value.group, value.group);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The button of a file row opens the actions on that file.
     */
    private final class ChildButtonListener implements OnClickListener {
        @Override
        final public void onClick(final View view) {
            final Object tag = view == null ? null : view.getTag();
            if (tag instanceof TaggedValue) {
                // The tapped file becomes the selection before dialog 111 builds its items through
                // getActionItems.
                ResultAdapter.getInstance().selectedChild = (TaggedValue) tag;
                ActionPanel.this.showDialog(111);
            }
        }
    }

    /**
     * The icon of the selected group checks it whole, or unchecks it when a file is checked.
     */
    private final class GroupIconListener implements OnClickListener {
        @Override
        final public void onClick(final View view) {
            final Object tag = view == null ? null : view.getTag();
            if (!(tag instanceof TaggedValue)) {
                return;
            }
            final int group = ((TaggedValue) tag).group;
            // Locked groups ignore the icon as they do file row taps.
            if (!ActionPanel.this.lockedGroups.contains(ResultAdapter.getInstance().getGroupAt(group))) {
                ResultAdapter.getInstance().toggleGroupChecked(group);
                ActionPanel.this.refreshList();
            }
        }
    }

    private final TaggedValue selected() {
        return ResultAdapter.getInstance().selectedChild;
    }

    private final int selectedGroup() {
        final TaggedValue value = this.selected();
        // Returns -1 when nothing is selected; the menu builders test for this.
        return value == null ? -1 : value.group;
    }

    /**
     * Wraps a task that is built once, when the menu is built. An AsyncTask can execute only once,
     * so each listing of the menu allows one run of it.
     */
    private final Runnable task(final AsyncTask<Object, Object, Object> task) {
        return new Runnable() {
            @Override
            final public void run() {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        };
    }

    private final Runnable dialog(final int id) {
        return new Runnable() {
            @Override
            final public void run() {
                ActionPanel.this.showDialog(id);
            }
        };
    }

    /**
     * Runs a change of the check state, in which the locked groups keep their checks, then
     * refreshes the counts and rows.
     */
    private abstract class CheckAction implements Runnable {
        abstract void apply(ResultAdapter adapter);

        @Override
        final public void run() {
            // Snapshot of every file in the locked groups, taken before the change.
            final HashMap<FileItem, Boolean> locked = new HashMap<>();
            for (final FileGroup fg : ActionPanel.this.lockedGroups) {
                for (final FileItem item : fg) {
                    if (item != null) {
                        locked.put(item, item.isChecked());
                    }
                }
            }
            this.apply(ResultAdapter.getInstance());
            // Restoring afterwards undoes the change for locked files: if a locked group holds A
            // checked and B unchecked, check all sets both, and this loop puts B back to
            // unchecked.
            for (final Map.Entry<FileItem, Boolean> entry : locked.entrySet()) {
                entry.getKey().setChecked(entry.getValue());
            }
            ActionPanel.this.refreshList();
        }
    }

    /**
     * Dialog 111: actions on the selected file.
     */
    public final ArrayList<ClickableItem> getActionItems() {
        final TaggedValue value = this.selected();
        // Without a selected file the dialog gets null instead of a list.
        if (value == null) {
            return null;
        }
        final ArrayList<ClickableItem> items = new ArrayList<>(6);
        items.add(new ClickableItem(R.drawable.zj, this.getString(R.string.du), this.dialog(168)));
        items.add(new ClickableItem(R.drawable.bq, this.getString(R.string.copy_file), new Runnable() {
            @Override
            final public void run() {
                // The copy, cut and paste tasks capture the selection as it was when the menu was
                // built, not when the item is tapped.
                new CopyTask(value).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }));
        items.add(new ClickableItem(R.drawable.uj, this.getString(R.string.cut_file), new Runnable() {
            @Override
            final public void run() {
                new CutTask(value).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }));
        items.add(new ClickableItem(R.drawable.rq, this.getString(R.string.paste_file), new Runnable() {
            @Override
            final public void run() {
                new PasteTask(value).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }));
        items.add(new ClickableItem(R.drawable.tq, this.getString(R.string.hw), this.dialog(165)));
        items.add(new ClickableItem(R.drawable.up, this.getString(R.string.move_files), this.dialog(166)));
        return items;
    }

    /**
     * Dialog 112: the check state of the whole list.
     */
    public final ArrayList<ClickableItem> getSelectItems() {
        final int group = this.selectedGroup();
        final ArrayList<ClickableItem> items = new ArrayList<>(5);
        items.add(new ClickableItem(R.drawable.ie, this.getString(R.string.vi), new CheckAction() {
            @Override
            final void apply(final ResultAdapter adapter) {
                adapter.setAllChecked(true);
            }
        }));
        items.add(new ClickableItem(R.drawable.or, this.getString(R.string.dc), new CheckAction() {
            @Override
            final void apply(final ResultAdapter adapter) {
                adapter.setAllChecked(false);
            }
        }));
        items.add(new ClickableItem(R.drawable.qq, this.getString(R.string.invert_all), new CheckAction() {
            @Override
            final void apply(final ResultAdapter adapter) {
                adapter.toggleAllGroups();
            }
        }));
        // The fill range item needs a selected group, so it is left out when selectedGroup returns
        // -1.
        if (group > -1) {
            items.add(new ClickableItem(R.drawable.he, this.getString(R.string.fill_range), new CheckAction() {
                @Override
                final void apply(final ResultAdapter adapter) {
                    adapter.fillCheckedRange(group);
                }
            }));
        }
        items.add(new ClickableItem(R.drawable.se, this.getString(R.string.fill_group_range), new CheckAction() {
            @Override
            final void apply(final ResultAdapter adapter) {
                adapter.fillCheckedGroupRange();
            }
        }));
        return items;
    }

    /**
     * Dialog 163: in every group keep one file by a rule and check the others; or check the
     * selected group.
     */
    public final ArrayList<ClickableItem> getCheckItems() {
        final int group = this.selectedGroup();
        final ArrayList<ClickableItem> items = new ArrayList<>(8);
        final int[] labels = {R.string.keep_shortest, R.string.keep_oldest, R.string.keep_newest, R.string.keep_short_name,
                R.string.keep_long_name, R.string.keep_short_folder, R.string.keep_long_folder};
        for (int i = 0; i < labels.length; i++) {
            // Copied into a final local so each anonymous action keeps its own index.
            final int rule = i;
            items.add(new ClickableItem(R.drawable.ce, this.getString(labels[i]), new CheckAction() {
                @Override
                final void apply(final ResultAdapter adapter) {
                    final ArrayList<FileGroup> groups = adapter.getGroups();
                    // The rule index picks the FileOperations call at the same position as its
                    // label; index 6, the last label, falls to the default case.
                    switch (rule) {
                        case 0: FileOperations.sortShortest(groups); break;
                        case 1: FileOperations.sortOldest(groups); break;
                        case 2: FileOperations.sortNewest(groups); break;
                        case 3: FileOperations.sortShortestName(groups); break;
                        case 4: FileOperations.sortLongestName(groups); break;
                        case 5: FileOperations.sortShortestPath(groups); break;
                        default: FileOperations.sortLongestPath(groups); break;
                    }
                    // The adapter is notified inside apply, and run then refreshes again after the
                    // locked files are restored.
                    adapter.notifyDataSetChanged();
                }
            }));
        }
        // The check group item is added only when a group is selected.
        if (group > -1) {
            items.add(new ClickableItem(R.drawable.ie, this.getString(R.string.check_group), new CheckAction() {
                @Override
                final void apply(final ResultAdapter adapter) {
                    adapter.setGroupCheckedAt(group, true);
                }
            }));
        }
        return items;
    }

    /**
     * Dialog 164: the check state of the selected group.
     */
    public final ArrayList<ClickableItem> getUncheckItems() {
        final int group = this.selectedGroup();
        // Both items act on one group, so with no selected group the dialog gets null.
        if (group < 0) {
            return null;
        }
        final ArrayList<ClickableItem> items = new ArrayList<>(2);
        items.add(new ClickableItem(R.drawable.or, this.getString(R.string.uncheck_group), new CheckAction() {
            @Override
            final void apply(final ResultAdapter adapter) {
                adapter.setGroupCheckedAt(group, false);
            }
        }));
        items.add(new ClickableItem(R.drawable.qq, this.getString(R.string.invert_group), new CheckAction() {
            @Override
            final void apply(final ResultAdapter adapter) {
                adapter.checkGroup(group);
            }
        }));
        return items;
    }

    /**
     * The four scopes of dialogs 165 and 166; each opens its confirmation.
     */
    private final ArrayList<ClickableItem> scopeItems(final CheckBox box, final int firstDialog) {
        // The dialog's box is kept in dropSmallBox so a later apply call can read it.
        if (box != null) {
            box.setText(R.string.drop_small_groups);
            this.dropSmallBox = box;
        }
        final ArrayList<ClickableItem> items = new ArrayList<>(4);
        final boolean hasFile = this.selected() != null;
        // The first three scopes need a selected file; the fourth is always offered.
        if (hasFile) {
            // Dialog ids run from firstDialog to firstDialog + 3: 251 to 254 for deleting and 255
            // to 258 for moving.
            items.add(new ClickableItem(R.drawable.hr, this.getString(R.string.lw), this.dialog(firstDialog)));
            items.add(new ClickableItem(R.drawable.rc, this.getString(R.string.aw), this.dialog(firstDialog + 1)));
            items.add(new ClickableItem(R.drawable.type_file, this.getString(R.string.mw), this.dialog(firstDialog + 2)));
        }
        items.add(new ClickableItem(R.drawable.gc, this.getString(R.string.gw), this.dialog(firstDialog + 3)));
        return items;
    }

    /**
     * The box last handed to scopeItems; it stays null until a delete or move dialog has been
     * built.
     */
    private CheckBox dropSmallBox;

    /**
     * Dialog 165: what to delete.
     */
    public final ArrayList<ClickableItem> getDeleteItems(final CheckBox box) {
        return this.scopeItems(box, 251);
    }

    /**
     * Dialog 166: what to move.
     */
    public final ArrayList<ClickableItem> getMoveItems(final CheckBox box) {
        return this.scopeItems(box, 255);
    }

    /**
     * Dialog 167: operations on the selected group.
     */
    public final ArrayList<ClickableItem> getMoreItems() {
        // With no selected file the whole dialog is withheld.
        if (this.selected() == null) {
            return null;
        }
        final ArrayList<ClickableItem> items = new ArrayList<>(9);
        // Every task is built when the menu is built, so each listing gives a fresh instance to
        // run.
        items.add(new ClickableItem(R.drawable.iq, this.getString(R.string.cu), this.task(new OpenTask())));
        items.add(new ClickableItem(R.drawable.dq, this.getString(R.string.share_files), this.task(new ShareTask())));
        items.add(new ClickableItem(R.drawable.zj, this.getString(R.string.nu), this.task(new CompressTask())));
        items.add(new ClickableItem(R.drawable.uj, this.getString(R.string.extract_files), this.task(new ExtractTask())));
        items.add(new ClickableItem(R.drawable.aq, this.getString(R.string.rename_backups), this.task(new RenameTask())));
        items.add(new ClickableItem(R.drawable.tq, this.getString(R.string.delete_checked), this.task(new DeleteTask())));
        items.add(new ClickableItem(R.drawable.up, this.getString(R.string.move_checked), this.task(new MoveTask())));
        items.add(new ClickableItem(R.drawable.rq, this.getString(R.string.sort_group),
                this.task(new SortWithItemTask(new ResultComparator()))));
        items.add(new ClickableItem(R.drawable.dq, this.getString(R.string.sort_all_groups),
                this.task(new ApplySortTask(new ResultComparator()))));
        return items;
    }

    private final void apply(final ApplyTask task) {
        // ApplyTask runs through the registry with the hosting activity, not directly on an
        // executor.
        RootDocumentRegistry.getInstance().runTask(this.getActivity(), task);
    }

    private final boolean dropSmall() {
        // With no box registered yet, small groups are not dropped.
        return this.dropSmallBox != null && this.dropSmallBox.isChecked();
    }

    /**
     * Deletes (true) or moves the files of the selected group.
     */
    public final void applyToGroup(final boolean delete) {
        final int group = this.selectedGroup();
        if (group < 0) {
            return;
        }
        // The registry is marked for the group before the task starts.
        RootDocumentRegistry.getInstance().markFolder(group);
        // Position -1 because no single file is meant; the third argument is true only in the two
        // checked variants.
        this.apply(new ApplyTask(group, -1, false, delete, this.dropSmall()));
    }

    public final void applyToCheckedInGroup(final boolean delete) {
        final int group = this.selectedGroup();
        if (group < 0) {
            return;
        }
        RootDocumentRegistry.getInstance().checkFolderItem(group);
        this.apply(new ApplyTask(group, -1, true, delete, this.dropSmall()));
    }

    public final void applyToChild(final boolean delete) {
        final TaggedValue value = this.selected();
        if (value == null) {
            return;
        }
        // The only variant that passes a real file position.
        RootDocumentRegistry.getInstance().markItem(value.group, value.position);
        this.apply(new ApplyTask(value.group, value.position, false, delete, this.dropSmall()));
    }

    public final void applyToChecked(final boolean delete) {
        RootDocumentRegistry.getInstance().checkAll();
        // Group and position are both -1: checked files across the whole list.
        this.apply(new ApplyTask(-1, -1, true, delete, this.dropSmall()));
    }

    /**
     * Runs the last scan again; confirmed tells that dialog 271 already asked.
     */
    public final void rescan(final boolean confirmed) {
        final MainActivity activity = AppConfig.mainScreen;
        // Does nothing while no main screen is registered in AppConfig.
        if (activity != null) {
            activity.restartScan(confirmed);
        }
    }

    /**
     * Buttons need results; while a progress dialog is open they are all off.
     */
    public final void setActionsEnabled(final boolean enabled) {
        final boolean results = !ResultAdapter.getInstance().isEmpty();
        // The four buttons are set together in initViews, so testing one of them covers the
        // others.
        if (this.selectButton != null) {
            this.selectButton.setEnabled(enabled && results);
            this.deleteButton.setEnabled(enabled && results);
            this.moreButton.setEnabled(enabled && results);
            // The menu button needs no results, because the main menu can still offer loading
            // saved results on an empty list.
            this.menuButton.setEnabled(enabled);
        }
        this.updateSummary();
    }

    private final void updateSummary() {
        final ResultAdapter adapter = ResultAdapter.getInstance();
        // The adapter recomputes its totals first; the fields read below are only current after
        // this call.
        adapter.updateSummary();
        if (this.summaryText == null) {
            return;
        }
        // An empty list blanks the summary instead of showing zero counts.
        this.summaryText.setText(adapter.isEmpty() ? "" : this.getContext().getString(R.string.results_summary,
                adapter.getGroupCount(), adapter.totalFiles, FormatUtils.formatSize(adapter.totalSize, !AppConfig.compactSize),
                adapter.checkedFiles, FormatUtils.formatSize(adapter.checkedSize, !AppConfig.compactSize)));
    }

    /**
     * After a scan: the new groups, nothing selected, from the top.
     */
    public final void showResults() {
        // New groups are new objects, so the old locks cannot apply and are dropped.
        this.lockedGroups.clear();
        // Restores the normal empty text in case showEmptyResults replaced it.
        this.emptyText.setText(R.string.results_empty);
        this.setActionsEnabled(true);
        ResultAdapter.getInstance().notifyDataSetChanged();
        // Scrolls back to the first group.
        this.listView.setSelection(0);
    }

    public final void showEmptyResults() {
        // Shows the no-results message instead of the normal empty text until showResults sets it
        // back.
        this.emptyText.setText(R.string.results_none);
        this.setActionsEnabled(true);
    }

    public final void refreshList() {
        this.updateSummary();
        ResultAdapter.getInstance().notifyDataSetChanged();
    }

    public final void showMainMenu(final Context context) {
        final ResultAdapter adapter = ResultAdapter.getInstance();
        final ArrayList<ClickableItem> items = new ArrayList<>(10);
        // The result actions appear only when there are results.
        if (!adapter.isEmpty()) {
            items.add(new ClickableItem(R.drawable.rq, this.getString(R.string.sort_groups), this.dialog(170)));
            items.add(new ClickableItem(R.drawable.ve, this.getString(R.string.lu), this.dialog(169)));
            items.add(new ClickableItem(R.drawable.ce, this.getString(R.string.bq), this.dialog(163)));
            items.add(new ClickableItem(R.drawable.cr, this.getString(R.string.qq), this.dialog(164)));
            items.add(new ClickableItem(R.drawable.bq, this.getString(R.string.dq), this.dialog(282)));
            items.add(new ClickableItem(R.drawable.iq, this.getString(R.string.vb), this.dialog(281)));
            items.add(new ClickableItem(R.drawable.zj, this.getString(R.string.nu), this.dialog(171)));
            items.add(new ClickableItem(R.drawable.up, this.getString(R.string.gf), this.dialog(271)));
            items.add(new ClickableItem(R.drawable.dq, this.getString(R.string.save_results), new Runnable() {
                @Override
                final public void run() {
                    ActionPanel.this.saveResults();
                }
            }));
            // The text report item appears only when the adapter's options are enabled.
            if (adapter.options.enabled) {
                items.add(new ClickableItem(R.drawable.iq, this.getString(R.string.text_report), new Runnable() {
                    @Override
                    final public void run() {
                        ActionPanel.this.writeReport();
                    }
                }));
            }
        }
        // Load is offered whenever a saved file exists, even with an empty list.
        if (this.savedResults().isFile()) {
            items.add(new ClickableItem(R.drawable.rq, this.getString(R.string.load_results), new Runnable() {
                @Override
                final public void run() {
                    ActionPanel.this.loadResults();
                }
            }));
        }
        ViewUtils.showPopup(context, this.menuButton, items, -1);
    }

    private final File savedResults() {
        // A fixed name in the app's external files directory, so each save replaces the previous
        // one.
        return new File(this.getContext().getExternalFilesDir(null), "results.xml");
    }

    private final void saveResults() {
        final File file = this.savedResults();
        try (OutputStream out = new FileOutputStream(file)) {
            ResultAdapter.getInstance().writeXml(out);
            this.showMessage(this.getContext().getString(R.string.results_saved, file.getPath()), false);
        } catch (IOException e) {
            // On a write failure the partial file is removed, so a broken file is not offered for
            // loading; no message is shown.
            file.delete();
        }
    }

    /**
     * Brings back the saved results; files gone meanwhile show as unavailable, or are left out
     * when the settings say so.
     */
    private final void loadResults() {
        try (InputStream in = new FileInputStream(this.savedResults())) {
            final ResultAdapter.SearchResult result = ResultAdapter.getInstance().parseResult(in);
            // The parsed groups become the adapter's source groups, and the file type pass then
            // runs in the background with the saved options.
            ResultAdapter.getInstance().setSourceGroups(result.groups, result.options).notifyDataSetChanged();
            new FileTypeTask(result.options).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // Resets locks, the empty text, the buttons and the scroll position as after a scan.
            this.showResults();
        } catch (Exception e) {
            // Any failure, whether reading or parsing, ends in a toast and leaves the current list
            // unchanged.
            this.showToast(R.string.results_load_failed, false);
        }
    }

    /**
     * The duplicate groups as a text list, handed to a viewer.
     */
    private final void writeReport() {
        final File file = new File(this.getContext().getExternalFilesDir(null), "results.txt");
        // Written as UTF-8 text to a fixed file next to the saved results.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            ResultAdapter.getInstance().writeText(out);
        } catch (IOException e) {
            // If the write fails, the viewer is not opened.
            return;
        }
        IntentHelper.openFile(this.getActivity(), 101, file, "text/plain", null);
    }

    /**
     * Files are not re-read while the app is away.
     */
    public final void pause() {
        // The registry entry is removed as well as stopped, so a later lookup no longer finds it.
        final TrackedTask task = ActionRegistry.getInstance().removeEntry(102);
        if (task != null) {
            task.stopTask();
        }
    }

    /**
     * Back in the app, the group clicks follow the settings in force, and the result files are
     * read again: those gone meanwhile show as unavailable.
     */
    public final void resume() {
        // Rebuilt here so changes to the collapse and scroll settings take effect after a return
        // to the app.
        this.groupClickController = new GroupClickController(AppConfig.autoCollapse, AppConfig.autoScroll);
        if (!ResultAdapter.getInstance().isEmpty()) {
            new FileSizeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private final void updateGroup(final TaggedValue item, final boolean ok) {
        if (item != null && ok) {
            // Only a successful task with a selection removes that group; the list is refreshed in
            // every case.
            ResultAdapter.getInstance().removeGroupAt(item.group);
        }
        this.refreshList();
    }

    public final void updateCopy(final boolean shown, final TaggedValue item, final boolean ok) {
        this.updateGroup(item, ok);
    }

    public final void updateCut(final boolean shown, final TaggedValue item, final boolean ok) {
        this.updateGroup(item, ok);
    }

    public final void updatePaste(final boolean shown, final TaggedValue item, final boolean ok) {
        this.updateGroup(item, ok);
    }

    /**
     * The whole list when the box is checked, otherwise the selected group.
     */
    private final ArrayList<Integer> scope(final CheckBox box) {
        final ArrayList<Integer> groups = new ArrayList<>();
        final int count = ResultAdapter.getInstance().getGroupCount();
        final int selected = this.selectedGroup();
        for (int i = 0; i < count; i++) {
            // A checked box takes every group. Otherwise only the selected one is taken, so with
            // count 3 and group 1 selected the scope is [1], and with nothing selected it is
            // empty.
            if ((box != null && box.isChecked()) || i == selected) {
                groups.add(i);
            }
        }
        return groups;
    }

    public final void setSelected(final CheckBox box, final boolean checked) {
        for (final int group : this.scope(box)) {
            // Locked groups are left out, as with taps.
            if (!this.lockedGroups.contains(ResultAdapter.getInstance().getGroupAt(group))) {
                ResultAdapter.getInstance().setGroupCheckedAt(group, checked);
            }
        }
        this.refreshList();
    }

    public final void setExpanded(final CheckBox box, final boolean expanded) {
        for (final int group : this.scope(box)) {
            if (expanded) {
                this.listView.expandGroup(group);
            } else {
                this.listView.collapseGroup(group);
            }
        }
    }

    public final void setLocked(final CheckBox box, final boolean locked) {
        for (final int group : this.scope(box)) {
            final FileGroup fg = ResultAdapter.getInstance().getGroupAt(group);
            if (locked) {
                // The group object itself is stored, so the lock follows it if the list is
                // reordered.
                this.lockedGroups.add(fg);
            } else {
                this.lockedGroups.remove(fg);
            }
        }
    }

    /**
     * Showing brings every group back (and ends a filter). Hiding leaves out the selected group,
     * or, for the whole list, all the others; it never empties the list.
     */
    public final void setVisible(final CheckBox box, final boolean visible) {
        final ResultAdapter adapter = ResultAdapter.getInstance();
        if (visible) {
            // The groups are rebuilt from the adapter's source groups rather than from the list
            // shown now.
            adapter.setGroups(adapter.pruneSourceGroups());
        } else {
            final int selected = this.selectedGroup();
            final boolean others = box != null && box.isChecked();
            final ArrayList<FileGroup> shown = new ArrayList<>();
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                // Box unchecked keeps every group except the selected one; box checked keeps only
                // the selected one. With 3 groups and group 1 selected: unchecked gives [0, 2],
                // checked gives [1].
                if (others == (i == selected)) {
                    shown.add(adapter.getGroupAt(i));
                }
            }
            // Nothing changes and nothing is refreshed when no group is selected, or when hiding
            // would leave an empty list, as with one group and the box unchecked.
            if (selected < 0 || shown.isEmpty()) {
                return;
            }
            adapter.setGroups(shown);
            // Marks the adapter as filtered, since the list now shows only some of the groups.
            adapter.filtered = true;
        }
        this.refreshList();
    }
}
