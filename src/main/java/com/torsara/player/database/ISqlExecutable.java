/*
 * A unit of work run against a given connection that returns an object.
 */
package com.torsara.player.database;

public interface ISqlExecutable {

  /**
   * Executes the implementation.
   */
  public Object execute(ISqlConnection connection) throws DbException;

}
