/*
 * Holds the one shared PathHistory instance, reached through getInstance, adding no behavior.
 */
package com.selmevan.findersuper.results;

public final class FolderHistory extends PathHistory
{
		
	private static FolderHistory instance=new FolderHistory();
	
	
	private FolderHistory()
	{
		
		return;
		
	}
	
	public static FolderHistory getInstance()
	{
		
		return instance;
		
	}
	
}
