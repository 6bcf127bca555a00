package com.selmevan.findersuper.results;

import java.io.File;

/**
 * One sub-folder row of the folder list: the folder it lies in, its name, and whether it is
 * checked whole or holds checked folders further down (partial).
 */
public final class ChecksumTarget
{
	public final String parent;
	public final String name;
	public final int type;
	public long modified;
	public boolean partial;
	private boolean checked;
	
	public ChecksumTarget(String path, int type)
	{
		final File file = new File(path);
		this.parent = file.getParent();
		this.name = file.getName();
		this.type = type;
	}
	
	public final boolean isChecked()
	{
		return checked;
	}
	
	public final void setChecked(boolean checked)
	{
		this.checked = checked;
	}
}
