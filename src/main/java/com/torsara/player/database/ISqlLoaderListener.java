/*
 * Receives the cursor produced by a table load.
 */
package com.torsara.player.database;

public interface ISqlLoaderListener {

  void onLoaded(ISqlCursor cursor);

}
