package com.selmevan.findersuper.dialog;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.selmevan.findersuper.R;
import com.selmevan.findersuper.results.FolderManager;
import com.selmevan.findersuper.util.FileUtils;
import com.selmevan.findersuper.util.StringUtils;
import com.selmevan.findersuper.util.ViewUtils;

import java.io.File;

/**
 * 搜索目录选择
 * 路径输入，确定、取消按钮。
 */
public final class DirectoryPickerDialog extends ContentDialog {

	private EditText pathInput;

	public DirectoryPickerDialog(Context context, Handler handler) {
		super(context,136,handler);

		//内容 view
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView=inflater.inflate(R.layout.e,null,false);

		//路径输入
		this.pathInput=(EditText)contentView.findViewById(R.id.fd);
		ViewUtils.setupEditText(pathInput);
		// The text is set before the watcher is added, so the prefill does not trigger it; the
		// constructor runs the first check itself. Without shared storage there is no cache folder,
		// and the field starts empty.
		File cacheDir=context.getExternalCacheDir();
		this.pathInput.setText(cacheDir==null ? "" : cacheDir.getPath());
		this.pathInput.addTextChangedListener(new PathWatcher());

		//标题
		setTitle(context.getString(R.string.iu));
		//内容
		setContent(contentView);
		//按钮
		setNegativeButton(context.getString(R.string.zw),new View.OnClickListener() {

			@Override
			public final void onClick(View view) {
				String path=readPath();
				if (StringUtils.isEmpty(path)) return;
				File dir=new File(path);
				// A file path is reduced to its folder, for example /a/b/c.txt becomes /a/b.
				if (dir.isFile()) dir=dir.getParentFile();
				String dstPath=dir.getPath();
				// The folder must both exist and be known to FolderManager. Otherwise a message is
				// shown and the button stays disabled until the next edit, when
				// updateState clears the message.
				if (!dir.exists() || !FolderManager.getInstance().containsPath(dstPath)) {
					setMessage(getContext().getString(R.string.qx),true,true,false);
					setNegativeEnabled(false);
					return;
				}
				// The dialog is closed and the keyboard hidden from the input view before the path
				// is sent.
				ViewUtils.dismissDialog(getOwnerActivity(),resultCode);
				ViewUtils.hideKeyboard(getContext(),pathInput);
				sendMessage(701,dstPath);
			}

		});
		setPositiveButton(context.getString(R.string.iw),new View.OnClickListener() {

			@Override
			public final void onClick(View view) {
				ViewUtils.dismissDialog(getOwnerActivity(),resultCode);
				ViewUtils.hideKeyboard(getContext(),pathInput);
			}

		});
		updateState();
		ViewUtils.setSelectionRange(pathInput,-1,-1);
	}

	/**
	 * Returns null without an input. Otherwise the text is trimmed, so whitespace-only input
	 * counts as empty.
	 */
	private final String readPath() {
		if (pathInput == null) return null;
		return pathInput.getText().toString().trim();
	}

	private final void updateState() {
		String path=readPath();
		// Any earlier rejection message is cleared on every edit.
		setMessage(null,true,true,false);
		// Only emptiness and path syntax are checked here. Whether the folder exists is checked
		// only on click.
		setNegativeEnabled(!StringUtils.isEmpty(path) && !FileUtils.isInvalidPath(path));
	}

	private final class PathWatcher implements TextWatcher {

		@Override
		public final void beforeTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public final void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public final void afterTextChanged(Editable s) {
			updateState();
		}

	}

}
