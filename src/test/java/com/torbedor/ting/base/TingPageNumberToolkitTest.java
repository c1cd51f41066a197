package com.torbedor.ting.base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The chapter list pages (30 chapters a page) of the playlist and book detail screens. */
public class TingPageNumberToolkitTest {

    @Test
    public void lastPageHoldsTheRemainder() {
        assertEquals(3, TingPageNumberToolkit.getSumPageCount(30, 65));
        assertEquals(0, TingPageNumberToolkit.getSumPageCount(30, 0));
        assertEquals(60, TingPageNumberToolkit.getBeginIndex(3, 30));
        assertEquals(64, TingPageNumberToolkit.getEndIndex(3, 30, 65));
        assertEquals(5, TingPageNumberToolkit.getCurrentPageCount(3, 65, 30));
    }
}
