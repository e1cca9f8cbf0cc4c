/*
 * File and directory helpers. One path extracts a zip from assets into an output folder on
 * external storage and caches the list of extracted file paths in a static field. Another chain
 * serves writeStringToFile: it calls createFile, which resolves the canonical parent through
 * getCanonicalPath2 and getParentPath and prepares it with makeDirs, which may call
 * deleteRecursively. Most helpers report failure through a return value or a printed stack trace
 * instead of throwing.
 */
package com.yy.yyudbsec.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.yy.yyudbsec.GalneDexApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {
	/**
	 * Reads GalneDexApplication.instance, so it must be called only after that field is set.
	 */
	public static String getGalnedexDir() {
		return GalneDexApplication.instance.getFilesDir().getAbsolutePath()
				+ File.separator + "/galnedex";
	}

	private static String resourceZipName = "resource.zip";
	/** 资源文件列表，来自assets中的zip包 */
	private static List<String> resourceFiles;

	/**
	 * 获取assets中zip压缩包解压出的资源文件列表
	 * 
	 * @param context
	 * @return
	 */
	public static List<String> getResourceFiles(Context context) {
		// The list is cached after the first successful extraction; a failed extraction leaves it
		// null, so a later call extracts again.
		if (resourceFiles == null) {
			resourceFiles = unzipAsset(context, resourceZipName);
		}
		return resourceFiles;
	}

	/**
	 * 解压 asset 中的压缩文件到外部存储的 output 目录，外部方便取每一个单独文件
	 * 
	 * @param context
	 * @param zipFileName
	 * @return
	 */
	public static List<String> unzipAsset(Context context, String zipFileName) {
		// Extraction always targets the output folder under external storage and writes over
		// existing files, since ignoreIfExist is passed as true. On an IOException the stack trace
		// is printed and null is returned.
		String extDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/output";
		List<String> files = null;
		try {
			files = unzip(context, zipFileName, extDir, true);
		} catch (IOException e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
		return files;
	}

	/**
	 * 解压 asset 中的压缩文件到指定目录，外部方便取每一个单独文件
	 * 
	 * @param context
	 * @param zipFileName
	 * @param outpoutDir
	 * @param ignoreIfExist
	 * @throws IOException
	 */
	public static List<String> unzip(Context context, String zipFileName,
			String outpoutDir, boolean ignoreIfExist) throws IOException {
		// The returned list holds the path of every file entry, including files left untouched,
		// and holds no directory entries.
		List<String> files = new ArrayList<String>();
		File f = new File(outpoutDir);
		if (!f.exists()) {
			f.mkdirs();
		}
		InputStream inputStream = context.getAssets().open(zipFileName);
		ZipInputStream zipInputStream = new ZipInputStream(inputStream);
		ZipEntry zipEntry = zipInputStream.getNextEntry();
		// One 1 MB buffer is reused for all entries; read on the ZipInputStream returns only bytes
		// of the current entry, so the inner loop ends at the end of each entry.
		byte[] bySize = new byte[1024 * 1024];
		int nb = -1;
		while (zipEntry != null) {
			if (zipEntry.isDirectory()) {
				File dir = new File(outpoutDir + File.separator
						+ zipEntry.getName());
				// Only mkdir is used here, so a directory entry needs its parent created by an
				// earlier entry; a file entry whose folder does not yet exist makes createNewFile
				// throw IOException.
				if (ignoreIfExist || !dir.exists()) {
					dir.mkdir();
				}
			} else {
				String filePath = outpoutDir + File.separator
						+ zipEntry.getName();
				File file = new File(filePath);
				files.add(filePath);
				// An entry is written when ignoreIfExist is true or the file is missing; otherwise
				// the existing file is kept.
				if (ignoreIfExist || !file.exists()) {
					file.createNewFile();
					FileOutputStream outputStream = new FileOutputStream(file);
					while ((nb = zipInputStream.read(bySize)) > 0) {
						outputStream.write(bySize, 0, nb);
					}
					outputStream.close();
				}
			}
			zipEntry = zipInputStream.getNextEntry();
		}
		zipInputStream.close();
		return files;
	}

	public static void copyFile(File source, File targetDir) {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		FileChannel inc = null;
		FileChannel outc = null;
		try {
			fis = new FileInputStream(source);
			fos = new FileOutputStream(targetDir);

			inc = fis.getChannel();
			outc = fos.getChannel();

			// Copies the whole source in one transfer; targetDir is opened as an output file, so
			// it is created or truncated. Any IOException is only printed.
			inc.transferTo(0, inc.size(), outc);
		} catch (IOException e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (inc != null) {
					inc.close();
				}
				if (fos != null) {
					fos.close();
				}
				if (outc != null) {
					outc.close();
				}
			} catch (IOException e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
		}
	}

	public static boolean fileExists(File file) {
		if (file == null) {
			return false;
		}
		return file.exists();
	}

	public static boolean deleteRecursively(File srcPath) {
		// A missing path counts as deleted, and directories are emptied child by child before the
		// directory itself is deleted.
		if (!fileExists(srcPath)) {
			return true;
		}
		if (srcPath.isFile()) {
			return srcPath.delete();
		}
		boolean result = true;
		File[] fileList = srcPath.listFiles();
		for (int i = 0; i < fileList.length; i++) {
			result |= deleteRecursively(fileList[i]);
		}
		return srcPath.delete() | result;
	}

	/**
	 * 判断路径是否存在
	 * 
	 * @param srcPath
	 * @return
	 */
	public static boolean existsPath(String srcPath) {
		if (TextUtils.isEmpty(srcPath)) {
			return false;
		}
		File path = new File(srcPath);
		return fileExists(path);
	}

	public static final boolean writeStringToFile(String path, String write) {
		// overwrite is passed as true, so a plain file standing where a parent directory is needed
		// gets deleted to make room.
		if (!createFile(path, true)) {
			return false;
		}
		boolean isSuccess = true;
		PrintWriter writer = null;
		FileOutputStream fos = null;
		try {
			// Opening the stream truncates any existing content; the text is written in the
			// platform default charset.
			fos = new FileOutputStream(path);
			writer = new PrintWriter(fos);
			writer.write(write);
			writer.flush();
		} catch (Exception e) {
			isSuccess = false;
		} finally {
			StreamCloser.closeQuietly(writer);
			StreamCloser.closeQuietly(fos);
		}

		return isSuccess;
	}

	public static boolean createFile(String srcPath, boolean overwrite) {
		if (TextUtils.isEmpty(srcPath)) {
			return false;
		}
		// An existing path returns true even when it is a directory.
		if (existsPath(srcPath)) {
			return true;
		}

		// make all dirs required.
		String parentPath = getCanonicalParentPath(srcPath);
		// Example: for /a/b/c.txt where /a/b is an existing plain file, overwrite true deletes
		// that file and creates the directory. With overwrite false, makeDirs fails, createNewFile
		// then throws, and that is caught below and returned as false.
		makeDirs(parentPath, overwrite);
		File file = new File(srcPath);
		try {
			return file.createNewFile();
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			return false;
		}
	}

	public static String getCanonicalPath2(String srcPath) {
		if (TextUtils.isEmpty(srcPath)) {
			return srcPath;
		}

		String result = srcPath;
		try {
			File file = new File(srcPath);
			// Resolves . and .. segments and symbolic links; on any failure the input path is
			// returned unchanged.
			result = file.getCanonicalPath();
		} catch (Exception e) {
			result = srcPath;
		}

		return result;
	}

	public static final String getParentPath(File f) {
		if (f == null) {
			return null;
		}

		return f.getParent();
	}

	public static final boolean isDirectory2(String srcPath) {
		if (!existsPath(srcPath)) {
			return false;
		}

		File dir = new File(srcPath);
		return dir.isDirectory();
	}

	public static void appendText(File srcFile, File dstFile) throws IOException {
		FileReader fr = null;
		FileWriter fw = null;
		try {
			// dstFile is opened in append mode, so the source text lands after its existing
			// content, and both files use the platform default charset. Read and write errors are
			// only printed, while errors from close are thrown.
			fr = new FileReader(srcFile);
			fw = new FileWriter(dstFile, true);

			char[] buffer = new char[1024];
			int cnt = -1;

			while ((cnt = fr.read(buffer)) != -1) {
				fw.write(buffer, 0, cnt);
			}
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		} finally {
			if (fr != null) {
				fr.close();
			}
			if (fw != null) {
				fw.close();
			}
		}
	}

	/**
	 * 返回 srcPath 规范路径的父目录
	 * 
	 * @param srcPath
	 * @return
	 */
	public static final String getCanonicalParentPath(String srcPath) {
		if (TextUtils.isEmpty(srcPath)) {
			return null;
		}

		// Example: /data/x/../y/f.txt resolves to /data/y/f.txt, so the parent returned is
		// /data/y.
		String canonicalPath = getCanonicalPath2(srcPath);
		return getParentPath(new File(canonicalPath));
	}

	/**
	 * 创建目录
	 * 
	 * @param srcPath
	 * @param deleteIfExists
	 *            是否能将同名文件删除
	 * @return
	 */
	public static boolean makeDirs(String srcPath, boolean deleteIfExists) {
		File file = new File(srcPath);
		// Only an existing non-directory triggers the deleteIfExists choice; an existing directory
		// falls through to mkdirs, which leaves it as it is.
		if (existsPath(srcPath) && !isDirectory2(srcPath)) {
			if (!deleteIfExists) {
				return false;
			}

			deleteRecursively(file);
		}
		try {
			file.mkdirs();
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
		// Success means the path exists after the attempt; isDirectory is not checked.
		return fileExists(file);
	}
}
