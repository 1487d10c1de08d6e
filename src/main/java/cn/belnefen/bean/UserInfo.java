/*
 * Read-only view over one user JSON object. Each getter looks up the key of its own name and
 * returns it as text. The object is kept as passed, so later changes to it show through.
 */
package cn.belnefen.bean;

import org.json.JSONObject;

/**
 * A user record as the servers send it; a field that the record lacks reads as "".
 */
public class UserInfo {
	private JSONObject record;

	/**
	 * An empty JSONObject gives an info whose every getter returns "".
	 */
	public UserInfo(JSONObject record) {
		this.record = record;
	}
	public String getS_ID() {
		// optString also turns non-string values into text, so a numeric id 1001 reads as "1001".
		return record.optString("S_ID");
	}
	public String getS_Name() {
		return record.optString("S_Name");
	}
	public String getS_PassWord() {
		return record.optString("S_PassWord");
	}
	public String getS_NickName() {
		return record.optString("S_NickName");
	}
	public String getS_RealName() {
		return record.optString("S_RealName");
	}
	public String getS_Sex() {
		return record.optString("S_Sex");
	}
	public String getS_Email() {
		return record.optString("S_Email");
	}
	public String getS_Telephone() {
		return record.optString("S_Telephone");
	}
	public String getS_Address() {
		return record.optString("S_Address");
	}
	public String getS_MailCode() {
		return record.optString("S_MailCode");
	}
	public String getS_RegDate() {
		return record.optString("S_RegDate");
	}
	public String getS_LastLogin() {
		return record.optString("S_LastLogin");
	}
	public String getS_Type() {
		return record.optString("S_Type");
	}
	public String getS_State() {
		return record.optString("S_State");
	}
	public String getS_Money() {
		return record.optString("S_Money");
	}
	public String getS_Head() {
		return record.optString("S_Head");
	}
}
