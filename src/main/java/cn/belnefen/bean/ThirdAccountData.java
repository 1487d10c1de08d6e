package cn.belnefen.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's account reply: a state, its text and the account record. Until parse succeeds
 * the state and text stay null and the record is empty.
 */
public class ThirdAccountData {
	private String ResultState;
	private String ResultStr;
	public UserInfo ResultData = new UserInfo(new JSONObject());

	public void parse(JSONObject json) throws JSONException {
		ResultState = json.getString("ResultState");
		ResultStr = json.getString("ResultStr");
		ResultData = new UserInfo(json.getJSONObject("ResultData"));
	}
	public String getResultState() {
		return ResultState;
	}
	public String getResultStr() {
		return ResultStr;
	}
	public UserInfo getResultData() {
		return ResultData;
	}
}
