/*
 * Pairs a storage volume's mount path with its description, as read by
 * RootDocumentRegistry.getVolumes.
 */
package com.selmevan.findersuper.results;

public final class VolumeInfo
{
		
	public final String path;
	public final String description;
	
	
	public VolumeInfo(String path,String description)
	{
		
		this.path=path;
		this.description=description;
		
		return;
		
	}
	
}
