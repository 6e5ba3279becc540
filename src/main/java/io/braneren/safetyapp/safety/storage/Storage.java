/*
 * Persists session data and open/closed times in one private SharedPreferences file. login writes
 * the token and four JSON strings together, the getters read them back and parse the JSON on
 * demand, and logout wipes everything, times included.
 */
package io.braneren.safetyapp.safety.storage;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class Storage {

	private static final String CONFIG_OPEN = "io.open.time";
	private static final String CONFIG_CLOSED = "io.closed.time";
	
	private static final String USERTOKEN = "io.utoken";
	private static final String USERINFO = "io.uinfo";
	private static final String ENTERPRISEPLACES = "io.eplaces";
	private static final String ENTERPRISEINFO = "io.einfo";
	private static final String EMAIL_NAME = "io.email.name";
	private static final String EMAIL_EMAIL = "io.email.name";
	private static final String USERRANKING = "io.ranking";
	
	Context context_;
	SharedPreferences prefs;
	
	public Storage(Context context){
		context_ = context;
		// Every instance opened with this file name reads and writes the same stored values.
		prefs = context_.getSharedPreferences("io.braneren.safetyapp", Context.MODE_PRIVATE);
	}
	
	public void setClosedTime(String closedTime){
		prefs.edit().putString(CONFIG_CLOSED, closedTime).commit();
	}

	public void setOpenedTime(String openedTime){
		prefs.edit().putString(CONFIG_OPEN, openedTime).commit();
	}
	
	public String getClosedTime(){
		// Returns null until setClosedTime has stored a value, and again after logout.
		return prefs.getString(CONFIG_CLOSED, null);
	}
	
	public String getOpenedTime(){
		return prefs.getString(CONFIG_OPEN, null);
	}
	
	public boolean login(String token, String uinfo, String eplaces, String eInfo, String ranking){
		// A single null argument aborts before any write and returns false, so this method only
		// ever sets the five keys together.
		if( token == null || uinfo == null || eplaces == null || eInfo == null || ranking == null )
			return false;
		
		// One editor with commit writes all five keys as one synchronous batch; commit's result is
		// ignored and true is returned regardless.
		prefs.edit().putString(USERTOKEN, token)
					.putString(USERINFO, uinfo)
					.putString(ENTERPRISEPLACES, eplaces)
					.putString(ENTERPRISEINFO, eInfo)
					.putString(USERRANKING, ranking)
					.commit();
		return true;
	}
	
	public JSONObject getRanking(){
		JSONObject ranking = null;
		// Any exception is swallowed, so callers get null whenever parsing fails, for example on
		// stored text that is not a JSON object.
		try{ ranking = new JSONObject(prefs.getString(USERRANKING, null)); }catch(Exception e){}
		return ranking;
	}
	
	public String getToken(){
		return prefs.getString(USERTOKEN, null);
	}

	public JSONObject getUserInfo(){
		JSONObject obj = null;
		try{ obj = new JSONObject(prefs.getString(USERINFO, null)); }catch(Exception e){}
		return obj;
	}
	
	public JSONObject getEnterprisePlaces(){
		JSONObject obj = null;
		try{ obj = new JSONObject(prefs.getString(ENTERPRISEPLACES, null)); }catch(Exception e){}
		return obj;
	}
	
	public JSONObject getEnterpriseInfo(){
		JSONObject obj = null;
		try{ obj = new JSONObject(prefs.getString(ENTERPRISEINFO, null)); }catch(Exception e){}
		return obj;
	}
	
	public void logout(){
		// clear removes every key in the file, so the open and closed times are lost along with
		// the session.
		prefs.edit().clear().commit();
	}
	
	
	
}
