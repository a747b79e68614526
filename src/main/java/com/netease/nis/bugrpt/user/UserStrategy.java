/*
 * Keeps one user's crash-report settings: identifiers, monitoring switches, user callbacks, custom
 * key/value parameters and a bounded breadcrumb log. Most setters ignore null, and several cut
 * values to a fixed length before storing them. Later, readers such as getAppVersion, getAppID and
 * getUserDefineParam assemble report fields from them. Breadcrumbs go in through appendTrackLog,
 * which passes each non-empty line to writeTrackLog. writeTrackLog adds a timestamp, pid and tid,
 * then stores the line. getTrackLog joins the stored lines back together. Both public log methods
 * lock on this instance.
 */
package com.netease.nis.bugrpt.user;

import android.content.Context;
import android.os.Process;

import com.netease.nis.bugrpt.util.AppInfo;
import com.netease.nis.bugrpt.util.ReportConfig;
import com.netease.nis.bugrpt.util.StringUtil;
import com.netease.nis.bugrpt.util.ParamMap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

public class UserStrategy {
  private String channel        = "";
  private String userId         = "";
  private String userTag        = "";
  private String scene          = "";
  private String appId          = "";
  private String versionSuffix  = "";

  private IExceptionCallback uncaughtExceptionCallback = null;
  private INdkCrashCallback  ndkCrashCallback = null;

  private boolean            anrMonitored     = true;
  private boolean            ndkCrashMonitored = true;
  private boolean            startupMonitored = true;

  private Map<String, String> userDefinedParams = null;
  /**
   * Formatted breadcrumb lines, oldest first; written and read only while holding this object's
   * lock.
   */
  private LinkedList<String>  trackLogs = null;
  /**
   * Upper bound on stored breadcrumbs; setBreadcrumbCount can only lower it.
   */
  private int                 breadcrumbCount = 500;

  /**
   * The context argument is not read here; only the two collections are created.
   */
  public UserStrategy(Context context){
    userDefinedParams = new ParamMap<String, String>();
    trackLogs = new LinkedList<String>();
  }

  public String getChannel() {
    return channel;
  }
  public void setChannel(String channel) {
    if (channel != null) {
      this.channel = channel;
    }
  }

  public String getUserId() {
    return userId;
  }
  public void setUserId(String userId) {
    if (userId != null) {
      // Stored user ids keep at most 64 characters.
      this.userId = StringUtil.truncate(userId, 64);
    }
  }

  public String getScene() {
    return scene;
  }
  public void setScene(String scene) {
    if (scene != null) {
      this.scene = StringUtil.truncate(scene, 48);
    }
  }

  public String getAppId() {
    return appId;
  }
  public void setAppId(String appId) {
    if (appId != null) {
      this.appId = appId;
    }
  }

  /**
   * Converts seconds to milliseconds, e.g. 5 becomes 5000, and writes it to the shared
   * ReportConfig singleton rather than to this object.
   */
  public void setDelayTime(long seconds) {
    ReportConfig.getInstance().delayTime = 1000 * seconds;
  }

  public String getUserTag() {
    return userTag;
  }
  /**
   * Tags build up as a space-separated list. For example, "vip" then "beta" gives "vip beta". A
   * tag already found as a substring is skipped, e.g. "vi" after "vip". The combined string is
   * then cut to 48 characters.
   */
  public void setUserTag(String usertag) {
    if (usertag != null) {
      if (this.userTag == null || this.userTag.equals("")) {
        this.userTag = usertag;
      } else if (!this.userTag.contains(usertag)){
        this.userTag = this.userTag + " " + usertag;
      }
      
      this.userTag = StringUtil.truncate(this.userTag, 48);
    }
  }

  /**
   * Each entry already ends in a newline, so plain concatenation yields one line per breadcrumb.
   */
  public synchronized String getTrackLog() {
    StringBuilder str = new StringBuilder();
    for (String track : trackLogs) {
      str.append(track);
    }
    return str.toString();
  }

  public void appendTrackLog(String content) {
    synchronized(this) {
      // Multi-line content becomes one breadcrumb per line, and empty pieces are dropped; a null
      // content throws NullPointerException here.
      String[] strArr = content.split("\n");
      for (String str : strArr) {
        if (!StringUtil.isEmpty(str)) {
          writeTrackLog(str);
        }
      }
    }
  }
  /**
   * Called only from appendTrackLog, inside its lock.
   */
  private void writeTrackLog(String content) {
    if (content == null || trackLogs == null) {
      return;
    }
    StringBuilder stringBuilder = new StringBuilder();

    String date_str;

    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
    date_str = sdf.format(new Date());

    int pid     = Process.myPid();
    int tid     = Process.myTid();
    String tag  = "bugrpt";

    // Line layout: month-day time, process id, thread id, level "I", then "bugrpt:" and the text.
    stringBuilder.append(date_str).append(" ").append(pid).append(" ").
            append(tid);

    stringBuilder.append(" ").append("I").append(" ").
      append(tag).append(":").append(StringUtil.truncate(content, 200))
      .append("\n");
    
    // Bounded queue: the oldest entries are dropped until the new one fits; a limit of 0 keeps none.
    while (!trackLogs.isEmpty() && trackLogs.size() >= breadcrumbCount){
      trackLogs.removeFirst();
    }
    // With a limit of 0 the loop has emptied the list and nothing is added.
    if (breadcrumbCount > 0) {
      trackLogs.add(stringBuilder.toString());
    }
  }

  public boolean isAnrMonitored(){
    return anrMonitored;
  }
  public void setAnrMonitorStatus(boolean status){
    anrMonitored = status;
  }

  public boolean isNdkCrashMonitored(){
    return ndkCrashMonitored;
  }
  public void setCollectNdkCrash(boolean state) {
    this.ndkCrashMonitored = state;

  }

  /**
   * Pairs with a null key or value, a key over 50 characters, or a key with characters other than
   * letters, digits, underscore and hyphen are silently dropped. Accepted values are cut to 200
   * characters.
   */
  public void addUserDefinedParam(String key, String value) {
    if(userDefinedParams == null || key == null || value == null
        || key.length() > 50 || !key.matches("[a-zA-Z[0-9]_-]+")) return;

     value = StringUtil.truncate(value, 200);
     userDefinedParams.put(key, value);
  }

  /**
   * Builds a new JSONObject from the stored pairs on each call; if a put throws, the pairs copied
   * so far are returned.
   */
  public JSONObject getUserDefineParam() {
    JSONObject object = new JSONObject();
    try {
      if (userDefinedParams != null) {
        Iterator<Map.Entry<String, String>> iter = userDefinedParams.entrySet().iterator();
        while (iter.hasNext()) {
          Map.Entry<String, String> entry = iter.next();
          object.put(entry.getKey(), entry.getValue());
        }
      }
    } catch (Exception e) {
    }
    return object;
  }

  public void setVersionSuffix(String suffix) {
    if (suffix != null) {
      this.versionSuffix = suffix;
    }
  }
  public String getVersionSuffix() {
    return versionSuffix;
  }

  /**
   * A null argument leaves any earlier callback in place, so a registered callback cannot be
   * cleared.
   */
  public void setUserUncaughtExceptionCallback(IExceptionCallback exceptionCallback) {
    if (exceptionCallback != null) {
      uncaughtExceptionCallback = exceptionCallback;
    }
  }

  public void setNdkCrashCallback(INdkCrashCallback ndkExceptionCallback) {
    if (ndkExceptionCallback != null) {
      ndkCrashCallback = ndkExceptionCallback;
    }
  }

  /**
   * Does nothing when no callback was registered.
   */
  public void dealUserUncaughtExceptionCallback(Thread thread, Throwable ex){
    if (uncaughtExceptionCallback != null) {
      uncaughtExceptionCallback.uncaughtException(thread, ex);
    }
  }

  public void dealNdkCrashCallback(String extraMessage) {
    if (ndkCrashCallback != null) {
      ndkCrashCallback.uncaughtException(extraMessage);
    }
  }

  /**
   * Joins the version name and the suffix with "_". For example, "1.2.0" with suffix "beta" gives
   * "1.2.0_beta", and an empty suffix leaves "1.2.0". On an exception the result stays "".
   */
  public String getAppVersion(Context context){
    String version = "";
    try {
      StringBuilder versionStr = new StringBuilder();
      versionStr.append(new AppInfo().getVersionName(context));
      String versionSuffix = getVersionSuffix();
      if(!versionSuffix.equals("")){
        versionStr.append("_").append(versionSuffix);
      }
      version = versionStr.toString();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return version;
  }

  /**
   * An app id set through setAppId takes precedence; otherwise AppInfo supplies it from the
   * context.
   */
  public String getAppID(Context context) {
    String appID = getAppId();
    if (appID.equals("")) {
      appID = new AppInfo().getAppId(context);
    }
    return appID;
  }

  /**
   * Only lowers the limit. From 500, setting 100 works, but a later 200 or any negative value is
   * ignored.
   */
  public void setBreadcrumbCount(int count) {
    if (count >= 0 &&  count < breadcrumbCount) {
      breadcrumbCount = count;
    }
  }

  public void setStartupMonitor(boolean enabled) {
    startupMonitored = enabled;
  }

  public boolean isStartupInfoMonitored() {
    return startupMonitored;
  }

}
