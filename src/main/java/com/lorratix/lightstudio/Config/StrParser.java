/*
 * Pulls lines one at a time from a StrParserInputListener into a 4096-char buffer and cuts them
 * into bracketed names (getTokenSE) and comma-separated integers (getInt). Both scanners share
 * mPos and mLen and ignore the rest of a line after ';'. When the cursor passes the line end they
 * call fetch_line, so a run of values can span lines. A new parser starts with mLen at 0, so its
 * first call fetches a line; setInputListener must be called before that. mEof turns true once the
 * listener reports end of input.
 */
package com.lorratix.lightstudio.Config;

public class StrParser
{
    private static final String TAG = StrParser.class.getSimpleName();
    private StrParserInputListener mInput;

    public void setInputListener(StrParserInputListener input)
    {
        mInput = input;
    }

    /**
     * Holds the current line: mLen is its length and mPos the next index to scan.
     */
    private char[] mChar = new char[4096];
    private int  mPos;
    private int  mLen;
    public boolean mEof;

    public StrParser()
    {
        mPos = 0;
        mLen = 0;
        mEof = false;
    }

    /**
     * Lines of length 0 are skipped inside the loop, so callers only see lines with content. A
     * negative return from the listener empties the buffer, sets mEof and yields -1.
     */
    public int fetch_line()
    {
        // skip empty lines until a non-empty line or end of input
        while(true)
        {
            int ret_len = mInput.OnFetchLine(mChar);
            if (ret_len < 0)
            {
                mLen = 0;
                mPos = 0;
                mEof = true;
                return -1;
            }
            else if (ret_len > 0)
            {
                mLen = ret_len;
                mPos = 0;
                return mLen;
            }
        }
    }

    /**
     * Both bounds are inclusive. For "[]" at index 0 the call is trim(1, 0), so start > end and
     * the result is "", as it is for a range of spaces only.
     */
    public String trim(int start, int end)
    {
        int m;

        // Only the space character counts as blank here; tabs stay in the result.
        for (m = start; m <= end; m++)
        {
            if (mChar[m] != ' ')
            {
                start = m;
                break;
            }
        }
        if (m > end)
            return new String("");
        for (m = end; m >= start; m--)
        {
            if (mChar[m] != ' ')
            {
                end = m;
                break;
            }
        }
        if (start > end)
            return new String("");
        else
            return new String(mChar, start, end - start + 1);
    }

    /**
     * delimiter gives the opening char at index 0 and the closing char at index 1. state is reset
     * for each fetched line, so a token must open and close on one line. Returns the trimmed text
     * between them and leaves mPos just past the closer; at end of input it returns "" with mEof
     * set. Because ';' stops the scan, brackets inside a comment such as "; M0x[]" are never taken
     * as a token.
     */
    public String getTokenSE(String delimiter)
    {
        char chs = delimiter.charAt(0);
        char che = delimiter.charAt(1);
        int start = 0;
        int end = 0;

        while(true)
        {
            int state = 0;
            int m;
            for (m = mPos; m < mLen; m++)
            {
                // ';' starts a comment for the rest of the line
                if (mChar[m] == ';')
                {
                    m = mLen;
                    break;
                }
                switch(state)
                {
                case 0:
                    if (mChar[m] == chs)
                    {
                        start = m;
                        state = 1;
                    }
                    break;
                case 1:
                    if (mChar[m] == che)
                    {
                        end = m;
                        state = 2;
                    }
                    break;
                default:
                    break;
                }
                if (state == 2)
                {
                    mPos = m + 1;
                    return trim(start + 1, end - 1);
                }
            }
            mPos = m;
            if (mPos >= mLen)
            {
                if (fetch_line() < 0)
                    break;
            }
        }
        return new String("");
    }

    /**
     * Trims the text before the delimiter and parses it with Integer.valueOf, so non-numeric text
     * throws NumberFormatException. For "    1,  2," the first call returns 1 with mPos 6 and the
     * next returns 2 with mPos 10. Text left at a line end with no delimiter is lost when the next
     * line is fetched, and 0 comes back once input has ended.
     */
    public int getInt()
    {
        int m;

        while(true)
        {
            int start = mPos;
            for (m = mPos; m < mLen; m++)
            {
                if (mChar[m] == ' ')
                {
                    // a space ends the number only when it follows a value, so one that opens
                    // the field, as after "[name] ", is skipped
                    if (m == start)
                        continue;
                    else if (mChar[m - 1] == ' ')
                        continue;
                    else if (mChar[m - 1] == ',')
                        continue;
                }
                else if (mChar[m] == ',')
                {
                    // delimiter found
                }
                // ';' starts a comment for the rest of the line
                else if (mChar[m] == ';')
                {
                    m = mLen;
                    continue;
                }
                else
                    continue;

                int end = m;
                mPos = m + 1;
                String str = trim(start, end - 1);
                return Integer.valueOf(str);
            }
            mPos = m;
            if (mPos >= mLen)
            {
                if (fetch_line() < 0)
                    break;
            }
        }
        return 0;
    }		
}
