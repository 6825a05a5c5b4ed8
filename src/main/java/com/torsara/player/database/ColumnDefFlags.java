/*
 * Flags a column can carry; NONE marks a column with neither key nor auto-increment behavior.
 */
package com.torsara.player.database;

public enum ColumnDefFlags {
  NONE, PRIMARY_KEY, AUTO_INCREMENT
}
