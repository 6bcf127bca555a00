/*
 * Settings screen built on LocaleActivity. setupViews wires every menu row to one shared
 * ClickHandler. The handler either acts directly (share, feedback, rate, close) or passes a
 * numeric dialog id to ViewUtils.showDialog. onCreateDialog builds the dialog for that id, so the
 * ids used in onClick and in onCreateDialog must stay the same. In limited mode, some rows and
 * their separators are hidden.
 */
package com.selmevan.findersuper;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selmevan.findersuper.util.PackageUtils;
import com.selmevan.findersuper.util.ViewUtils;
import com.selmevan.findersuper.ui.tracking.Tracker;
import com.selmevan.findersuper.dialog.AboutDialog;
import com.selmevan.findersuper.dialog.FilterDialog;
import com.selmevan.findersuper.dialog.LanguageDialog;
import com.selmevan.findersuper.dialog.SettingsDialog;
import com.selmevan.findersuper.dialog.SortDialog;
import com.selmevan.findersuper.dialog.TipsDialog;

public final class SettingActivity extends LocaleActivity
{
	
	
	
	/**
	 * Maps each clicked row to either an immediate action or a dialog id; unknown view ids and a
	 * null view are ignored.
	 */
	private final class ClickHandler implements View.OnClickListener
	{
		
		@Override
		public final void onClick(View v)
		{
			if (null == v) return;
			int diagId;
			
			switch (v.getId())
			{
				case R.id.d: // 过滤名单
					diagId = 400;
					break;
				case R.id.r: // 通用设置
					diagId = 500;
					break;
				case R.id.g: // 排序方式
					diagId = 600;
					break;
				case R.id.z: // 语言选择
					diagId = 700;
					break;
				case R.id.j: // 使用说明
					diagId = 800;
					break;
				case R.id.l: // 分享软件
					PackageUtils.shareApp(SettingActivity.this);
					return;
				case R.id.u: // 反馈意见
					PackageUtils.sendFeedback(SettingActivity.this);
					return;
				case R.id.vn: // 在意评价
					try {
						// Any failure from the tracker is swallowed, so the market page still
						// opens.
						Tracker.getInstance().onRateClick(SettingActivity.this);
					}
					catch (Throwable e) {}
					PackageUtils.openMarket(SettingActivity.this);
					return;
				case R.id.dn: // 颂我以嘉
					diagId = 900;
					break;
				case R.id.to: // 离开设置界面
					SettingActivity.this.finish();
					return;
				default:
					return;
			}
			
			// Only the cases that set diagId reach this line; every other case has already
			// returned.
			ViewUtils.showDialog(SettingActivity.this, diagId);
		}
	}
	
	
	
	private final void setupViews(Context ctx)
	{
		// One handler instance serves every row and the close view.
		View.OnClickListener ol = new ClickHandler();
		
		View vw = findViewById(R.id.d); // 过滤名单
		// These rows are used without a null check, so layout R.layout.y must contain each of
		// these ids.
		vw.setOnClickListener(ol);
		ViewUtils.applyTheme(vw);
		
		vw = findViewById(R.id.r); // 通用设置
		vw.setOnClickListener(ol);
		ViewUtils.applyTheme(vw);
		
		vw = findViewById(R.id.g); // 排序方式
		vw.setOnClickListener(ol);
		ViewUtils.applyTheme(vw);
		
		vw = findViewById(R.id.z); // 语言选择
		vw.setOnClickListener(ol);
		ViewUtils.applyTheme(vw);
		
		vw = findViewById(R.id.j); // 使用说明
		vw.setOnClickListener(ol);
		ViewUtils.applyTheme(vw);
		
		vw = findViewById(R.id.l); // 分享软件
		vw.setOnClickListener(ol);
		ViewUtils.applyTheme(vw);
		
		vw = findViewById(R.id.u); // 反馈意见
		vw.setOnClickListener(ol);
		ViewUtils.applyTheme(vw);
		
		vw = findViewById(R.id.vn); // 在意评价
		vw.setOnClickListener(ol);
		ViewUtils.applyTheme(vw);
		
		vw = findViewById(R.id.dn); // 颂我以嘉
		vw.setOnClickListener(ol);
		ViewUtils.applyTheme(vw);
		
		// 受限模式下隐藏部分选项
		int dft = View.VISIBLE;
		// Hiding a row does not remove the click listener set on it above.
		if (AppConfig.limitedMode) dft = View.GONE;
		findViewById(R.id.r).setVisibility(dft); // 通用设置
		findViewById(R.id.s).setVisibility(dft); // 分隔条
		findViewById(R.id.z).setVisibility(dft); // 语言选择
		findViewById(R.id.e).setVisibility(dft); // 分隔条
		
		// 感谢信
		TextView atv = (TextView) findViewById(R.id.vm);
		if (null != atv) atv.setText(R.string.et);
		
		// 点击可离开设置界面
		vw = findViewById(R.id.to);
		// The close view is optional; when present, it is made focusable so it can be selected as
		// well as clicked.
		if (null != vw)
		{
			vw.setFocusable(true);
			vw.setOnClickListener(ol);
		}
	}
	
	
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The content view must be set before setupViews, because setupViews looks up its views in
		// this layout.
		setContentView(R.layout.y);
		// 设置视图
		setupViews(this);
	}
	
	@Override
	public final Dialog onCreateDialog(int id)
	{
		// Each dialog is passed its own id; any id not listed here gives null.
		switch (id)
		{
			case 900:
				return new AboutDialog(this, 900);
			case 700:
				return new LanguageDialog(this, 700);
			case 600:
				return new SortDialog(this, 600);
			case 500:
				return new SettingsDialog(this, 500);
			case 800:
				return new TipsDialog(this, 800);
			case 400:
				return new FilterDialog(this, 400);
			default:
				return null;
		}
	}
	
	@Override
	public final void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public final void onPause()
	{
		super.onPause();
	}
	
	@Override
	public final void onResume()
	{
		super.onResume();
		try {
			// Tracker failures on resume are ignored, so the screen still resumes normally.
			Tracker.getInstance().onPageResume();
		}
		catch (Throwable e) {}
	}
	
	
}
