/*
 * Supplies one line into the parser's buffer and returns its length, or a negative value at end.
 */
package com.lorratix.lightstudio.Config;

public interface StrParserInputListener
{
    public int OnFetchLine(char[] pline);
}
