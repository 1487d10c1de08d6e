/*
 * Blocking network helpers. checkMsg fetches a URL with one GET and returns the trimmed UTF-8
 * body, or null on an IOException, and each fetching method builds on it. The banner and version
 * methods parse that body as a JSON array or as XML and let errors propagate. The three account
 * methods fill a ThirdAccountData subtype and swallow any failure.
 */
package cn.belnefen.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Xml;

import cn.belnefen.bean.BannerInfo;
import cn.belnefen.bean.BindNewUser;
import cn.belnefen.bean.BindUser;
import cn.belnefen.bean.DictionaryVersion;
import cn.belnefen.bean.ThirdAccountData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 网络工具: 检查网络连接, 每个接口一次GET请求, 返回结果文本或解析成的对象
 */
public class HttpUtils {

	// 判断当前是否有可用的网络连接
	public boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when the device has no active network, which counts as not connected.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// 请求接口并返回结果文本, 请求失败时返回null
	public String checkMsg(String url) {
		try {
			// A malformed URL also raises an IOException, so it too yields null.
			InputStream input = new URL(url).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = input.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			input.close();
			// Trimmed so that a reply such as "0" followed by a line break compares equal to "0".
			return out.toString("UTF-8").trim();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	// 下载地址只接受本应用下载站点的http(s)链接, 不打开版本信息里的其他地址
	public boolean isAppDownloadUrl(String url) {
		// True only when the host matches the fixed host exactly and the scheme is http or https;
		// other subdomains and schemes such as file give false.
		Uri uri = Uri.parse(url);
		return "m.dictapp.example".equals(uri.getHost())
				&& ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()));
	}

	// 请求短信验证码
	public String SendcheckMsg(String url) {
		return checkMsg(url);
	}

	// 首页banner: [{"BannerImg":图片地址,"BannerUrl":链接}]
	public ArrayList<BannerInfo> getIndexBannerInfo(String url) throws Exception {
		ArrayList<BannerInfo> list = new ArrayList<BannerInfo>();
		// Each element needs both keys; a missing one throws JSONException and no list is
		// returned.
		JSONArray array = new JSONArray(checkMsg(url));
		for (int i = 0; i < array.length(); i++) {
			BannerInfo info = new BannerInfo();
			info.setBannerImg(array.getJSONObject(i).getString("BannerImg"));
			info.setBannerUrl(array.getJSONObject(i).getString("BannerUrl"));
			list.add(info);
		}
		return list;
	}

	// 版本信息: 每个<update>节点的子节点组成一个DictionaryVersion
	public ArrayList<DictionaryVersion> Dictionary_VersionForXML(String url) throws Exception {
		ArrayList<DictionaryVersion> list = new ArrayList<DictionaryVersion>();
		XmlPullParser parser = Xml.newPullParser();
		// A failed request gives null, which StringReader does not accept, so the method throws
		// instead of returning an empty list.
		parser.setInput(new StringReader(checkMsg(url)));
		HashMap<String, String> fields = new HashMap<String, String>();
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			// Depth 3 is a child of an update element under the root; nextText reads its text and
			// leaves the parser on its end tag.
			if (event == XmlPullParser.START_TAG && parser.getDepth() == 3) {
				fields.put(parser.getName(), parser.nextText());
			} else if (event == XmlPullParser.END_TAG && "update".equals(parser.getName())) {
				list.add(new DictionaryVersion(fields.get("version"), fields.get("versionCode"),
						fields.get("apkName"), fields.get("updateTime"),
						fields.get("downloadURL"), fields.get("displayMessage")));
				// Cleared so that the next update does not inherit this one's values.
				fields.clear();
			}
		}
		return list;
	}

	// 第三方账号是否已绑定网校账号
	public ThirdAccountData getThridAccountList(String url) {
		return readResult(url, new ThirdAccountData());
	}

	// 新账号注册并绑定
	public BindNewUser BindNewList(String url) {
		return readResult(url, new BindNewUser());
	}

	// 已有账号绑定
	public BindUser BindUserList(String url) {
		return readResult(url, new BindUser());
	}

	// 读取 {"ResultState","ResultStr","ResultData"}; 请求或解析失败时各项保持为空
	private <T extends ThirdAccountData> T readResult(String url, T data) {
		// parse assigns the fields in order, so a reply that fails part way can leave ResultState
		// set while ResultStr stays null. A null or non-JSON body leaves every default in place.
		try {
			data.parse(new JSONObject(checkMsg(url)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
