/*
 * Holds a value with the group and position it belongs to; only the value can change.
 */
package com.selmevan.findersuper.results;

public final class TaggedValue
{
		
	public final int group;
	public final int position;
	public Object value;
	
	public TaggedValue(int group, int position, Object value)
	{
		
		this.group = group;
		this.position = position;
		this.value = value;
		
		return;
		
	}
	
}
