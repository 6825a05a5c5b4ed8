/*
 * Maps column kinds to the SQL type names written for them. LONG shares the integer name with
 * INTEGER, and fromType picks a kind from a Java class.
 */
package com.torsara.player.database;

public enum DataType {

  INTEGER("integer"), LONG("integer"), STRING("text");

  // Fields.
  // ---------------------------------------------------------------------------
  private final String _name;

  // Constructors.
  // ---------------------------------------------------------------------------
  private DataType(String name) {
    _name = name;
  }

  // ---------------------------------------------------------------------------
  public String getName() {
    return _name;
  }

  public static DataType fromType(Class<?> type) {
    String typeName = type.getSimpleName();
    // Only the primitives int and long map to INTEGER. Boxed Integer and Long have the simple
    // names "Integer" and "Long", so they fall to STRING with every other class, and this method
    // never returns LONG.
    return typeName.equals("int") || typeName.equals("long") ? INTEGER : STRING;
  }

  // ---------------------------------------------------------------------------

}
