/*
 * Drops every typed or pasted character outside the allowed set before the field takes it.
 */
package com.selmevan.findersuper.ui.input;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Extension lists: letters, digits, dots, commas and spaces only.
 */
public final class TextInputFilter implements InputFilter
{
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		final StringBuilder kept = new StringBuilder(end - start);
		for (int i = start; i < end; i++)
		{
			final char ch = source.charAt(i);
			if (Character.isLetterOrDigit(ch) || ch == '.' || ch == ',' || ch == ' ') kept.append(ch);
		}
		// Characters are only removed, never changed, so an equal length means nothing was
		// dropped, and null keeps the input.
		return kept.length() == end - start ? null : kept;
	}
}
