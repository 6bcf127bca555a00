/*
 * Shows a scan's progress by polling shared AppConfig fields rather than receiving updates. A
 * private handler reposts message 110129 every 200 ms. Each tick reads the listing and processing
 * flags and picks one of three display phases; each phase's one-time setup is guarded by its own
 * flag, and then the counters are refreshed. The dialog sends 711 when created and 712 when
 * stopped, and keeps the screen on between the two. Polling ends either when neither flag is set
 * or when onStop removes pending messages.
 */
package com.selmevan.findersuper.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmevan.findersuper.AppConfig;
import com.selmevan.findersuper.R;
import com.selmevan.findersuper.ui.helper.DialogHelper;
import com.selmevan.findersuper.ui.scanner.ScannerEngine;
import com.selmevan.findersuper.util.FormatUtils;
import com.selmevan.findersuper.util.ViewUtils;

//进度监视
public final class ProgressDialog extends BaseDialog {

	/**
	 * Created with no looper argument, so it binds to the looper of the thread that builds the
	 * dialog; construction must happen on such a thread, normally the UI thread.
	 */
	private final Handler updateHandler; // 更新处理器
	private ProgressBar progressBar;
	private TextView folderCountText;
	private TextView fileCountText;
	private TextView foundCountText;
	private TextView elapsedText;
	private TextView currentNameText;
	private TextView statusText;
	private Button cancelButton;

	/**
	 * One-shot phase flags. Each is set only after its views are confirmed non-null, and nothing
	 * in this class clears them, so each phase's setup runs at most once per dialog.
	 */
	private boolean startingShown;
	private boolean indeterminateShown;
	private boolean finishingShown;

	private ScannerEngine scanner;

	public ProgressDialog(Context context, Handler handler, View.OnClickListener detailsClickListener, View.OnClickListener settingsClickListener) {
		super(context, AppConfig.darkTheme ? R.style.e : R.style.o,
				10, handler);

		// Must exist before the first delayed refresh is posted later in the constructor.
		updateHandler = new UiUpdateHandler();

		setContentView(R.layout.ay);

		initViews(context, detailsClickListener, settingsClickListener);

		// Not cancelable and no touch-outside close. The base back handling therefore does not
		// cancel the dialog, and closing is left to dialog 268 or to other code.
		setCancelable(false);
		setOnCancelListener(null);
		setCanceledOnTouchOutside(false);

		// Sent once on creation and paired with 712 in onStop.
		sendMessage(711, null);

		setScreenOn(true);

		// 110129: periodic refresh message
		updateHandler.sendEmptyMessageDelayed(110129, 200);

		// Any Throwable from scanner setup is swallowed, so the dialog still shows. scanner may
		// then stay null, and the background is set only if bind succeeded, because it is in the
		// same try.
		try {
			scanner = new ScannerEngine(context, false);
			scanner.bind(context, findViewById(R.id.v), findViewById(R.id.m));

			View common = findViewById(R.id.v);
			common.setBackgroundResource(AppConfig.darkTheme ? R.color.w : R.color.b);
		} catch (Throwable e) {
			// ignore
		}
	}

	// 处理器
	private final class UiUpdateHandler extends Handler {
		@Override
		public final void handleMessage(Message message) {
			if (message == null) {
				return;
			}
			// Only the refresh code is handled; any other what value is ignored.
			if (message.what == 110129) {
				updateProgress();
			}
		}
	}

	// 更新进度
	private final void updateProgress() {
		// listing takes priority: while it is true, the indeterminate phase is used whatever
		// processing says. Example: listing false and processing false shows the starting phase
		// and returns before reposting, so no further refresh happens.
		if (AppConfig.listing) {
			showIndeterminate();
			updateCounters();
		} else {
			if (!AppConfig.processing) {
				showStarting();
				return;
			}
			showFinishing();
			updateProgressBar();
		}
		// Reposts itself, giving about five refreshes per second while listing or processing is
		// set.
		updateHandler.sendEmptyMessageDelayed(110129, 200);
	}

	// 初始化控件
	private final void initViews(Context context, View.OnClickListener detailsClickListener, View.OnClickListener settingsClickListener) {
		View titleBar = findViewById(R.id.om);
		// The optional title-bar buttons are added only when a listener is given; a null listener
		// leaves that button out.
		if (detailsClickListener != null) {
			View detailsButton = ViewUtils.createActionButton(titleBar,
					false, R.drawable.dj, R.string.ui, detailsClickListener);
			DialogHelper.setVisible(detailsButton, true);
		}
		if (settingsClickListener != null) {
			View settingsButton = ViewUtils.createActionButton(titleBar,
					false, R.drawable.ve, R.string.yi, settingsClickListener);
			DialogHelper.setVisible(settingsButton, true);
		}
		statusText = (TextView) findViewById(R.id.vm);
		statusText.setVisibility(View.VISIBLE);
		statusText.setText(R.string.m);
		ViewUtils.applyTheme(statusText);
		progressBar = (ProgressBar) findViewById(R.id.pi);
		folderCountText = (TextView) findViewById(R.id.ri);
		View folderLabel = findViewById(R.id.qi);
		ViewUtils.applyTheme(folderLabel);
		fileCountText = (TextView) findViewById(R.id.gi);
		View fileLabel = findViewById(R.id.fi);
		ViewUtils.applyTheme(fileLabel);
		foundCountText = (TextView) findViewById(R.id.ei);
		View foundLabel = findViewById(R.id.yi);
		ViewUtils.applyTheme(foundLabel);
		elapsedText = (TextView) findViewById(R.id.ji);
		View elapsedLabel = findViewById(R.id.bi);
		ViewUtils.applyTheme(elapsedLabel);
		currentNameText = (TextView) findViewById(R.id.ki);
		cancelButton = (Button) findViewById(R.id.li);
		ViewUtils.applyTheme(cancelButton);
		// The in-dialog cancel button routes through onBackPressed, so both paths show dialog 268.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				onBackPressed();
			}
		});
		ViewUtils.applyWindowFlags(getWindow(), ViewUtils.getWindowFlags(context));
	}

	// 设置屏幕常亮
	private final void setScreenOn(boolean on) {
		View viewWrap = findViewById(R.id.mi);
		if (viewWrap == null) {
			return;
		}
		viewWrap.setKeepScreenOn(on);
	}

	private final void updateCounters() {
		if (folderCountText == null || fileCountText == null || foundCountText == null
				|| elapsedText == null || currentNameText == null) {
			return;
		}
		folderCountText.setText(Integer.toString(AppConfig.directoryCount));
		fileCountText.setText(Integer.toString(AppConfig.fileCount));
		foundCountText.setText(Integer.toString(AppConfig.foundCount));
		// Whole seconds elapsed, truncated. startTime must be a System.nanoTime value; for
		// example, 2,500,000,000 ns gives 2.
		elapsedText.setText(FormatUtils.formatDuration((System.nanoTime() - AppConfig.startTime)
						/ 1000000000L));
		currentNameText.setText(AppConfig.currentPath);
	}

	private final void updateProgressBar() {
		if (progressBar == null || foundCountText == null
				|| elapsedText == null || currentNameText == null) {
			return;
		}
		progressBar.setProgress(AppConfig.processedCount);
		// Shows processedCount and foundCount joined with " / ", for example 12 and 40, against
		// the bar max fixed when the finishing phase began.
		foundCountText.setText(FormatUtils.formatRatio(null, AppConfig.processedCount, AppConfig.foundCount, " / "));
		elapsedText.setText(FormatUtils.formatDuration((System.nanoTime() - AppConfig.startTime)
						/ 1000000000L));
		currentNameText.setText(AppConfig.currentPath);
	}

	private final void showIndeterminate() {
		if (indeterminateShown) {
			return;
		}
		if (statusText == null || progressBar == null || folderCountText == null
				|| fileCountText == null) {
			return;
		}
		indeterminateShown = true;
		statusText.setText(R.string.g);
		// Max and progress are both Integer.MAX_VALUE, so the bar sits full while no total is
		// known.
		progressBar.setMax(Integer.MAX_VALUE);
		progressBar.setProgress(Integer.MAX_VALUE);
		folderCountText.setText(Integer.toString(AppConfig.directoryCount));
		fileCountText.setText(Integer.toString(AppConfig.fileCount));
	}

	private final void showFinishing() {
		if (finishingShown) {
			return;
		}
		if (statusText == null || progressBar == null || folderCountText == null
				|| fileCountText == null) {
			return;
		}
		finishingShown = true;
		statusText.setText(R.string.y);
		// Max is read from foundCount once, when this phase is first shown. Later changes to
		// foundCount do not update it.
		progressBar.setMax(AppConfig.foundCount);
		folderCountText.setText(Integer.toString(AppConfig.directoryCount));
		fileCountText.setText(Integer.toString(AppConfig.fileCount));
	}

	private final void showStarting() {
		if (startingShown) {
			return;
		}
		if (statusText == null || progressBar == null || folderCountText == null
				|| fileCountText == null) {
			return;
		}
		startingShown = true;
		statusText.setText(R.string.r);
		// This phase is reached only when neither flag is set. Because updateProgress stops
		// reposting there, this is the last update the dialog makes.
		progressBar.setMax(AppConfig.foundCount);
		folderCountText.setText(Integer.toString(AppConfig.directoryCount));
		fileCountText.setText(Integer.toString(AppConfig.fileCount));
	}

	@Override
	public final void onBackPressed() {
		// Dialog 268 is shown first; the base call does not cancel because the dialog was made
		// non-cancelable.
		ViewUtils.showDialog(getOwnerActivity(), 268);
		super.onBackPressed();
	}

	@Override
	protected final void onStop() {
		try {
			// scanner is null if construction failed; the catch covers that along with any error
			// from release itself.
			scanner.release();
		} catch (Throwable e) {
			// ignore
		}
		// Drops any pending 110129, so updateProgress cannot run after the dialog stops.
		updateHandler.removeCallbacksAndMessages(null);
		// Pairs with the 711 sent in the constructor, and the screen-on flag set then is cleared
		// next.
		sendMessage(712, null);
		setScreenOn(false);
		super.onStop();
	}
}
