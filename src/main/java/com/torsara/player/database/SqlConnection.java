/*
 * Turns ISqlConnection calls into SQL text for the execute and query methods that driver
 * subclasses supply. createTable derives a table definition from a class, creates the table and
 * registers the definition with the factory, and every other call looks that definition up by
 * table name. Writes read each column from the item's public field of the same name and convert it
 * with toSql. Reads build a new item through its public no-argument constructor and set its fields
 * from the row with fromSql. Table and column names are double-quoted, while where clauses are
 * passed on as given.
 */
package com.torsara.player.database;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds the SQLite statements of ISqlConnection for the tables that the factory has registered,
 * and maps rows to and from instances of their classes. A driver runs the statements: values are
 * bound as parameters, Long for integer columns and String (an enum's name) for text columns.
 */
public abstract class SqlConnection extends BaseConnection implements ISqlConnection {

  // Fields.
  // ---------------------------------------------------------------------------
  private final SqlConnectionFactory _factory;

  // Constructors.
  // ---------------------------------------------------------------------------
  protected SqlConnection(SqlConnectionFactory factory) {
    _factory = factory;
  }

  // Driver.
  // ---------------------------------------------------------------------------
  /**
   * Runs a statement that returns no rows and returns the number of rows it changed.
   */
  protected abstract int execute(String sql, Object[] args) throws DbException;

  /**
   * Runs a query; each row maps a column name to a Long, Double, String or null.
   */
  protected abstract List<Map<String, Object>> query(String sql, String[] args) throws DbException;

  // Methods.
  // ---------------------------------------------------------------------------
  @Override
  public void createTable(String tableName, Class<?> itemType) throws DbException {
    TableDef table = SqlConnectionFactory.createTableDef(tableName, itemType);
    // Each column becomes its quoted name and its data type's name, followed by PRIMARY KEY and
    // AUTOINCREMENT where flagged; IF NOT EXISTS leaves an existing table unchanged.
    StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName)).append(" (");
    for (ColumnDef column : table.getColumns()) {
      // Compared by identity with the first column, so only that column gets no leading comma.
      if (column != table.getColumns().get(0)) {
        sql.append(", ");
      }
      sql.append(quote(column.getName())).append(' ').append(column.getDataType().getName());
      if (column.isPrimaryKey()) {
        sql.append(" PRIMARY KEY");
      }
      if (column.isAutoIncrement()) {
        sql.append(" AUTOINCREMENT");
      }
    }
    execute(sql.append(')').toString(), null);
    // Runs only after the statement succeeds, and also runs when the table already existed.
    _factory.register(table);
  }

  @Override
  public void dropTable(String tableName) throws DbException {
    execute("DROP TABLE IF EXISTS " + quote(tableName), null);
  }

  @Override
  public int count(String tableName) throws DbException {
    return count(tableName, null);
  }

  @Override
  public int count(String tableName, String whereClause) throws DbException {
    return count(tableName, whereClause, null);
  }

  private int count(String tableName, String whereClause, String[] args) throws DbException {
    String sql = "SELECT COUNT(*) AS n FROM " + quote(tableName) + where(whereClause);
    // COUNT(*) yields exactly one row; its value is read as a Number because the drivers return a
    // Long or another numeric type.
    return ((Number) query(sql, args).get(0).get("n")).intValue();
  }

  @Override
  public <T> T selectSingle(String tableName, String whereClause, String... args) throws DbException {
    // A limit of 1 reads only the first matching row; no match gives null.
    List<T> items = select(tableName, whereClause, args, 1);
    return items.isEmpty() ? null : items.get(0);
  }

  @Override
  public <T> List<T> select(String tableName) throws DbException {
    return select(tableName, null, null, 0);
  }

  @Override
  public <T> List<T> select(String tableName, String whereClause) throws DbException {
    return select(tableName, whereClause, null, 0);
  }

  @Override
  public <T> List<T> select(String tableName, String whereClause, int limit) throws DbException {
    return select(tableName, whereClause, null, limit);
  }

  @SuppressWarnings("unchecked")
  private <T> List<T> select(String tableName, String whereClause, String[] args, int limit) throws DbException {
    TableDef table = _factory.getTable(tableName);
    // A limit of 0 or less adds no LIMIT. Example: select("T", "a = 1", 5) runs SELECT * FROM "T"
    // WHERE a = 1 LIMIT 5.
    String sql = "SELECT * FROM " + quote(tableName) + where(whereClause) + (limit > 0 ? " LIMIT " + limit : "");
    List<T> items = new ArrayList<>();
    for (Map<String, Object> row : query(sql, args)) {
      // An unchecked cast: each row is built as the table's registered item type, whatever T the
      // caller asks for.
      items.add((T) toItem(table, row));
    }
    return items;
  }

  /**
   * Writes every column but an auto-increment key. A key that exists already throws.
   */
  @Override
  public void insert(String tableName, Object item) throws DbException {
    TableDef table = _factory.getTable(tableName);
    List<ColumnValue> values = new ArrayList<>();
    for (ColumnDef column : table.getColumns()) {
      // Leaving out an auto-increment column lets SQLite assign its value.
      if (!column.isAutoIncrement()) {
        values.add(new ColumnValue(column.getName(), getValue(item, column.getName())));
      }
    }
    insert(tableName, values.toArray(new ColumnValue[values.size()]));
  }

  @Override
  public void insert(String tableName, ColumnValue... columnValues) throws DbException {
    TableDef table = _factory.getTable(tableName);
    StringBuilder columns = new StringBuilder();
    StringBuilder marks = new StringBuilder();
    Object[] args = new Object[columnValues.length];
    for (int i = 0; i < columnValues.length; i++) {
      String name = columnValues[i].getColumn();
      // Example: columns a and b give ("a", "b") VALUES (?, ?).
      columns.append(i > 0 ? ", " : "").append(quote(name));
      marks.append(i > 0 ? ", ?" : "?");
      // Each value is converted for its own column's type; a name that is not in the table throws
      // DbException before any statement runs.
      args[i] = toSql(getColumn(table, name), columnValues[i].getValue());
    }
    execute("INSERT INTO " + quote(tableName) + " (" + columns + ") VALUES (" + marks + ")", args);
  }

  @Override
  public void update(String tableName, Object item, String... columns) throws DbException {
    ColumnDef key = getKey(_factory.getTable(tableName));
    // Matches the row whose key equals the item's key, which is passed as a text parameter.
    update(tableName, quote(key.getName()) + " = ?", new String[]{keyValue(key, item)}, item, columns);
  }

  @Override
  public void update(String tableName, String whereClause, String[] args, Object item, String... columns)
      throws DbException {
    TableDef table = _factory.getTable(tableName);
    List<ColumnDef> written = new ArrayList<>();
    // With no column names given, every column except the primary key is written, auto-increment
    // columns included.
    if (columns.length == 0) {
      for (ColumnDef column : table.getColumns()) {
        if (!column.isPrimaryKey()) {
          written.add(column);
        }
      }
    } else {
      for (String name : columns) {
        written.add(getColumn(table, name));
      }
    }

    StringBuilder sql = new StringBuilder("UPDATE ").append(quote(tableName)).append(" SET ");
    List<Object> values = new ArrayList<>();
    for (ColumnDef column : written) {
      // values also marks the first column: it is empty only before that column is added.
      sql.append(values.isEmpty() ? "" : ", ").append(quote(column.getName())).append(" = ?");
      values.add(toSql(column, getValue(item, column.getName())));
    }
    // The where arguments come after the SET values, in the same order as the ? marks in the
    // statement.
    if (args != null) {
      for (String arg : args) {
        values.add(arg);
      }
    }
    execute(sql.append(where(whereClause)).toString(), values.toArray());
  }

  /**
   * Updates the given columns of the row with the item's key, or inserts the item when there is
   * no such row.
   */
  @Override
  public void merge(String tableName, Object item, String... columns) throws DbException {
    ColumnDef key = getKey(_factory.getTable(tableName));
    // When the row exists, only the named columns are updated; otherwise the whole item is
    // inserted, whatever columns were named.
    if (count(tableName, quote(key.getName()) + " = ?", new String[]{keyValue(key, item)}) > 0) {
      update(tableName, item, columns);
    } else {
      insert(tableName, item);
    }
  }

  @Override
  public int delete(String tableName) throws DbException {
    return delete(tableName, null);
  }

  @Override
  public int delete(String tableName, String whereClause) throws DbException {
    // A null where clause deletes every row; the result is the driver's count of changed rows.
    return execute("DELETE FROM " + quote(tableName) + where(whereClause), null);
  }

  int deleteItem(String tableName, Object item) throws DbException {
    ColumnDef key = getKey(_factory.getTable(tableName));
    return execute("DELETE FROM " + quote(tableName) + " WHERE " + quote(key.getName()) + " = ?",
        new Object[]{keyValue(key, item)});
  }

  // Mapping.
  // ---------------------------------------------------------------------------
  private static String quote(String identifier) {
    // Embedded double quotes are doubled. Example: my"t becomes "my""t".
    return '"' + identifier.replace("\"", "\"\"") + '"';
  }

  private static String where(String whereClause) {
    return whereClause == null ? "" : " WHERE " + whereClause;
  }

  private static ColumnDef getColumn(TableDef table, String name) throws DbException {
    ColumnDef column = table.getColumn(name);
    if (column == null) {
      throw new DbException("Table '%s' has no column '%s'.", table.getName(), name);
    }
    return column;
  }

  private static ColumnDef getKey(TableDef table) throws DbException {
    ColumnDef key = table.getPrimaryKey();
    if (key == null) {
      throw new DbException("Table '%s' has no key.", table.getName());
    }
    return key;
  }

  private static String keyValue(ColumnDef key, Object item) throws DbException {
    Object value = toSql(key, getValue(item, key.getName()));
    // Example: an integer key 42 becomes the text "42"; a null key stays null.
    return value == null ? null : value.toString();
  }

  private static Object getValue(Object item, String name) throws DbException {
    try {
      // Only public fields are found, inherited ones included; a missing field throws DbException.
      return item.getClass().getField(name).get(item);
    } catch (ReflectiveOperationException e) {
      throw new DbException("Cannot read '%s' of %s: %s", name, item.getClass().getName(), e.toString());
    }
  }

  private static Object toSql(ColumnDef column, Object value) {
    if (value == null) {
      return null;
    }
    // Every column that is not STRING takes a Number stored as a long, so a Double 2.7 becomes 2;
    // a value that is not a Number throws ClassCastException.
    if (column.getDataType() != DataType.STRING) {
      return ((Number) value).longValue();
    }
    // Text columns store an enum's name rather than its toString, which is the form fromSql reads
    // back with Enum.valueOf.
    return value instanceof Enum ? ((Enum<?>) value).name() : value.toString();
  }

  private static Object toItem(TableDef table, Map<String, Object> row) throws DbException {
    Class<?> type = table.getItemType();
    try {
      // The item type needs a public no-argument constructor.
      Object item = type.getConstructor().newInstance();
      for (ColumnDef column : table.getColumns()) {
        Object value = row.get(column.getName());
        // NULL columns are skipped, so those fields keep whatever value the constructor gave them.
        if (value != null) {
          Field field = type.getField(column.getName());
          field.set(item, fromSql(value, field.getType()));
        }
      }
      return item;
    } catch (ReflectiveOperationException | RuntimeException e) {
      // Catching RuntimeException as well turns a bad enum name or bad number text from fromSql
      // into a DbException.
      throw new DbException("Cannot read a row of '%s' as %s: %s", table.getName(), type.getName(), e.toString());
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Object fromSql(Object value, Class<?> type) {
    String text = value.toString();
    if (type.isEnum()) {
      // Example: the stored text Low for an enum field gives that enum's Low constant; text that
      // names no constant throws IllegalArgumentException.
      return Enum.valueOf((Class<Enum>) type, text);
    }
    if (type == int.class || type == Integer.class) {
      // A Number is narrowed directly; text is parsed, so "12" becomes 12.
      return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(text);
    }
    if (type == long.class || type == Long.class) {
      return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text);
    }
    if (type == boolean.class || type == Boolean.class) {
      // Only the text true, in any case, gives true.
      return Boolean.valueOf(text);
    }
    // Any other field type receives the value's text.
    return text;
  }

  // ---------------------------------------------------------------------------

}
