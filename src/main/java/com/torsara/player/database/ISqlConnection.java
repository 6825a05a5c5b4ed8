/*
 * Lists the operations one connection offers on named tables. A table can be created and dropped
 * from an item class, and rows can be counted, selected, inserted, updated, merged and deleted.
 * Filters are passed as where-clause strings, some with separate argument strings. Every operation
 * except close can fail with DbException, and count and delete return ints.
 */
package com.torsara.player.database;

import java.util.List;

public interface ISqlConnection {

  void createTable(String tableName, Class<?> itemType) throws DbException;

  void dropTable(String tableName) throws DbException;

  int count(String tableName) throws DbException;

  int count(String tableName, String whereClause) throws DbException;

  <T> T selectSingle(String tableName, String whereClause, String... args) throws DbException;

  <T> List<T> select(String tableName) throws DbException;

  <T> List<T> select(String tableName, String whereClause) throws DbException;

  <T> List<T> select(String tableName, String whereClause, int limit) throws DbException;

  void insert(String tableName, Object item) throws DbException;

  /**
   * This overload writes explicit column values instead of an item object.
   */
  void insert(String tableName, ColumnValue... columnValues) throws DbException;

  /**
   * Writes only the given columns of the item, or all but the key when none are given.
   */
  void update(String tableName, Object item, String... columns) throws DbException;

  void update(String tableName, String whereClause, String[] args, Object item, String... columns) throws DbException;

  void merge(String tableName, Object item, String... columns) throws DbException;

  int delete(String tableName) throws DbException;

  int delete(String tableName, String whereClause) throws DbException;

  void close();

}
