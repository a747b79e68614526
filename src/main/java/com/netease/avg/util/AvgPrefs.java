/*
 * Stores and reads login, session, channel, role and device-related values as key/value pairs in
 * the private SharedPreferences file "avg_info" through static methods. init must run before
 * anything else. Until it does, the guarded setters silently do nothing and the guarded getters
 * return their fixed defaults. All setters but one write with commit, which blocks until the value
 * is saved. The prefs handle is static, so every caller in the process shares the same store.
 */
package com.netease.avg.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class AvgPrefs {
    /**
     * Null until init; every guarded method checks it, so calls made too early are dropped rather
     * than failing.
     */
    private static SharedPreferences prefs = null;

    public static void setRegGameId(String id){
        // A null or empty id is ignored, so the previously stored id survives.
        if(prefs!=null&&!TextUtils.isEmpty(id)){
            prefs.edit().putString("re_g_id", id).commit();
        }
    }

    public static void setAppUserId(String id){
    	// Any exception from the edit is swallowed, so a failed save leaves no trace.
    	try{
    		if(prefs!=null){
                prefs.edit().putString("app_user_id", id).commit();
            }
        } catch (Exception e){
    		
    	}
        
    }

    public static String getRegGameId(){
        if(prefs!=null){
            return prefs.getString("re_g_id", "");
        }

        return "";
    }

    public static void setAppChannel1(String channel){
        if(prefs!=null){
            prefs.edit().putString("app_channel_1", channel).commit();
        }
    }

    public static void setGameId(int id){
    	if(prefs!=null){
            prefs.edit().putInt("game_id", id).commit();
        }
    }
    
    /**
     * Returns false both when unset and before init, so callers cannot tell the two apart.
     */
    public static boolean getDoResource() {
        if(prefs!=null){
            return prefs.getBoolean("do_resource", false);
        }
        return false;
    }
    
    public static void setDoResource(boolean doResource){
    	if(prefs!=null){
            prefs.edit().putBoolean("do_resource", doResource).commit();
        }
    }
    
    public static String getSessionId(){
    	if(prefs != null){
    		return prefs.getString("sessionId", "");
    	}
    	
    	return "";
    }
    
    public static void setSessionId(String sessionId){
    	if(prefs != null){
    		prefs.edit().putString("sessionId", sessionId).commit();
    	}
    }
    
    public static String getId(){
    	if(prefs != null){
    		// Defaults to the string "0", not empty, both when unset and before init.
    		return prefs.getString("id", "0");
    	}
    	
    	return "0";
    }
    
    public static boolean getHasLogin(){
    	if(prefs != null){
    		return prefs.getBoolean("has_login", false);
    	}
    	
    	return false;
    }
    
    public static void setHasLogin(boolean login){
    	if(prefs != null){
    		prefs.edit().putBoolean("has_login", login).commit();
    	}
    }
    
    public static void setId(String uid){
    	if(prefs != null){
    		prefs.edit().putString("id", uid).commit();
    	}
    }
    
    public static void setWxId(String wxId){
    	if(prefs != null){
    		prefs.edit().putString("wx_id", wxId).commit();
    	}
    }
    
    public static String getChannelUId(){
    	if(prefs != null){
    		return prefs.getString("channel_u_id", "");
    	}
    	
    	return "";
    }
    
    public static String getChannelSessionId(){
    	if(prefs != null){
    		return prefs.getString("channel_session_id", "");
    	}
    	
    	return "";
    }
    
    public static void setChannelUId(String uid){
    	if(prefs != null){
    		prefs.edit().putString("channel_u_id", uid).commit();
    	}
    }
    
    public static void setChannelSessionId(String sessionId){
    	if(prefs != null){
    		prefs.edit().putString("channel_session_id", sessionId).commit();
    	}
    }

    public static int getNetType(){
        if(prefs != null){
            return prefs.getInt("net_type", 0);
        }
        return 0;
    }

    public static void setRoleId(String id){
        if(prefs != null){
            prefs.edit().putString("role_id", id).commit();
        }
    }

    public static void setLastRoleId(String id){
        if(prefs != null){
            // apply saves asynchronously, so unlike the other setters this returns before the
            // value reaches disk; reads through the same prefs object still see it at once.
            prefs.edit().putString("last_role_id", id).apply();
        }

    }
    
    public static void setUniId(String sdkId){
    	if(prefs != null){
    		prefs.edit().putString("uni_id", sdkId).commit();
    	}
    }

    public static void setAId(String aId){
        if(prefs != null){
            prefs.edit().putString("a_id", aId).commit();
        }
    }

    public static void setHostId(int id){
        if(prefs != null){
            prefs.edit().putInt("host_id", id).commit();
        }
    }

    /**
     * Unlike the guarded getters, this and the next three read prefs without a null check, so they
     * require init to have run.
     */
    public static String getRoleId(){
        return prefs.getString("role_id", "0");
    }

    public static String getLastRoleId(){
        return prefs.getString("last_role_id", "0");
    }

    public static int getHostId(){
        return prefs.getInt("host_id", 0);
    }

    public static String getAId(){
        return prefs.getString("a_id", "0");
    }

    /**
     * Keeps the application context's preferences rather than the caller's context; calling init
     * again replaces the shared handle.
     */
    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("avg_info", Context.MODE_PRIVATE);
    }

    public static void setToken(String token){
        if(prefs != null){
            prefs.edit().putString("token", token).commit();
        }
    }

    public static void setA13Token(String token){
        if(prefs != null){
            prefs.edit().putString("a13_token", token).commit();
        }
    }
}
