package com.torbedor.ting.base;

/**
 * Splits URLs into their path and their query parameters.
 */
public class TingUrlUtils {

    /**
     * The url without its "?query" part.
     */
    public static String parserUrl(String url) {
        int index = url.indexOf('?');
        return index < 0 ? url : url.substring(0, index);
    }

    /**
     * The raw value of the query parameter key, "" when the url has no such parameter.
     */
    public static String parserUrl(String url, String key) {
        int index = url.indexOf('?');
        if (index < 0) {
            return "";
        }
        for (String pair : url.substring(index + 1).split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            if (name.equals(key)) {
                return eq < 0 ? "" : pair.substring(eq + 1);
            }
        }
        return "";
    }

    /**
     * The url with every "key=value" parameter of that name removed.
     */
    public static String cutFromParm(String url, String key) {
        int index = url.indexOf('?');
        if (index < 0) {
            return url;
        }
        StringBuilder query = new StringBuilder();
        for (String pair : url.substring(index + 1).split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            if (pair.length() == 0 || name.equals(key)) {
                continue;
            }
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(pair);
        }
        String base = url.substring(0, index);
        return query.length() == 0 ? base : base + "?" + query;
    }

    /**
     * Whether a page link is taken away from the web view: http(s) pages load in it, any other
     * scheme (tel:, mailto:, market: ...) goes to the system.
     */
    public static boolean decideUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("javascript:")
                || lower.startsWith("file:") || lower.startsWith("about:")) {
            return false;
        }
        try {
            AppModule.openURLByBrowser(url);
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
