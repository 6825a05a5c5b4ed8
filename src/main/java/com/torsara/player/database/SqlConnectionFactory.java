package com.torsara.player.database;

import com.torsara.common.logging.ILog;
import com.torsara.sdk.data.DataId;
import com.torsara.sdk.data.DataMember;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The part of a SQLite connection factory that both drivers share: the tables declared so far,
 * each mapped from the public @DataMember fields of its class, and the background load.
 */
public abstract class SqlConnectionFactory implements ISqlConnectionFactory {

  // Fields.
  // ---------------------------------------------------------------------------
  private final Map<String, TableDef> _tables = new ConcurrentHashMap<>();
  protected final ILog _log;

  // Constructors.
  // ---------------------------------------------------------------------------
  protected SqlConnectionFactory(ILog log) {
    _log = log.getSubLog(this);
  }

  // Methods.
  // ---------------------------------------------------------------------------
  /**
   * Returns a new connection on the database, which the driver opens on first use.
   */
  protected abstract SqlConnection newConnection() throws DbException;

  @Override
  public ISqlConnection create() throws DbException {
    SqlConnection connection = newConnection();
    connection.use();
    return connection;
  }

  @Override
  public void ensureTableExists(String tableName, Class<?> itemType) {
    ISqlConnection connection = null;
    try {
      connection = create();
      connection.createTable(tableName, itemType);
    } catch (Exception e) {
      _log.exception(e, String.format("ensureTableExists(%s)", tableName));
    } finally {
      if (connection != null) {
        connection.close();
      }
    }
  }

  /**
   * A table that cannot be read is logged and handed on as an empty cursor.
   */
  @Override
  public void asyncLoad(final String tableName, final ISqlLoaderListener listener) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        List<Object> rows = new ArrayList<>();
        ISqlConnection connection = null;
        try {
          connection = create();
          rows = connection.select(tableName);
        } catch (Exception e) {
          _log.exception(e, String.format("asyncLoad(%s)", tableName));
        } finally {
          if (connection != null) {
            connection.close();
          }
        }
        listener.onLoaded(new SqlCursor(SqlConnectionFactory.this, tableName, rows));
      }
    }, "sql-load-" + tableName).start();
  }

  void register(TableDef table) {
    _tables.put(table.getName(), table);
  }

  TableDef getTable(String tableName) throws DbException {
    TableDef table = _tables.get(tableName);
    if (table == null) {
      throw new DbException("Table '%s' has not been created.", tableName);
    }
    return table;
  }

  /**
   * Maps every public @DataMember field, inherited ones first, to a column of the same name.
   */
  public static TableDef createTableDef(String tableName, Class<?> itemType) {
    List<ColumnDef> columns = new ArrayList<>();
    for (Class<?> type = itemType; type != null; type = type.getSuperclass()) {
      List<ColumnDef> declared = new ArrayList<>();
      for (Field field : type.getDeclaredFields()) {
        if (!Modifier.isPublic(field.getModifiers()) || !field.isAnnotationPresent(DataMember.class)) {
          continue;
        }
        EnumSet<ColumnDefFlags> flags = EnumSet.of(ColumnDefFlags.NONE);
        DataId id = field.getAnnotation(DataId.class);
        if (id != null) {
          flags.add(ColumnDefFlags.PRIMARY_KEY);
          if (id.isAutoInc()) {
            flags.add(ColumnDefFlags.AUTO_INCREMENT);
          }
        }
        declared.add(new ColumnDef(field.getName(), DataType.fromType(field.getType()), flags));
      }
      columns.addAll(0, declared);
    }
    return new TableDef(tableName, columns, itemType);
  }

  // ---------------------------------------------------------------------------

}
