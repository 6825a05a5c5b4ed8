/*
 * Holds a snapshot of one table's rows and walks it with a position that starts before the first
 * row. Reads come from that list only. Each write opens its own connection through the factory and
 * closes it at once, and none of the writes change the rows already loaded.
 */
package com.torsara.player.database;

import java.util.List;

/**
 * A cursor over rows already loaded from one table. Its writes go through a new connection.
 */
class SqlCursor implements ISqlCursor {

  // Fields.
  // ---------------------------------------------------------------------------
  private final SqlConnectionFactory _factory;
  private final String _tableName;
  private final List<Object> _rows;
  /**
   * -1 means before the first row, and a value equal to the row count means past the last row.
   */
  private int _position = -1;

  // Constructors.
  // ---------------------------------------------------------------------------
  SqlCursor(SqlConnectionFactory factory, String tableName, List<Object> rows) {
    _factory = factory;
    _tableName = tableName;
    _rows = rows;
  }

  // Methods.
  // ---------------------------------------------------------------------------
  @Override
  public int getCount() {
    return _rows.size();
  }

  @Override
  public boolean moveToNext() {
    // Stops at the row count, so further calls keep returning false. With 2 rows the position goes
    // -1 to 0 (true), 1 (true), then 2 (false) and stays there; with no rows the first call gives
    // false.
    if (_position < _rows.size()) {
      _position++;
    }
    return _position < _rows.size();
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T get() throws DbException {
    // Catches both a cursor that was never moved and one moved past the end.
    if (_position < 0 || _position >= _rows.size()) {
      throw new DbException("The cursor is not on a row.");
    }
    return (T) _rows.get(_position);
  }

  @Override
  public void insert(Object item) throws DbException {
    SqlConnection connection = (SqlConnection) _factory.create();
    try {
      connection.insert(_tableName, item);
    } finally {
      // Closed even when the insert throws, and the exception still reaches the caller.
      connection.close();
    }
  }

  @Override
  public void insert(ColumnValue... columnValues) throws DbException {
    SqlConnection connection = (SqlConnection) _factory.create();
    try {
      connection.insert(_tableName, columnValues);
    } finally {
      connection.close();
    }
  }

  /**
   * Deletes the row the cursor is on, by its key.
   */
  @Override
  public void delete() {
    SqlConnection connection = null;
    try {
      connection = (SqlConnection) _factory.create();
      // get() throws when the cursor is not on a row, so that case is logged like a failed delete.
      connection.deleteItem(_tableName, get());
    } catch (DbException e) {
      _factory._log.exception(e, String.format("delete(%s)", _tableName));
    } finally {
      if (connection != null) {
        connection.close();
      }
    }
  }

  @Override
  public void delete(final String whereClause) {
    SqlConnection connection = null;
    try {
      connection = (SqlConnection) _factory.create();
      // Deletes by the clause, independent of the cursor's position.
      connection.delete(_tableName, whereClause);
    } catch (DbException e) {
      _factory._log.exception(e, String.format("delete(%s)", _tableName));
    } finally {
      if (connection != null) {
        connection.close();
      }
    }
  }

  // ---------------------------------------------------------------------------

}
