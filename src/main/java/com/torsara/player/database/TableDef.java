/*
 * Describes a table by its name, its columns in list order and the class of its items. It offers
 * lookups for the key column and for a column by name.
 */
package com.torsara.player.database;

import java.util.List;

/**
 * Wraps a database table definition, including the table name, and table
 * columns.
 */
public class TableDef {

  // Fields.
  // ---------------------------------------------------------------------------
  private final String _name;
  private final List<ColumnDef> _columns;
  private final Class<?> _itemType;

  // Constructors.
  // ---------------------------------------------------------------------------
  public TableDef(String name, List<ColumnDef> columns, Class<?> itemType) {
    _name = name;
    _columns = columns;
    _itemType = itemType;
  }

  // ---------------------------------------------------------------------------
  public String getName() {
    return _name;
  }

  public List<ColumnDef> getColumns() {
    return _columns;
  }

  public Class<?> getItemType() {
    return _itemType;
  }

  /**
   * Returns the first primary-key column in list order, or null when no column is flagged. When
   * several columns are flagged, only the first is returned.
   */
  public ColumnDef getPrimaryKey() {
    for (ColumnDef column : _columns) {
      if (column.isPrimaryKey()) {
        return column;
      }
    }
    return null;
  }

  public ColumnDef getColumn(String name) {
    for (ColumnDef column : _columns) {
      // Names match exactly and case-sensitively. When two columns share a name the earlier one
      // wins, and the method returns null when no column matches.
      if (column.getName().equals(name)) {
        return column;
      }
    }
    return null;
  }
}
