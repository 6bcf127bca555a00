package com.selmevan.findersuper.results;

/**
 * A preset in a pick list: its label (mark), the text shown, and the two values it fills in.
 */
public final class OptionItem
{
	public final String mark;
	public final CharSequence value;
	public final String name;
	public final String option;
	
	public OptionItem(String mark, CharSequence value, String name, String option)
	{
		this.mark = mark;
		this.value = value;
		this.name = name;
		this.option = option;
	}
}
