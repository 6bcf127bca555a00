/*
 * Immutable display options for a result list: sort mode, enabled and hidden flags, and a limit.
 */
package com.selmevan.findersuper.results;

public final class ViewSettings
{
		
	public static final ViewSettings DEFAULT = new ViewSettings(2, true, false, -1);
	
	public final int sortMode;
	
	public final boolean enabled;
	public final boolean hidden;
	/**
	 * Results of a search rather than of a duplicate comparison.
	 */
	public final boolean searching;
	
	public final int limit;
	
	
	public ViewSettings(int sortMode, boolean enabled, boolean hidden, int limit)
	{
		
		// Any mode other than 1 becomes 2, so 0 or 5 both give 2.
		this.sortMode = sortMode == 1 ? 1 : 2;
		
		this.enabled = enabled;
		this.hidden = hidden;
		this.searching = !enabled;
		
		this.limit = limit;
		
		return;
		
	}
	
}
