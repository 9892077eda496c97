/*
 * Builds SQL text for a chapter table whose columns are _id, book_id, name, sort and new_flag. The
 * statement methods leave ? placeholders for the caller to bind. The where helpers instead put the
 * id straight into a clause that has no where keyword. The navigation queries order by sort, so
 * next and previous mean the nearest sort value above or below a given one within the same
 * book_id.
 */
package cn.dalrorix.spireader;

import android.provider.BaseColumns;

public final class ChapterTable implements BaseColumns {

	/**
	 * Uses create if not exists, so running it again leaves an existing table untouched. New rows
	 * get an empty name and 0 for sort and new_flag unless values are given.
	 */
	public static final String createTableSql()
	{
		return new StringBuilder().append("create table if not exists ")
				.append("chapter").append(" (").append(_ID)
				.append(" integer primary key, ").append("book_id")
				.append(" integer not null, ").append("name")
				.append(" text default '', ").append("sort")
				.append(" integer default 0, ").append("new_flag")
				.append(" integer default 0);").toString();
	}

	/**
	 * Id 42 gives _id=42.
	 */
	public static final String whereId(final long id)
	{
		return new StringBuilder().append(_ID).append("=")
				.append(id).toString();
	}

	/**
	 * Id 7 gives book_id=7, or book_id=7 and new_flag=1 when onlyNew is set, so only rows flagged
	 * 1 match.
	 */
	public static final String whereBookId(final long id, boolean onlyNew)
	{
		StringBuilder condition = new StringBuilder()
				.append("book_id").append("=").append(id);
		if (onlyNew)
			condition.append(" and ").append("new_flag").append(
					"=1");

		return condition.toString();
	}

	/**
	 * The single placeholder is the book id, and the result is one row holding the count. With
	 * onlyNew, only rows whose new_flag is 1 are counted.
	 */
	public static final String countSql(boolean onlyNew)
	{
		StringBuilder stmt = new StringBuilder().append("select count(")
				.append(_ID).append(") from ").append("chapter")
				.append(" where ").append("book_id").append("=?");
		if (onlyNew) {
			stmt.append(" and ").append("new_flag")
				.append("=1");
		}
		
		stmt.append(";");
		
		return stmt.toString();
	}

	/**
	 * The five placeholders bind in column order: _id, book_id, name, sort, new_flag. Insert or
	 * ignore skips a row whose _id already exists instead of failing, so the stored row is kept.
	 */
	public static final String insertSql()
	{
		return new StringBuilder().append("insert or ignore into ")
				.append("chapter").append(" (").append(_ID).append(", ")
				.append("book_id").append(", ").append("name")
				.append(", ").append("sort").append(", ")
				.append("new_flag").append(") values (?, ?, ?, ?, ?);")
				.toString();
	}

	/**
	 * Binds the book id, then a sort value, and returns at most the row with the smallest greater
	 * sort. With sorts 1, 3 and 5, binding 3 gives the row with sort 5, and binding 5 gives no
	 * row.
	 */
	public static final String selectNextSql()
	{
		StringBuilder stmt = new StringBuilder().append("select ").append(
				_ID).append(", ").append("book_id").append(", ").append(
				"name").append(", ").append("sort").append(", ")
				.append("new_flag").append(" from ").append("chapter")
				.append(" where ").append("book_id").append("=? and ")
				.append("sort").append(">? order by ").append(
						"sort").append(" limit 1;");

		return stmt.toString();
	}

	/**
	 * Returns the row with the largest sort below the bound value, so binding 3 over sorts 1, 3
	 * and 5 yields sort 1.
	 */
	public static final String selectPrevSql()
	{
		StringBuilder stmt = new StringBuilder().append("select ").append(
				_ID).append(", ").append("book_id").append(", ").append(
				"name").append(", ").append("sort").append(", ")
				.append("new_flag").append(" from ").append("chapter")
				.append(" where ").append("book_id").append("=? and ")
				.append("sort").append("<? order by ").append(
						"sort").append(" desc limit 1;");

		return stmt.toString();
	}

	/**
	 * Returns the row with the lowest sort for the bound book id, or no row when the book has no
	 * chapters.
	 */
	public static final String selectFirstSql()
	{
		StringBuilder stmt = new StringBuilder().append("select ").append(
				_ID).append(", ").append("book_id").append(", ").append(
				"name").append(", ").append("sort").append(", ")
				.append("new_flag").append(" from ").append("chapter")
				.append(" where ").append("book_id").append("=? order by ")
				.append("sort").append(" limit 1;");

		return stmt.toString();
	}

	/**
	 * Returns only the _id of the row with the highest sort for the bound book id.
	 */
	public static final String selectLastIdSql()
	{
		StringBuilder stmt = new StringBuilder().append("select ").append(
				_ID).append(" from ").append("chapter").append(" where ")
				.append("book_id").append("=? order by ").append(
						"sort").append(" desc limit 1;");

		return stmt.toString();
	}
}
