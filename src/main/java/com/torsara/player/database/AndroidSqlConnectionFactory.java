/*
 * Supplies SqlConnection instances whose statements all run on one SQLiteDatabase held by the
 * factory. open creates the parent folder and the database on first use, and close releases the
 * handle so that the next statement opens it again. Each AndroidConnection binds its arguments and
 * maps cursor rows while holding the factory's lock, so statements from any connection run one at
 * a time and never overlap with close.
 */
package com.torsara.player.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.torsara.common.logging.ILog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Android player's SQLite database (android.database.sqlite), opened on first use, for
 * example at Context.getDatabasePath(name). Every ISqlConnection shares the one database handle.
 */
public class AndroidSqlConnectionFactory extends SqlConnectionFactory {

  // Fields.
  // ---------------------------------------------------------------------------
  private final File _databaseFile;
  /**
   * Null until the first statement runs, and null again after close.
   */
  private SQLiteDatabase _database;

  // Constructors.
  // ---------------------------------------------------------------------------
  public AndroidSqlConnectionFactory(File databaseFile, ILog log) {
    super(log);
    _databaseFile = databaseFile;
  }

  // Methods.
  // ---------------------------------------------------------------------------
  @Override
  protected SqlConnection newConnection() throws DbException {
    return new AndroidConnection();
  }

  private synchronized SQLiteDatabase open() {
    if (_database == null) {
      // A database path with no parent folder skips mkdirs.
      File parent = _databaseFile.getAbsoluteFile().getParentFile();
      if (parent != null) {
        parent.mkdirs();
      }
      _database = SQLiteDatabase.openOrCreateDatabase(_databaseFile, null);
    }
    return _database;
  }

  @Override
  public synchronized void close() {
    if (_database != null) {
      _database.close();
      _database = null;
    }
  }

  // ---------------------------------------------------------------------------
  private class AndroidConnection extends SqlConnection {

    AndroidConnection() {
      super(AndroidSqlConnectionFactory.this);
    }

    @Override
    protected int execute(String sql, Object[] args) throws DbException {
      synchronized (AndroidSqlConnectionFactory.this) {
        SQLiteStatement statement = null;
        try {
          statement = open().compileStatement(sql);
          // SQLite parameters are 1-based, so args[0] binds to index 1, and a null args array
          // binds nothing. Example: {5L, null, "x"} binds the long 5, NULL and the text x; any
          // value that is not a Long, Integer or Double included, is bound as its toString text.
          for (int i = 0; args != null && i < args.length; i++) {
            if (args[i] == null) {
              statement.bindNull(i + 1);
            } else if (args[i] instanceof Long) {
              statement.bindLong(i + 1, (Long) args[i]);
            } else {
              statement.bindString(i + 1, args[i].toString());
            }
          }
          // This count is what delete() and deleteItem() return to their callers.
          return statement.executeUpdateDelete();
        } catch (SQLException e) {
          // Only the message is carried into the DbException.
          throw new DbException(e.getMessage());
        } finally {
          if (statement != null) {
            statement.close();
          }
        }
      }
    }

    @Override
    protected List<Map<String, Object>> query(String sql, String[] args) throws DbException {
      synchronized (AndroidSqlConnectionFactory.this) {
        Cursor cursor = null;
        try {
          // rawQuery binds the String args in order; a null array means the query has no
          // parameters.
          cursor = open().rawQuery(sql, args);
          List<Map<String, Object>> rows = new ArrayList<>();
          while (cursor.moveToNext()) {
            Map<String, Object> row = new HashMap<>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
              // Integers map to Long, floats to Double and NULL to null; every other column type,
              // text included, is read with getString.
              switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_NULL:
                  row.put(cursor.getColumnName(i), null);
                  break;
                case Cursor.FIELD_TYPE_INTEGER:
                  row.put(cursor.getColumnName(i), cursor.getLong(i));
                  break;
                case Cursor.FIELD_TYPE_FLOAT:
                  row.put(cursor.getColumnName(i), cursor.getDouble(i));
                  break;
                default:
                  row.put(cursor.getColumnName(i), cursor.getString(i));
                  break;
              }
            }
            rows.add(row);
          }
          return rows;
        } catch (SQLException e) {
          throw new DbException(e.getMessage());
        } finally {
          if (cursor != null) {
            cursor.close();
          }
        }
      }
    }
  }

  // ---------------------------------------------------------------------------

}
