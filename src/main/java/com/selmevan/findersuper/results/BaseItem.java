package com.selmevan.findersuper.results;

/**
 * Marker shared by the entries of the folder list (FolderGroup) and of the result list
 * (FileGroup, FileItem), so that both lists can be handed around as one type.
 */
public interface BaseItem
{
}
