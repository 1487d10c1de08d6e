/*
 * Downloads a URL's bytes and decodes them into a Bitmap on the calling thread.
 */
package cn.belnefen.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 图片处理: 从网络地址取回位图
 */
public class ImageDispose {

	// 下载失败时返回null
	public static Bitmap returnBitMap(String url) {
		try {
			InputStream input = new URL(url).openStream();
			// Also null when the bytes are not a decodable image.
			Bitmap bitmap = BitmapFactory.decodeStream(input);
			input.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
