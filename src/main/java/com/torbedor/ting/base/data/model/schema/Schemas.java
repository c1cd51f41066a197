/*
 * Builds the database schemas for books and chapters. Each factory makes an anonymous
 * DataBaseSchema subclass that returns the ALTER statements for an upgrade, then sets the database
 * name, table name and version, and registers one DataField per column. A DataField maps a column
 * to a property of a given type. The upgrade lists depend only on oldVersion and add the columns a
 * database of that version lacks, so the version number, the branches and the field list must
 * change together.
 */
package com.torbedor.ting.base.data.model.schema;

import com.torbedor.ting.base.data.DataBaseSchema;
import com.torbedor.ting.base.data.DataField;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.base.data.model.Chapter;

import java.util.Arrays;
import java.util.List;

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

				// Upgrading a book database to version 4 from version 1 runs all four statements,
				// from version 2 only t_updateNotifyMode and t_downloadSortWeight, and from
				// version 3 only t_downloadSortWeight. newVersion is never read.
				if (oldVersion == 1) {
					return Arrays.asList(sql1, sql2, sql3, sql4);
				} else if (oldVersion == 2) {
					return Arrays.asList(sql3, sql4);
				} else if (oldVersion == 3) {
					return Arrays.asList(sql4);
				}

				// Any other old version, including 4 itself, gets null rather than an empty list.
				return null;
			}
		};

		schema.setDataBaseName(BOOK_DATABASE_PATH);
		schema.setTableName("tr_table_book");
		// Raising this version needs a new ALTER in every branch above, a branch for the old
		// current version, and a matching DataField below.
		schema.setDataBaseVersion(4);

		// _id maps to the property id. Each other column is the property name with a t_ prefix.
		schema.addDataField(new DataField("_id", "id", DataField.DataType.Long));
		schema.addDataField(new DataField("t_bookId", "bookId", DataField.DataType.Text));
		schema.addDataField(new DataField("t_author", "author", DataField.DataType.Text));
		schema.addDataField(new DataField("t_declaimer", "declaimer", DataField.DataType.Text));
		schema.addDataField(new DataField("t_title", "title", DataField.DataType.Text));
		schema.addDataField(new DataField("t_coverUrl", "coverUrl", DataField.DataType.Text));
		schema.addDataField(new DataField("t_from", "from", DataField.DataType.Integer));
		schema.addDataField(new DataField("t_lastListenTime", "lastListenTime", DataField.DataType.Long));
		schema.addDataField(new DataField("t_lastPlayChapterId", "lastPlayChapterId", DataField.DataType.Long));
		schema.addDataField(new DataField("t_maxChapterCount", "maxChapterCount", DataField.DataType.Integer));
		// t_serial and the other columns added by upgrades are listed like the rest, so fresh and
		// upgraded tables end with the same columns.
		schema.addDataField(new DataField("t_serial", "serial", DataField.DataType.Integer));
		schema.addDataField(new DataField("t_downloadStatus", "downloadStatus", DataField.DataType.Integer));
		schema.addDataField(new DataField("t_maxQuality", "maxQuality", DataField.DataType.Integer));
		schema.addDataField(new DataField("t_shelfSortWeight", "shelfSortWeight", DataField.DataType.Long));
		schema.addDataField(new DataField("t_createTime", "createTime", DataField.DataType.Long));
		schema.addDataField(new DataField("t_presetMode", "presetMode", DataField.DataType.Integer));
		schema.addDataField(new DataField("t_updateNotifyMode", "updateNotifyMode", DataField.DataType.Integer));
		schema.addDataField(new DataField("t_downloadSortWeight", "downloadSortWeight", DataField.DataType.Long));
		schema.addDataField(new DataField("t_lastDataUpdateTime", "lastDataUpdateTime", DataField.DataType.Long));

		return schema;
	}

	public static DataBaseSchema getChapterSchema() {

		DataBaseSchema schema = new DataBaseSchema(Chapter.class) {

			@Override
			public List<String> generateUpgradeSqls(int oldVersion, int newVersion) {

				final String sql1 = "ALTER TABLE tr_table_chapter ADD t_downloadSortWeight long DEFAULT 0";

				// Only a version 1 chapter database needs work, which is adding
				// t_downloadSortWeight. Every other old version gets null.
				if (oldVersion == 1) {
					return Arrays.asList(sql1);
				}
				return null;
			}
		};

		schema.setDataBaseName(CHAPTER_DATABASE_PATH);
		schema.setTableName("tr_table_chapter");
		schema.setDataBaseVersion(2);

		schema.addDataField(new DataField("_id", "id", DataField.DataType.Long));
		schema.addDataField(new DataField("t_chapterIndex", "chapterIndex", DataField.DataType.Integer));
		schema.addDataField(new DataField("t_quality", "quality", DataField.DataType.Integer));
		schema.addDataField(new DataField("t_chapterTitle", "chapterTitle", DataField.DataType.Text));
		schema.addDataField(new DataField("t_url", "url", DataField.DataType.Text));
		schema.addDataField(new DataField("t_path", "path", DataField.DataType.Text));
		schema.addDataField(new DataField("t_fileSize", "fileSize", DataField.DataType.Long));
		schema.addDataField(new DataField("t_duration", "duration", DataField.DataType.Integer));
		// t_bookId is the only field here that passes two extra boolean flags, false and true.
		schema.addDataField(new DataField("t_bookId", "bookId", DataField.DataType.Text, false, true));
		schema.addDataField(new DataField("t_currentDuration", "currentDuration", DataField.DataType.Integer));
		schema.addDataField(new DataField("t_payStatus", "payStatus", DataField.DataType.Integer));
		schema.addDataField(new DataField("t_downloadSortWeight", "downloadSortWeight", DataField.DataType.Long));
		schema.addDataField(new DataField("t_downloadStatus", "downloadStatus", DataField.DataType.Integer));

		return schema;
	}
}
