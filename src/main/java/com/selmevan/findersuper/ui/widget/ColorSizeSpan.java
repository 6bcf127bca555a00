package com.selmevan.findersuper.ui.widget;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Colours a text and scales its size; kind 1 scales relative to the text around it.
 */
public final class ColorSizeSpan extends MetricAffectingSpan
{
	private final int kind;
	private final int color;
	private final float size;
	
	public ColorSizeSpan(int kind, int color, float size)
	{
		this.kind = kind;
		this.color = color;
		this.size = size;
	}
	
	private void apply(TextPaint paint)
	{
		paint.setTextSize(kind == 1 ? paint.getTextSize() * size : size);
	}
	
	@Override
	public void updateDrawState(TextPaint paint)
	{
		apply(paint);
		paint.setColor(color);
	}
	
	@Override
	public void updateMeasureState(TextPaint paint)
	{
		apply(paint);
	}
}
