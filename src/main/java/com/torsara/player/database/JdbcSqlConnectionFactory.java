/*
 * Supplies SqlConnection instances that share one JDBC connection held by the factory. open
 * creates the parent folder and connects with a jdbc:sqlite: URL on first use. close logs a
 * failing close and drops the connection either way, so the next statement reconnects. Each
 * JdbcConnection prepares, binds and runs its statement while holding the factory's lock, and
 * try-with-resources closes the statement and the result set.
 */
package com.torsara.player.database;

import com.torsara.common.logging.ILog;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The desktop player's SQLite database file, through JDBC (org.xerial:sqlite-jdbc). One JDBC
 * connection, opened on first use, serves every ISqlConnection, one statement at a time.
 */
public class JdbcSqlConnectionFactory extends SqlConnectionFactory {

  // Fields.
  // ---------------------------------------------------------------------------
  private final String _databasePath;
  /**
   * Null before the first statement runs, and null again after close.
   */
  private Connection _connection;

  // Constructors.
  // ---------------------------------------------------------------------------
  public JdbcSqlConnectionFactory(String databasePath, ILog log) {
    super(log);
    _databasePath = databasePath;
  }

  // Methods.
  // ---------------------------------------------------------------------------
  @Override
  protected SqlConnection newConnection() throws DbException {
    return new JdbcConnection();
  }

  private synchronized Connection open() throws SQLException {
    if (_connection == null) {
      File parent = new File(_databasePath).getAbsoluteFile().getParentFile();
      if (parent != null) {
        parent.mkdirs();
      }
      // Example: a path of data/player.db gives the URL jdbc:sqlite:data/player.db, resolved
      // against the working folder.
      _connection = DriverManager.getConnection("jdbc:sqlite:" + _databasePath);
    }
    return _connection;
  }

  @Override
  public synchronized void close() {
    if (_connection != null) {
      try {
        _connection.close();
      } catch (SQLException e) {
        _log.exception(e, "close");
      }
      // Cleared even when close failed, so the next open makes a new connection rather than reuse
      // the old one.
      _connection = null;
    }
  }

  private static void bind(PreparedStatement statement, Object[] args) throws SQLException {
    if (args != null) {
      for (int i = 0; i < args.length; i++) {
        // JDBC parameters are 1-based; setObject lets the driver pick each value's SQL type, and a
        // null args array binds nothing.
        statement.setObject(i + 1, args[i]);
      }
    }
  }

  // ---------------------------------------------------------------------------
  private class JdbcConnection extends SqlConnection {

    JdbcConnection() {
      super(JdbcSqlConnectionFactory.this);
    }

    @Override
    protected int execute(String sql, Object[] args) throws DbException {
      synchronized (JdbcSqlConnectionFactory.this) {
        try (PreparedStatement statement = open().prepareStatement(sql)) {
          bind(statement, args);
          return statement.executeUpdate();
        } catch (SQLException e) {
          throw new DbException(e.getMessage());
        }
      }
    }

    @Override
    protected List<Map<String, Object>> query(String sql, String[] args) throws DbException {
      synchronized (JdbcSqlConnectionFactory.this) {
        try (PreparedStatement statement = open().prepareStatement(sql)) {
          bind(statement, args);
          List<Map<String, Object>> rows = new ArrayList<>();
          try (ResultSet result = statement.executeQuery()) {
            ResultSetMetaData meta = result.getMetaData();
            while (result.next()) {
              Map<String, Object> row = new HashMap<>();
              for (int i = 1; i <= meta.getColumnCount(); i++) {
                // Keyed by column label, so an alias such as COUNT(*) AS n in SqlConnection.count
                // shows up under n; each value is whatever getObject returns.
                row.put(meta.getColumnLabel(i), result.getObject(i));
              }
              rows.add(row);
            }
          }
          return rows;
        } catch (SQLException e) {
          throw new DbException(e.getMessage());
        }
      }
    }
  }

  // ---------------------------------------------------------------------------

}
