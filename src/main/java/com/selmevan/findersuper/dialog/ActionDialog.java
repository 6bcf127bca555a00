/*
 * Builds a themed action menu from a layout and ties each button to a fixed numeric operation code
 * that is sent to a folder list view. The layout is inflated into a detached view, and its section
 * headers are themed and shown. Each item is found by id, themed and given a click listener. When
 * clicked, the listener cancels the dialog and then hands its code to folderList. The whole view
 * is attached only after every listener is set. Stopping the dialog always stops ServiceController
 * before the base dialog stops.
 */
package com.selmevan.findersuper.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.selmevan.findersuper.R;
import com.selmevan.findersuper.results.RootDocumentRegistry;
import com.selmevan.findersuper.results.TaskHolder;
import com.selmevan.findersuper.folder.ui.FolderListView;
import com.selmevan.findersuper.ui.task.StatusTask;
import com.selmevan.findersuper.ui.helper.DialogHelper;
import com.selmevan.findersuper.ui.helper.ServiceController;
import com.selmevan.findersuper.util.ViewUtils;

// Action菜单
public final class ActionDialog extends ContentDialog {

	/**
	 * Builds the action menu. Every item first closes this dialog, then passes a fixed operation
	 * code to folderList. With a null folderList those items only close the menu. The empty-folders
	 * item is the one exception: it does not use folderList.
	 */
	public ActionDialog(Context context, final FolderListView folderList) {
		// Passes id 110 and no handler to the base dialog. The items below call folderList
		// directly rather than sending messages through a handler.
		super(context, 110, null);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated with no parent and is not attached here; setContent at the end of
		// the constructor attaches it once it is fully wired.
		View view = inflater.inflate(R.layout.j, null, false);
		// Each group of items starts with a themed header and a view forced visible. The same pair
		// repeats before each later group.
		ViewUtils.applyTheme(view.findViewById(R.id.sd));
		DialogHelper.setVisible(view.findViewById(R.id.gd), true);

		// Every item uses the same three steps: look up by id, apply the theme, attach a listener.
		// If the layout lacked an id, findViewById would return null and setOnClickListener would
		// throw.
		View duplicateImagesButton = view.findViewById(R.id.cd);
		ViewUtils.applyTheme(duplicateImagesButton);
		duplicateImagesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// cancel() comes before the null check, so a click always closes the menu, even
				// when there is no folderList to act on.
				cancel();

				if (folderList == null) {
					return;
				}
				// Codes are fixed per item: the first five items send 201 to 205 in layout order.
				// The rest use 255, 256, 301 to 303, 305, 353, 354, 357, 358 and the four-digit
				// codes 2510, 3510, 3550, 3560 and 3590.
				folderList.startOperation(201);
			}
		});

		View duplicateAudioButton = view.findViewById(R.id.zd);
		ViewUtils.applyTheme(duplicateAudioButton);
		duplicateAudioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				cancel();

				if (folderList == null) {
					return;
				}
				folderList.startOperation(202);
			}
		});

		View duplicateVideosButton = view.findViewById(R.id.ed);
		ViewUtils.applyTheme(duplicateVideosButton);
		duplicateVideosButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				cancel();

				if (folderList == null) {
					return;
				}
				folderList.startOperation(203);
			}
		});

		View duplicateDocumentsButton = view.findViewById(R.id.jd);
		ViewUtils.applyTheme(duplicateDocumentsButton);
		duplicateDocumentsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				cancel();

				if (folderList == null) {
					return;
				}
				folderList.startOperation(204);
			}
		});

		View duplicateAppsButton = view.findViewById(R.id.ad);
		ViewUtils.applyTheme(duplicateAppsButton);
		duplicateAppsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				cancel();

				if (folderList == null) {
					return;
				}
				folderList.startOperation(205);
			}
		});

		ViewUtils.applyTheme(view.findViewById(R.id.kd));
		DialogHelper.setVisible(view.findViewById(R.id.xd), true);

		View similarImagesButton = view.findViewById(R.id.hd);
		ViewUtils.applyTheme(similarImagesButton);
		similarImagesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				cancel();

				if (folderList == null) {
					return;
				}
				// startOperation receives only this number, so two items given the same code would
				// start the same operation.
				folderList.startOperation(2510);
			}
		});

		View apkFoldersButton = view.findViewById(R.id.ud);
		ViewUtils.applyTheme(apkFoldersButton);
		apkFoldersButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				cancel();

				if (folderList == null) {
					return;
				}
				folderList.startOperation(255);
			}
		});

		View imageFoldersButton = view.findViewById(R.id.wq);
		ViewUtils.applyTheme(imageFoldersButton);
		imageFoldersButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				cancel();

				if (folderList == null) {
					return;
				}
				folderList.startOperation(256);
			}
		});

		ViewUtils.applyTheme(view.findViewById(R.id.vq));
		DialogHelper.setVisible(view.findViewById(R.id.mq), true);

		View audioFoldersButton = view.findViewById(R.id.dq);
		ViewUtils.applyTheme(audioFoldersButton);
		audioFoldersButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				cancel();

				if (folderList == null) {
					return;
				}
				folderList.startOperation(301);
			}
		});

		View videoFoldersButton = view.findViewById(R.id.iq);
		ViewUtils.applyTheme(videoFoldersButton);
		videoFoldersButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				cancel();

				if (folderList == null) {
					return;
				}
				folderList.startOperation(302);
			}
		});

		View sameNameButton = view.findViewById(R.id.fq);
		ViewUtils.applyTheme(sameNameButton);
		sameNameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				cancel();

				if (folderList == null) {
					return;
				}
				folderList.startOperation(303);
			}
		});

		View apkPackagesButton = view.findViewById(R.id.gq);
		ViewUtils.applyTheme(apkPackagesButton);
		apkPackagesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				cancel();

				if (folderList == null) {
					return;
				}
				folderList.startOperation(305);
			}
		});

		ViewUtils.applyTheme(view.findViewById(R.id.yq));
		DialogHelper.setVisible(view.findViewById(R.id.zq), true);

		View customSearchButton = view.findViewById(R.id.eq);
		ViewUtils.applyTheme(customSearchButton);
		customSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				cancel();

				if (folderList == null) {
					return;
				}
				// Same close-then-dispatch pattern, with code 3510; the next item is the only one
				// that does not go through folderList.
				folderList.startOperation(3510);
			}
		});

		View emptyFoldersButton = view.findViewById(R.id.jq);
		ViewUtils.applyTheme(emptyFoldersButton);
		emptyFoldersButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				cancel();

				// Goes through the shared task holder instead of folderList, so this item still
				// works when folderList is null. The parked task is dropped before the new one
				// runs; keep that order. The volumes are probed first, so that one without write
				// access asks for it (dialog 273) before the empty folders are deleted.
				TaskHolder.getInstance().setTask(null);
				RootDocumentRegistry.getInstance().refreshEntries();
				// getOwnerActivity() is the activity this dialog was attached to. The task is run
				// against it rather than against folderList.
				RootDocumentRegistry.getInstance().runTask(getOwnerActivity(), new StatusTask());
			}
		});

		View seriesButton = view.findViewById(R.id.kq);
		ViewUtils.applyTheme(seriesButton);
		seriesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				cancel();

				if (folderList == null) {
					return;
				}
				folderList.startOperation(353);
			}
		});

		View blankFilesButton = view.findViewById(R.id.lq);
		ViewUtils.applyTheme(blankFilesButton);
		blankFilesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				cancel();

				if (folderList == null) {
					return;
				}
				folderList.startOperation(354);
			}
		});

		View audioTagsButton = view.findViewById(R.id.hq);
		ViewUtils.applyTheme(audioTagsButton);
		audioTagsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				cancel();

				if (folderList == null) {
					return;
				}
				folderList.startOperation(3550);
			}
		});

		View videoSizeButton = view.findViewById(R.id.uq);
		ViewUtils.applyTheme(videoSizeButton);
		videoSizeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				cancel();

				if (folderList == null) {
					return;
				}
				folderList.startOperation(3560);
			}
		});

		View mixedNamesButton = view.findViewById(R.id.wi);
		ViewUtils.applyTheme(mixedNamesButton);
		mixedNamesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				cancel();

				if (folderList == null) {
					return;
				}
				folderList.startOperation(357);
			}
		});

		View plainTextButton = view.findViewById(R.id.ni);
		ViewUtils.applyTheme(plainTextButton);
		plainTextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				cancel();

				if (folderList == null) {
					return;
				}
				folderList.startOperation(358);
			}
		});

		View imageResolutionButton = view.findViewById(R.id.vi);
		ViewUtils.applyTheme(imageResolutionButton);
		imageResolutionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				cancel();

				if (folderList == null) {
					return;
				}
				folderList.startOperation(3590);
			}
		});

		// Title and content are set last, after all listeners exist, so the attached view is
		// complete when it first appears.
		setTitle(context.getString(R.string.vz));
		setContent(view);
	}

	@Override
	protected final void onStop() {
		// Runs on every stop, whether an item was chosen or the menu was just dismissed; the
		// service is stopped before the base dialog finishes stopping.
		ServiceController.stop();
		super.onStop();
	}
}
