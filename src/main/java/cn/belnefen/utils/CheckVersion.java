package cn.belnefen.utils;

/**
 * 启动时的版本检测: 接口返回 "0" 无需更新, "2|下载地址" 可选更新, "1|下载地址" 强制更新
 */
public class CheckVersion {

	public String checkVersionApp(String url) {
		return new HttpUtils().checkMsg(url);
	}
}
