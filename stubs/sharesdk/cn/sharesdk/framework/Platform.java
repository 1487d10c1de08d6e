/*
 * Stand-in for the sign-in service's platform: authorize signs in as the one stand-in account
 * of this platform, which stays valid until removeAccount.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_SHARE = 9;

	public class Db {
		public String getUserId() {
			return userId;
		}
	}

	private String name;
	private String userId;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Db getDb() {
		return new Db();
	}

	public boolean isAuthValid() {
		return userId != null;
	}

	/** Web or client sign-in: the stand-in has one way only. */
	public void SSOSetting(boolean disable) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		userId = "standin-" + name.toLowerCase();
		if (listener != null) {
			listener.onComplete(this, ACTION_AUTHORIZING, new HashMap<String, Object>());
		}
	}

	public void removeAccount() {
		userId = null;
	}
}
