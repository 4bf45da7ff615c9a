/*
 * Checks how StrParser reads config text fed one line at a time: comments, sections, values across
 * lines, and reading past the end.
 */
package com.lorratix.lightstudio.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Iterator;

import org.junit.Test;

public class StrParserTest {
    private static StrParser parser(String... lines) {
        Iterator<String> it = Arrays.asList(lines).iterator();
        StrParser parser = new StrParser();
        // Copies each line into pline and returns its length, or -1 once the lines run out.
        parser.setInputListener(pline -> {
            if (!it.hasNext()) {
                return -1;
            }
            String line = it.next();
            line.getChars(0, line.length(), pline, 0);
            return line.length();
        });
        return parser;
    }

    @Test
    public void aCommentEndsTheLine_andValuesRunOnToTheNextLine() {
        // The comment line and the empty line are skipped. After 2, the rest of that line is a
        // comment, so 300 on the next line is the third value.
        StrParser p = parser("; [Old]", "", "[UI-Weather]", "   1,  2, ; 7, [y]", "  300,");
        assertEquals("UI-Weather", p.getTokenSE("[]"));
        assertEquals(1, p.getInt());
        assertEquals(2, p.getInt());
        assertEquals(300, p.getInt());
    }

    @Test
    public void aValueMayFollowTheSectionNameOnItsLine() {
        StrParser p = parser("[UI-Clock] 1,  4,");
        assertEquals("UI-Clock", p.getTokenSE("[]"));
        assertEquals(1, p.getInt());
        assertEquals(4, p.getInt());
    }

    @Test
    public void aSectionCutShortReadsItsMissingValuesAsZero() {
        StrParser p = parser("[UI-Clock]", "  1,  4,");
        assertEquals("UI-Clock", p.getTokenSE("[]"));
        assertEquals(1, p.getInt());
        assertEquals(4, p.getInt());
        // Past the end, values read as 0 and mEof is set.
        assertEquals(0, p.getInt());
        assertEquals(0, p.getInt());
        assertTrue(p.mEof);
    }
}
