package com.selmevan.findersuper.ui.listener;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Toggles a check box when its row is clicked.
 */
public class CheckBoxToggleListener implements View.OnClickListener
{
	private final CompoundButton button;
	
	public CheckBoxToggleListener(CompoundButton button)
	{
		this.button = button;
	}
	
	@Override
	public void onClick(View v)
	{
		if (button != null) button.toggle();
	}
}
