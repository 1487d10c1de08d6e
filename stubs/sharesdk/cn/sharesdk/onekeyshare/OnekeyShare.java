/*
 * Stand-in for the share service's share sheet: show opens a plain sheet of platforms and a
 * cancel button; the choice reports onComplete, with the shared content, or onCancel to the
 * callback set at that moment.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import java.util.HashMap;

public class OnekeyShare {
	private static final String[] PLATFORMS = { QQ.NAME, SinaWeibo.NAME };

	private HashMap<String, Object> content = new HashMap<String, Object>();
	private PlatformActionListener callback;

	/**
	 * This is empty in this stub; ShareSDK's version makes sign-in use the web page instead of the
	 * platform's app.
	 */
	public void disableSSOWhenAuthorize() {
	}

	public void setDialogMode() {
	}

	public void setTitle(String title) {
		content.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		content.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		content.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		content.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		content.put("url", url);
	}

	public void setComment(String comment) {
		content.put("comment", comment);
	}

	public void setSite(String site) {
		content.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		content.put("siteUrl", siteUrl);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		new AlertDialog.Builder(context)
				.setTitle((String) content.get("title"))
				.setItems(PLATFORMS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Platform platform = ShareSDK.getPlatform(PLATFORMS[which]);
						if (callback != null) {
							// The stub reports success at once and sends nothing, whereas ShareSDK
							// shares to the chosen platform before calling back.
							callback.onComplete(platform, Platform.ACTION_SHARE, content);
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (callback != null) {
							callback.onCancel(null, Platform.ACTION_SHARE);
						}
					}
				})
				.show();
	}
}
