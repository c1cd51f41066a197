package com.torbedor.ting.base.data.model.schema;

import com.torbedor.ting.base.data.DataBaseSchema;
import com.torbedor.ting.base.data.DataField;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;

import java.util.Arrays;
import java.util.List;

/**
 * Book and chapter tables live in separate databases, each versioned and upgraded on its own.
 */
public class Schemas {

	private static final String BOOK_DATABASE_PATH = "tr_db_book";
	private static final String CHAPTER_DATABASE_PATH = "tr_db_chapter";

	public static DataBaseSchema getBookSchema() {
		DataBaseSchema schema = new DataBaseSchema(Book.class) {
			@Override
			public List<String> generateUpgradeSqls(int oldVersion, int newVersion) {

				final String sql1 = "ALTER TABLE tr_table_book ADD t_serial integer DEFAULT 0";
				final String sql2 = "ALTER TABLE tr_table_book ADD t_lastDataUpdateTime long DEFAULT 0";
				final String sql3 = "ALTER TABLE tr_table_book ADD t_updateNotifyMode integer DEFAULT 0";
				final String sql4 = "ALTER TABLE tr_table_book ADD t_downloadSortWeight long DEFAULT 0";

				if (oldVersion == 1) {
					return Arrays.asList(sql1, sql2, sql3, sql4);
				} else if (oldVersion == 2) {
					return Arrays.asList(sql3, sql4);
				} else if (oldVersion == 3) {
					return Arrays.asList(sql4);
				}

				return null;
			}
		};

		schema.setDataBaseName(BOOK_DATABASE_PATH);
		schema.setTableName("tr_table_book");
		// Raising this requires a matching branch in generateUpgradeSqls, or existing installs
		// keep the old table.
		schema.setDataBaseVersion(4);

		// Every column added by an upgrade statement must also be listed here.
		schema.addDataField(new DataField("_id", "id", 2));
		schema.addDataField(new DataField("t_bookId", "bookId", 3));
		schema.addDataField(new DataField("t_author", "author", 3));
		schema.addDataField(new DataField("t_declaimer", "declaimer", 3));
		schema.addDataField(new DataField("t_title", "title", 3));
		schema.addDataField(new DataField("t_coverUrl", "coverUrl", 3));
		schema.addDataField(new DataField("t_from", "from", 1));
		schema.addDataField(new DataField("t_lastListenTime", "lastListenTime", 2));
		schema.addDataField(new DataField("t_lastPlayChapterId", "lastPlayChapterId", 2));
		schema.addDataField(new DataField("t_maxChapterCount", "maxChapterCount", 1));
		schema.addDataField(new DataField("t_serial", "serial", 1));
		schema.addDataField(new DataField("t_downloadStatus", "downloadStatus", 1));
		schema.addDataField(new DataField("t_maxQuality", "maxQuality", 1));
		schema.addDataField(new DataField("t_shelfSortWeight", "shelfSortWeight", 2));
		schema.addDataField(new DataField("t_createTime", "createTime", 2));
		schema.addDataField(new DataField("t_presetMode", "presetMode", 1));
		schema.addDataField(new DataField("t_updateNotifyMode", "updateNotifyMode", 1));
		schema.addDataField(new DataField("t_downloadSortWeight", "downloadSortWeight", 2));
		schema.addDataField(new DataField("t_lastDataUpdateTime", "lastDataUpdateTime", 2));

		return schema;
	}

	public static DataBaseSchema getChapterSchema() {

		DataBaseSchema schema = new DataBaseSchema(Chapter.class) {

			@Override
			public List<String> generateUpgradeSqls(int oldVersion, int newVersion) {

				final String sql1 = "ALTER TABLE tr_table_chapter ADD t_downloadSortWeight long DEFAULT 0";

				if (oldVersion == 1) {
					return Arrays.asList(sql1);
				}
				return null;
			}
		};

		schema.setDataBaseName(CHAPTER_DATABASE_PATH);
		schema.setTableName("tr_table_chapter");
		// Keep this in step with the branches in generateUpgradeSqls above.
		schema.setDataBaseVersion(2);

		schema.addDataField(new DataField("_id", "id", 2));
		schema.addDataField(new DataField("t_chapterIndex", "chapterIndex", 1));
		schema.addDataField(new DataField("t_quality", "quality", 1));
		schema.addDataField(new DataField("t_chapterTitle", "chapterTitle", 3));
		schema.addDataField(new DataField("t_url", "url", 3));
		schema.addDataField(new DataField("t_path", "path", 3));
		schema.addDataField(new DataField("t_fileSize", "fileSize", 2));
		schema.addDataField(new DataField("t_duration", "duration", 1));
		schema.addDataField(new DataField("t_bookId", "bookId", 3, false, true));
		schema.addDataField(new DataField("t_currentDuration", "currentDuration", 1));
		schema.addDataField(new DataField("t_payStatus", "payStatus", 1));
		schema.addDataField(new DataField("t_downloadSortWeight", "downloadSortWeight", 2));
		schema.addDataField(new DataField("t_downloadStatus", "downloadStatus", 1));

		return schema;
	}
}
