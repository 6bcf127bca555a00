package com.selmevan.findersuper.results;

import java.util.ArrayList;

/**
 * An image with its perceptual hash (in the inherited hash field) and the bit count of that hash
 * as its score. Similar images share one cluster list.
 */
public final class ImageResult extends ScanFile
{
	public int score;
	public ArrayList<ImageResult> cluster;
	
	public ImageResult(String path, int flags)
	{
		super(path, flags);
	}
}
