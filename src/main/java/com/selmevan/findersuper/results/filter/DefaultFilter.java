package com.selmevan.findersuper.results.filter;

/**
 * Accepts every folder and file.
 */
public final class DefaultFilter extends FileFilter
{
}
