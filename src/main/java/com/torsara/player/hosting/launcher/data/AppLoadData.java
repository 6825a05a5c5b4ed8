/*
 * Records which version of an app instance is in use, its root path, its load state and when it
 * was last used, with every DataMember field public and held as a plain string or int. create
 * builds a fresh record in the INITIAL state, stamped with the current time.
 */
package com.torsara.player.hosting.launcher.data;

import com.torsara.sdk.data.DataId;
import com.torsara.sdk.data.DataMember;

import org.joda.time.DateTime;

/** Pojo containing the data for an AppLoadInfo, which describes a version of an app that is in use */
public class AppLoadData {
  @DataId(isAutoInc = false) @DataMember public String _id;
  @DataMember public int version;
  @DataMember public String rootPath;
  @DataMember public String state;
  @DataMember public String skinUrl;
  @DataMember public String lastUsage;

  public String getId() {
    return _id;
  }

  public int getVersion() {
    return version;
  }

  public String getRootPath() {
    return rootPath;
  }

  /**
   * Parses the stored name back to an enum, so a null or unknown state string throws.
   */
  public AppLoadState getState() {
    return Enum.valueOf(AppLoadState.class, state);
  }

  public void setLastUsage() {
    lastUsage = DateTime.now().toString();
  }

  public String getLastUsage() {
    return lastUsage;
  }

  public void setState(AppLoadState state) {
    this.state = state.toString();
  }

  public static AppLoadData create(String instanceId, int version, String rootPath) {
    AppLoadData result = new AppLoadData();
    result._id = instanceId;
    result.version = version;
    result.rootPath = rootPath;
    result.setState(AppLoadState.INITIAL);
    result.lastUsage = DateTime.now().toString();
    return result;
  }
}
