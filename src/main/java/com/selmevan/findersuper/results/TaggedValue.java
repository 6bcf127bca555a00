package com.selmevan.findersuper.results;

/**
 * Plain holder. Only value can be reassigned after construction.
 */
public final class TaggedValue
{
		
	public final int kind;
	public final int position;
	public Object value;
	
	public TaggedValue(int kind, int position, Object value)
	{
		
		this.kind = kind;
		this.position = position;
		this.value = value;
		
		return;
		
	}
	
}
