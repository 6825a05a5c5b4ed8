/*
 * Holds a column's name, storage type and set of flags, and answers the primary-key and
 * auto-increment questions by testing that set. The shorter constructors default the type to
 * STRING and the flags to NONE alone.
 */
package com.torsara.player.database;

import java.util.EnumSet;

/**
 * Wraps a table column definition
 */
public class ColumnDef {

  // Fields.
  // ---------------------------------------------------------------------------
  private final String _name;
  private final DataType _dataType;
  /**
   * This is the caller's own EnumSet, stored as given, so later changes the caller makes to it
   * show up here.
   */
  private final EnumSet<ColumnDefFlags> _flags;

  // Constructors.
  // ---------------------------------------------------------------------------
  public ColumnDef(String name) {
    this(name, DataType.STRING);
  }

  public ColumnDef(String name, DataType dataType) {
    // NONE is an actual member of the set, so this default column is neither a primary key nor
    // auto-incremented.
    this(name, dataType, EnumSet.of(ColumnDefFlags.NONE));
  }

  public ColumnDef(String name, DataType dataType, EnumSet<ColumnDefFlags> flags) {
    _name = name;
    _dataType = dataType;
    _flags = flags;
  }

  // ---------------------------------------------------------------------------
  public String getName() {
    return _name;
  }

  public DataType getDataType() {
    return _dataType;
  }

  public boolean isPrimaryKey() {
    return _flags.contains(ColumnDefFlags.PRIMARY_KEY);
  }

  public boolean isAutoIncrement() {
    return _flags.contains(ColumnDefFlags.AUTO_INCREMENT);
  }

  // ---------------------------------------------------------------------------

}
