/*
 * Immutable record of one update entry from the version XML. As HttpUtils builds it, each field is
 * the raw text of its element, or null when the entry lacked that element.
 */
package cn.belnefen.bean;

/**
 * One record of dictionary_version.xml.
 */
public class DictionaryVersion {
	/**
	 * Kept as text, versionCode included, so any numeric comparison is left to the caller.
	 */
	private String version;
	private String versionCode;
	private String apkName;
	private String updateTime;
	private String downloadURL;
	private String displayMessage;

	public DictionaryVersion(String version, String versionCode, String apkName,
			String updateTime, String downloadURL, String displayMessage) {
		this.version = version;
		this.versionCode = versionCode;
		this.apkName = apkName;
		this.updateTime = updateTime;
		this.downloadURL = downloadURL;
		this.displayMessage = displayMessage;
	}
	public String getVersion() {
		return version;
	}
	public String getVersionCode() {
		return versionCode;
	}
	public String getApkName() {
		return apkName;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public String getDownloadURL() {
		return downloadURL;
	}
	public String getDisplayMessage() {
		return displayMessage;
	}
}
