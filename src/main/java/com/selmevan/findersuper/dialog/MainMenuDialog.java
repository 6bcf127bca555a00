/*
 * Builds the results menu in one pass inside the constructor. It inflates a layout, themes every
 * entry, and binds each clickable entry to a handler that closes the dialog and starts its own
 * SortTask. Which sections are visible is then fixed from the shared ResultAdapter singleton: its
 * searching flag and its checkedGroups count. Title and content are set last, once the view is
 * complete. The state is read when the dialog is built, so a dialog already on screen does not
 * follow later adapter changes; the last four handlers read the searching flag again at click
 * time.
 */
package com.selmevan.findersuper.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;

import com.selmevan.findersuper.R;
import com.selmevan.findersuper.results.ResultAdapter;
import com.selmevan.findersuper.core.action.CacheTask;
import com.selmevan.findersuper.core.action.DuplicateTask;
import com.selmevan.findersuper.core.action.ExportTask;
import com.selmevan.findersuper.core.action.GroupComparator;
import com.selmevan.findersuper.core.action.ImportTask;
import com.selmevan.findersuper.core.action.LargeFileTask;
import com.selmevan.findersuper.core.action.ScanFilterTask;
import com.selmevan.findersuper.core.action.ScanModeDeepTask;
import com.selmevan.findersuper.core.action.ScanModeFastTask;
import com.selmevan.findersuper.core.action.ThumbnailTask;
import com.selmevan.findersuper.folder.ui.ActionPanel;
import com.selmevan.findersuper.ui.task.SortTask;
import com.selmevan.findersuper.util.ViewUtils;

/**
 * Sort menu of the results. Each clickable entry closes this dialog and then sorts the groups in
 * the background by one order, wrapped in a SortTask. Which entries are visible depends on the
 * adapter state when the dialog is built.
 */
public final class MainMenuDialog extends ContentDialog {

    public MainMenuDialog(Context context, ActionPanel panel) {
        super(context, 170, null);
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent and is not attached; it becomes the dialog body
        // only when setContent runs at the end.
        View view = inflater.inflate(R.layout.ky, null, false);
        // Views such as this one are only themed and get no click listener, so tapping them does
        // nothing.
        ViewUtils.applyTheme(view.findViewById(R.id.jb));
        View viewTitleAscending = view.findViewById(R.id.tb);
        ViewUtils.applyTheme(viewTitleAscending);
        viewTitleAscending.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // cancel() runs before the task starts, so the dialog is already closing when the
                // background work begins. Each click creates a fresh SortTask on
                // THREAD_POOL_EXECUTOR, which lets tasks from repeated menu use run in parallel
                // rather than queue behind each other.
                cancel();
                new SortTask(
                        new GroupComparator(),
                        false
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        View viewTitleDescending = view.findViewById(R.id.ub);
        ViewUtils.applyTheme(viewTitleDescending);
        viewTitleDescending.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                cancel();
                new SortTask(
                        new ScanFilterTask(),
                        false
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        ViewUtils.applyTheme((view.findViewById(R.id.nj)));
        View viewFewestFiles = view.findViewById(R.id.pj);
        ViewUtils.applyTheme(viewFewestFiles);
        viewFewestFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                cancel();
                new SortTask(
                        new ExportTask(),
                        false
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        View viewMostFiles = view.findViewById(R.id.dj);
        ViewUtils.applyTheme(viewMostFiles);
        viewMostFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                cancel();
                new SortTask(
                        new ImportTask(),
                        false
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        ViewUtils.applyTheme(view.findViewById(R.id.rj));
        View viewSmallestTotal = view.findViewById(R.id.zj);
        ViewUtils.applyTheme(viewSmallestTotal);
        viewSmallestTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                cancel();
                // Only the two total-size orders pass true as the second SortTask argument, so the
                // group sizes are recomputed first. Every other entry passes false.
                new SortTask(
                        new ScanModeFastTask(),
                        true
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        final View viewLargestTotal = view.findViewById(R.id.bj);
        ViewUtils.applyTheme(viewLargestTotal);
        viewLargestTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                cancel();
                new SortTask(
                        new ScanModeDeepTask(),
                        true
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        ViewUtils.applyTheme(view.findViewById(R.id.kj));
        View viewSmallestFiles = view.findViewById(R.id.hj);
        ViewUtils.applyTheme(viewSmallestFiles);
        viewSmallestFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                cancel();
                // This entry and the three after it give their task the searching flag read at the
                // moment of the click, not the value seen when the dialog was built. The two can
                // differ if the flag changes while the menu is open.
                new SortTask(new CacheTask(
                        ResultAdapter.getInstance().options.searching),
                        false)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        View viewLargestFiles = view.findViewById(R.id.uj);
        ViewUtils.applyTheme(viewLargestFiles);
        viewLargestFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                cancel();
                new SortTask(new ThumbnailTask(
                        ResultAdapter.getInstance().options.searching),
                        false)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        ViewUtils.applyTheme(view.findViewById(R.id.va));
        View viewFewestChecked = view.findViewById(R.id.da);
        ViewUtils.applyTheme(viewFewestChecked);
        viewFewestChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                cancel();
                new SortTask(new DuplicateTask(
                        ResultAdapter.getInstance().options.searching),
                        false)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        View viewMostChecked = view.findViewById(R.id.ia);
        ViewUtils.applyTheme(viewMostChecked);
        viewMostChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                cancel();
                new SortTask(new LargeFileTask(
                        ResultAdapter.getInstance().options.searching),
                        false)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        // The two trios swap. While searching, bb, kb and lb are hidden and bn, oj and mj are
        // shown; otherwise the reverse holds. Exactly one trio is visible, and the choice is made
        // once, here.
        if (ResultAdapter.getInstance().options.searching) {
            view.findViewById(R.id.bb).setVisibility(View.GONE);
            view.findViewById(R.id.kb).setVisibility(View.GONE);
            view.findViewById(R.id.lb).setVisibility(View.GONE);
            view.findViewById(R.id.bn).setVisibility(View.VISIBLE);
            view.findViewById(R.id.oj).setVisibility(View.VISIBLE);
            view.findViewById(R.id.mj).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.bb).setVisibility(View.VISIBLE);
            view.findViewById(R.id.kb).setVisibility(View.VISIBLE);
            view.findViewById(R.id.lb).setVisibility(View.VISIBLE);
            view.findViewById(R.id.bn).setVisibility(View.GONE);
            view.findViewById(R.id.oj).setVisibility(View.GONE);
            view.findViewById(R.id.mj).setVisibility(View.GONE);
        }
        // Only a positive count shows na, ma and pa. For example, with checkedGroups at 0 all
        // three are GONE, and with 3 all three are VISIBLE.
        if (ResultAdapter.getInstance().checkedGroups > 0) {
            view.findViewById(R.id.na).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ma).setVisibility(View.VISIBLE);
            view.findViewById(R.id.pa).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.na).setVisibility(View.GONE);
            view.findViewById(R.id.ma).setVisibility(View.GONE);
            view.findViewById(R.id.pa).setVisibility(View.GONE);
        }
        // Title and content come after all listeners and visibility changes, so the view handed
        // over is already complete.
        setTitle(context.getString(R.string.lu));
        setContent(view);
    }
}
