/*
 * Comment-list result: body holds the parsed items, and total holds the server's totalRecord
 * count.
 */
package com.torbedor.ting.modules.bookdetail;

import com.torbedor.ting.modules.fetchers.Result;

import java.util.List;

public class BookDetailCommentResult extends Result<List<BookDetailCommentItemData>> {
    public int total;
}
