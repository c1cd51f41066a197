package com.torbedor.ting.modules.fetchers;

import com.torbedor.ting.base.data.model.Book;

import java.util.List;

/**
 * A book list result that also holds the title and more_url.
 */
public class ResultCustom extends Result<List<Book>> {
    public String title;
    public String url;
}
