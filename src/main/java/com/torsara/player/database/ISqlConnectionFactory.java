package com.torsara.player.database;

/**
 * Creates sql connections.
 */
public interface ISqlConnectionFactory {

  // Methods.
  // -------------------------------------------------------------------------
  /**
   * Creates a new sql connection.
   */
  ISqlConnection create() throws DbException;

  /**
   * Unlike create(), this declares no DbException. asyncLoad hands its cursor to the listener's
   * onLoaded.
   */
  void ensureTableExists(String tableName, Class<?> itemType);

  /**
   * Loads every row of the table on a background thread.
   */
  void asyncLoad(String tableName, ISqlLoaderListener listener);

  void close();

}
