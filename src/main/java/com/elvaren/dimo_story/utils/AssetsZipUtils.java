package com.elvaren.dimo_story.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * 解压故事资源包
 */
public class AssetsZipUtils {

	/**
	 * Unpacks every entry of the zip under folderPath, keeping the entry paths. Returns the
	 * story's folder: the zip's one top folder when all entries sit in a single folder (a story
	 * package), otherwise folderPath itself (a set's package, one folder per story). An entry
	 * that would land outside folderPath throws a ZipException.
	 */
	public static File upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
		File folder = new File(folderPath);
		String folderCanon = folder.getCanonicalPath() + File.separator;
		Set<String> tops = new HashSet<String>();
		boolean fileAtTop = false;
		ZipFile zf = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(folder, entry.getName());
				if (!out.getCanonicalPath().startsWith(folderCanon)) {
					throw new ZipException("bad entry " + entry.getName());
				}
				String name = entry.getName().replace('\\', '/');
				int slash = name.indexOf('/');
				if (slash > 0) {
					tops.add(name.substring(0, slash));
				} else if (!entry.isDirectory()) {
					fileAtTop = true;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(entry);
				OutputStream os = new FileOutputStream(out);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						os.write(buffer, 0, len);
					}
				} finally {
					os.close();
					in.close();
				}
			}
		} finally {
			zf.close();
		}
		if (!fileAtTop && tops.size() == 1) {
			return new File(folder, tops.iterator().next());
		}
		return folder;
	}
}
