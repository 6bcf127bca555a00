package com.selmevan.findersuper.results;

/**
 * A row of a menu or list dialog: icons, a name, an optional folder line and the action run on
 * a click.
 */
public final class ClickableItem
{
	public final int icon;
	public final int endIcon;
	public final CharSequence name;
	public final CharSequence folder;
	private final Runnable action;
	
	public ClickableItem(int icon, CharSequence name, Runnable action)
	{
		this(0, icon, 0, name, null, action);
	}
	
	public ClickableItem(int id, int icon, CharSequence name, CharSequence folder, Runnable action)
	{
		this(id, icon, 0, name, folder, action);
	}
	
	public ClickableItem(int id, int icon, int endIcon, CharSequence name, CharSequence folder, Runnable action)
	{
		this.icon = icon;
		this.endIcon = endIcon;
		this.name = name;
		this.folder = folder;
		this.action = action;
	}
	
	public final void onClick()
	{
		if (action != null) action.run();
	}
}
