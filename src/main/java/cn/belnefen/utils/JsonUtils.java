/*
 * Parses a login reply given as a JSON array and copies the user fields into private
 * SharedPreferences; it also checks whether a string looks like a mobile number. parseJsonArray
 * reads the objects in order, so with several objects the last one decides the returned id and
 * overwrites values saved earlier.
 */
package cn.belnefen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {
	
	@SuppressWarnings("unused")
	private SharedPreferences LoginJson_preferences;
	private HttpClient httpClient = new DefaultHttpClient();	
	@SuppressWarnings("unused")
	private HttpResponse httpResponse;
	
	//判断用户登入是否成功
	public String parseJsonArray(String strResult,Activity activity) {
		// Set to each object's S_ID just after it is read, so it stays null for an empty array or
		// an unparsable reply, and a later missing field still leaves that id as the result.
		String Result_S_ID=null;
		try {
			JSONArray jsonArray=new JSONArray(strResult);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				
				// getString throws when a key is absent, which jumps to the catch and stops the
				// loop.
				String S_ID= jsonObject.getString("S_ID");
				Result_S_ID=S_ID;
				String S_Name = jsonObject.getString("S_Name");
				String S_PassWord = jsonObject.getString("S_PassWord");
				String S_NickName = jsonObject.getString("S_NickName");
				String S_RealName = jsonObject.getString("S_RealName");
				String S_Sex = jsonObject.getString("S_Sex");
				String S_Email = jsonObject.getString("S_Email");
				String S_Telephone = jsonObject.getString("S_Telephone");
				String S_Address = jsonObject.getString("S_Address");
				String S_MailCode = jsonObject.getString("S_MailCode");
				String S_RegDate = jsonObject.getString("S_RegDate");
				String S_LastLogin = jsonObject.getString("S_LastLogin");
				String S_Type = jsonObject.getString("S_Type");
				String S_State = jsonObject.getString("S_State");
				String S_Money = jsonObject.getString("S_Money");
				String S_Head = jsonObject.getString("S_Head");
				
				// The fields are saved only when S_ID is not "", "-2", "-3" or "-4"; those
				// rejected values are still returned.
				if (!"".equals(S_ID) && !"-2".equals(S_ID) && !"-3".equals(S_ID) && !"-4".equals(S_ID)) {
					LoginJson_preferences = activity.getSharedPreferences("BelnefenDictionary_LoginInfo", Context.MODE_PRIVATE);
					Editor editor = LoginJson_preferences.edit();
					editor.putString("S_ID", S_ID);
					editor.putString("S_Name", S_Name);
					editor.putString("S_PassWord", S_PassWord);
					editor.putString("S_NickName", S_NickName);
					editor.putString("S_RealName", S_RealName);
					editor.putString("S_Sex", S_Sex);
					editor.putString("S_Email", S_Email);
					editor.putString("S_Telephone", S_Telephone);
					editor.putString("S_Address", S_Address);
					editor.putString("S_MailCode", S_MailCode);
					editor.putString("S_RegDate", S_RegDate);
					editor.putString("S_LastLogin", S_LastLogin);
					editor.putString("S_Type", S_Type);
					editor.putString("S_State", S_State);
					editor.putString("S_Money", S_Money);
					// A head value other than "" and the text "null" is stored as is; those two are
					// stored as "".
					if (!"".equals(S_Head) && !"null".equals(S_Head)) {
						editor.putString("S_Head",S_Head);
	        		} else{
	        			if("null".equals(S_Head)){
	        				editor.putString("S_Head","");
	        			}else{
	        				editor.putString("S_Head","");
	        			}
	        		}
					// commit writes synchronously before the next object is parsed.
					editor.commit();
				}
			}
		} catch (Exception e) {
			// 解析失败, 或请求失败时没有返回内容: 返回null
			e.printStackTrace();
		}
		return Result_S_ID;
		
	}
	
	
	
	

	//验证手机号码
	public static boolean isMobileNO(String mobiles){
		// matches needs the whole string to fit, so exactly 11 digits are accepted. "13812345678"
		// passes, while "12812345678" fails, as do null and the empty string.
		String telRegex = "[1][3578]\\d{9}";//"[1]"代表第1位为数字1，"[3578]"代表第二位可以为3、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		if (TextUtils.isEmpty(mobiles)) return false;
		else return mobiles.matches(telRegex);
	}
	
	

}
