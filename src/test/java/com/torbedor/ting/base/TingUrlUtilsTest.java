package com.torbedor.ting.base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The URL rules the web views and the store pages rest on (page address, query values, dropping a parameter). */
public class TingUrlUtilsTest {

    private static final String URL = "http://app.example/app/app.php?ca=Book.Detail&bid=900001&p2=&flag&usr=z1";

    @Test
    public void parsesPathAndValues() {
        assertEquals("http://app.example/app/app.php", TingUrlUtils.parserUrl(URL));
        assertEquals("http://app.example/a", TingUrlUtils.parserUrl("http://app.example/a"));
        assertEquals("900001", TingUrlUtils.parserUrl(URL, "bid"));
        assertEquals("Book.Detail", TingUrlUtils.parserUrl(URL, "ca"));
        // a name must match whole: "p" is not "p2"; empty, bare and absent keys give ""
        assertEquals("", TingUrlUtils.parserUrl(URL, "p"));
        assertEquals("", TingUrlUtils.parserUrl(URL, "p2"));
        assertEquals("", TingUrlUtils.parserUrl(URL, "flag"));
        assertEquals("", TingUrlUtils.parserUrl(URL, "missing"));
        assertEquals("", TingUrlUtils.parserUrl("http://app.example/a", "bid"));
    }

    @Test
    public void cutsOneParameter() {
        assertEquals("http://app.example/app/app.php?ca=Book.Detail&p2=&flag&usr=z1", TingUrlUtils.cutFromParm(URL, "bid"));
        assertEquals("http://app.example/a?x=1", TingUrlUtils.cutFromParm("http://app.example/a?usr=1&x=1&usr=2", "usr"));
        assertEquals("http://app.example/a", TingUrlUtils.cutFromParm("http://app.example/a?usr=1", "usr"));
        assertEquals("http://app.example/a?usr2=1", TingUrlUtils.cutFromParm("http://app.example/a?usr2=1", "usr"));
        assertEquals("http://app.example/a", TingUrlUtils.cutFromParm("http://app.example/a", "usr"));
    }
}
