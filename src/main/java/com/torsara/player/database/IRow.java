/*
 * A row that returns a column's value by name, with the type chosen by the caller.
 */
package com.torsara.player.database;

public interface IRow {

  public <T> T getValue(String columnName) throws DbException;

}
