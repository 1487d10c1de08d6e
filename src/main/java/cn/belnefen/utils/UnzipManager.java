/*
 * Extracts a zip stored in the app assets into a directory, creating folders for directory entries
 * and for any parent path a file entry needs. Entries are read in stream order, and their contents
 * overwrite files that already exist.
 */
package cn.belnefen.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipManager {

	/**
	 * 解压assets的zip压缩文件到指定目录
	 * @param context 上下文对象
	 * @param assetName 压缩文件名
	 * @param outputDirectory 输出目录
	 * @throws IOException
	 */
	public static void unZip(Context context, String assetName,String outputDirectory) throws IOException {
		
		
		// 创建解压目标目录 
		File file = new File(outputDirectory);
		System.out.println("outputDirectory --- " + outputDirectory);
		// 如果目标目录不存在，则创建 
		if (!file.exists()) {
			file.mkdirs();
		}
		// 打开压缩文件  
		InputStream inputStream = context.getAssets().open(assetName);
		// Closing zipInputStream at the end also closes the asset stream it wraps.
		ZipInputStream zipInputStream = new ZipInputStream(inputStream);
		
		// 读取一个进入点  
		ZipEntry zipEntry = zipInputStream.getNextEntry();
		// 使用1Mbuffer  
		byte[] buffer = new byte[1024 * 1024];
		// 解压时字节计数  
		int count = 0;
		// 如果进入点为空说明已经遍历完所有压缩包中文件和目录  
		while (zipEntry != null) {
			// 如果是一个目录  
			if (zipEntry.isDirectory()) {
				file = new File(outputDirectory + File.separator + zipEntry.getName());
				// 目录不存在则创建  
				if (!file.exists()) {
					file.mkdirs();
				}
				System.out.println("目录 ---- " + outputDirectory + File.separator + zipEntry.getName());
			} else {	// 如果是文件  
				// Entry names are appended as they are, so a/b.txt lands in a subfolder.
				file = new File(outputDirectory + File.separator + zipEntry.getName());
				// 文件需要覆盖或者文件不存在，则解压文件; 压缩包未列出的上级目录一并创建
				file.getParentFile().mkdirs();
				file.createNewFile();
				// FileOutputStream truncates an existing file, so it is overwritten even when
				// createNewFile returns false.
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				try {
					// read returns -1 at the end of the current entry, which ends this loop; the
					// buffer is reused for every entry.
					while ((count = zipInputStream.read(buffer)) > 0) {
						fileOutputStream.write(buffer, 0, count);
					}
				} finally {
					fileOutputStream.close();
				}
			}
			zipEntry = zipInputStream.getNextEntry();
		}
		zipInputStream.close();
	}
}
