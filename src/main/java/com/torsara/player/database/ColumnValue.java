/*
 * An immutable pair of a column name and a raw value; SqlConnection.insert quotes the name and
 * converts the value according to the column's type.
 */
package com.torsara.player.database;

/**
 * A column name and the value to write to it.
 */
public class ColumnValue {

  // Fields.
  // ---------------------------------------------------------------------------
  private final String _column;
  /**
   * Kept exactly as given; conversion happens only when a statement is built, to a long for
   * integer columns and to an enum name or text for string columns.
   */
  private final Object _value;

  // Constructors.
  // ---------------------------------------------------------------------------
  public ColumnValue(String column, Object value) {
    _column = column;
    _value = value;
  }

  // ---------------------------------------------------------------------------
  public String getColumn() {
    return _column;
  }

  public Object getValue() {
    return _value;
  }

  // ---------------------------------------------------------------------------

}
