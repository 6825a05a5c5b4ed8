/*
 * Checked exception for database failures, with plain and formatted message forms.
 */
package com.torsara.player.database;

public class DbException extends Exception {

  // Constructors.
  // ---------------------------------------------------------------------------
  public DbException(String message) {
    super(message);
  }

  public DbException(String format, String... args) {
    // The cast spreads the strings as separate format arguments for String.format.
    super(String.format(format, (Object[]) args));
  }

  // ---------------------------------------------------------------------------

}
