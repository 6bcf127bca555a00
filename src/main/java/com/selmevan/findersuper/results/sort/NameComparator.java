package com.selmevan.findersuper.results.sort;

import com.selmevan.findersuper.results.ClickableItem;

import java.util.Comparator;

/**
 * List rows by name, case ignored.
 */
public final class NameComparator implements Comparator<ClickableItem>
{
	@Override
	public int compare(ClickableItem a, ClickableItem b)
	{
		// String.valueOf turns a null name into the text "null", so such a row sorts as that word
		// instead of failing.
		return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(a.name), String.valueOf(b.name));
	}
}
