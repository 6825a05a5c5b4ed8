/*
 * Tracks whether a connection is checked out using one in-use flag. use claims the connection,
 * close releases it, and dispose does nothing here.
 */
package com.torsara.player.database;

public class BaseConnection {

  // Fields.
  // ---------------------------------------------------------------------------
  private boolean _isInUse;

  // Constructors.
  // ---------------------------------------------------------------------------
  public BaseConnection() {
  }

  // Methods.
  // ---------------------------------------------------------------------------
  public boolean isInUse() {
    return _isInUse;
  }

  public void use() throws DbException {
    // A second use without a close in between throws instead of sharing the connection.
    if (_isInUse) {
      throw new DbException("Connection is already in use.");
    }
    _isInUse = true;
  }

  public void close() {
    // close does not check the flag, so closing a connection that was never used simply leaves the
    // flag false.
    _isInUse = false;
  }

  public void dispose() {
  }

  // ---------------------------------------------------------------------------

}
