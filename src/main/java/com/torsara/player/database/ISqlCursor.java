/*
 * A cursor over rows that can be counted, stepped through with moveToNext and read with get, and
 * that can also insert and delete rows.
 */
package com.torsara.player.database;

public interface ISqlCursor {

  public int getCount();

  public boolean moveToNext();

  public <T> T get() throws DbException;

  public void insert(Object item) throws DbException;

  public void insert(ColumnValue... columnValues) throws DbException;

  public void delete();

  public void delete(final String whereClause);

}
