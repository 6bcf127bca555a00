package com.selmevan.findersuper.results.sort;

/**
 * Matches the same path, in the order of PathComparator.
 */
public final class PathMatcher extends PathComparator
{
}
