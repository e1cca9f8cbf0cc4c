/*
 * Gathers app logs and temporary files into one archive for upload, and offers helpers that delete
 * trees, read a time from a log name and save a bitmap. collectLogBySize is the main path.
 * fillAppLogs sorts the logs with TimeComparator and keeps those that fit a byte budget. Free
 * external storage is then checked, archives are filtered, and plain logs and temp files are
 * deduplicated by name. Images are moved to the front, and LogZipCompress builds the archive
 * before the temp directory is removed. The object holds only fixed values, so its functions share
 * no changing state.
 */
package tv.athena.feedback.hide.logupload

import android.graphics.Bitmap
import android.os.Environment
import android.os.StatFs
import android.text.TextUtils
import android.util.Log

import java.io.File
import java.io.FileOutputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Pattern

import tv.athena.feedback.hide.logupload.filter.RecordLog
import tv.athena.feedback.hide.logupload.filter.TimeComparator
import tv.athena.feedback.hide.logupload.logcompress.LogZipCompress
import tv.athena.klog.api.KLog

object LogUploadUtil {
    val TAG = "feedback_LogUploadUtil"

    val PNG_SUFFIX = ".png"

    val JPG_SUFFIX = ".jpg"

    val WEBP_SUFFIX = ".webp"

    // 3M = 3 * 1024 * 1024;
    val IMG_SIZE_ZOOM_LIMIT = 3 * 1024 * 1024

    // 日志压缩后的平均压缩比
    private val AVERAGE_LOG_ZIP_COMPRESSION_RATIO: Float = 0.15f

    /**
     * Hour-precision date; it is tried only after PATTERN_WITH_MINUTE fails, because it also
     * matches the first part of a minute-precision date.
     */
    private val PATTERN_STR = "[0-9]{4}_[0-9]{2}_[0-9]{2}_[0-9]{2}"

    private val PATTERN_WITH_MINUTE_STR = "[0-9]{4}_[0-9]{2}_[0-9]{2}_[0-9]{2}_[0-9]{2}"

    private val LOG_DATE_FORMAT_STR = "yyyy_MM_dd_HH"

    private val LOG_DATE_WITH_MINUTE_FORMAT_STR = "yyyy_MM_dd_HH_mm"

    private val PATTERN = Pattern.compile(PATTERN_STR)

    private val PATTERN_WITH_MINUTE: Pattern = Pattern.compile(PATTERN_WITH_MINUTE_STR)

    // 日志文件名中包含 yyyy_MM_dd_HH_mm 格式的日期
    private val PATTERN_FOR_LOG_NAME = ".*[0-9]{4}_[0-9]{2}_[0-9]{2}_[0-9]{2}_[0-9]{2}.*"

    // 已上传压缩包的命名规则，以 Android_ 开头并包含 yyyy-MM-dd-HH-mm-ss 格式的日期
    private val REGEX_FOR_UPLOAD_ZIP_NAME =
        "Android_.*[0-9]{4}-[0-9]{2}-[0-9]{2}-[0-9]{2}-[0-9]{2}-[0-9]{2}.*".toRegex()

    // 根据文件后缀名判断是否为压缩文件
    private fun checkCompressed(fileName: String): Boolean =
        fileName.endsWith(".zip") || fileName.endsWith(".7z")

    /**
     * Appends to allZipFiles, in TimeComparator order, the existing files whose sizes still fit a
     * total budget of 10 × COMPRESS_SIZE MiB. It returns false only for a null or empty array.
     * Missing files are skipped, but it still returns true, so the list may stay empty.
     */
    private fun fillAppLogs(
        allZipFiles: MutableList<File>,
        appLogFiles: Array<File>?
    ): Boolean {
        if (appLogFiles == null || appLogFiles.isEmpty()) {
            KLog.e(TAG, "logArray == null || logArray.size == 0")
            return false
        }
        var index = 0
        // Reads each file's lastModified once, keyed by file, so the comparator uses a fixed time
        // per file during the sort. Files that do not exist get no entry.
        val lastModifiedSort: LinkedHashMap<File, Long> = LinkedHashMap()
        try {
            appLogFiles.forEach {
                it.run {
                    if (!exists()) return@forEach
                    val last = lastModified()
                    val first = it
                    lastModifiedSort.set(first, last)
                }
            }
        } catch (e: Exception) {
            // A failure while reading times is only logged. The sort below still runs, using
            // whatever entries were collected.
            KLog.e(TAG, "Arrays.sort exception")
        }
        appLogFiles.sortWith(TimeComparator(lastModifiedSort))

        // The budget is kept as a Float and decreases by each accepted file's length.
        var totalSize: Float = (10 * LogUploadTask.COMPRESS_SIZE * 1024 * 1024).toFloat()
        // The loop never stops early. With 25 MiB left, a 30 MiB file is skipped, but a later 10
        // MiB file is still taken, leaving 15 MiB.
        while (index < appLogFiles.size) {
            val logFile = appLogFiles[index]
            if (!logFile.exists()) {
                index++
                continue
            }
            logFile.run {
                // A file that no longer fits the remaining budget is left out, an archive as well as
                // a plain log.
                if (checkCompressed(name)) {
                    // 已压缩文件只在不超过总阈值时加入
                    if (totalSize - logFile.length() >= 0) {
                        totalSize -= logFile.length()
                        allZipFiles.add(logFile)
                    }
                } else if (totalSize - logFile.length() >= 0) {
                    totalSize -= logFile.length()
                    allZipFiles.add(logFile)
                } else {
                    KLog.e(TAG, "fillAppLogs discard file : ${logFile.name}")
                }
            }

            index++
        }

        return true
    }

    /**
     * @return sd卡可用空间（字节），出错时返回 0
     */
    private fun getSdFreeSize(): Long {
        // Free space is measured on the external storage root, not on the logPath volume.
        val sdDir = Environment.getExternalStorageDirectory()
        var blockSize: Long = 0
        var availableBlocks: Long = 0
        try {
            val fs = StatFs(sdDir.path)
            blockSize = fs.blockSize.toLong()
            availableBlocks = fs.availableBlocks.toLong()
        } catch (throwable: Throwable) {
            KLog.e(TAG, "sdFreeSize error ", throwable)
            return 0
        }
        // Block count times block size gives bytes; for example, 1000 free blocks of 4096 bytes is
        // 4,096,000.
        return availableBlocks * blockSize
    }

    private fun insurePathExist(logZipLocalPath: String?) {
        // mkdirs also creates missing parent directories; its result is not checked here.
        val fileDir = File(logZipLocalPath)
        if (!fileDir.exists()) {
            //如果目录不中存在，创建这个目录
            fileDir.mkdirs()
        }
    }

    /**
     * Compares bare file names only, so two files in different directories with the same name
     * count as duplicates. This is a linear scan of the list.
     */
    private fun isDuplicationFile(fileList: ArrayList<File>, addFile: File): Boolean {
        val addFileName = addFile.name
        for (addedFile in fileList) {
            if (addedFile.name == addFileName) {
                KLog.i(TAG, "isDuplicationFile " + addFile.canonicalPath + "  " + addedFile.canonicalPath)
                return true
            }
        }
        return false
    }

    /**
     * 收集日志文件和临时目录中的文件，压缩成一个压缩包，完成后删除临时目录
     *
     * @param tempDir     临时文件目录
     * @param appLogFiles 应用日志文件
     * @param directFiles 一并交给压缩的文件列表
     * @param logPath     压缩包输出目录
     * @param sizeLimit   压缩大小限制
     * @return 产生的压缩包路径
     */
    fun collectLogBySize(
        tempDir: String,
        appLogFiles: Array<File>?,
        directFiles: MutableList<File>?,
        logPath: String,
        sizeLimit: Long
    ): String? {
        // The steps run in order: fill and budget the logs, check storage, filter and deduplicate,
        // add temp files, compress, then delete the temp directory. Every null return before
        // compression leaves tempDir in place.
        KLog.i(TAG, "collectLogBySize")
        var compressFilePath: String? = null
        // 存放本次收集到的所有日志文件，包括可能存在的 zip 文件，待压缩文件
        val allZipFiles = arrayListOf<File>()
        if (!fillAppLogs(allZipFiles, appLogFiles)) {
            KLog.e(TAG, "collectLogBySize !fillAppLogs(appLogFiles, logUploadTask)")
            return null
        }
        KLog.d(TAG, "fillAppLogs end srcLogFiles.size : " + allZipFiles.size)
        RecordLog.INSTANCE.recordLog("fillAppLogs end srcLogFiles.size : " + allZipFiles.size)

        // 检查当前sd卡空间
        val currentSdFreeSize = getSdFreeSize()
        // The check needs strictly more free space than the same 10 × COMPRESS_SIZE MiB used as
        // the collection budget. If storage is short, nothing is compressed and no file is
        // deleted.
        if (currentSdFreeSize <= 10 * LogUploadTask.COMPRESS_SIZE * 1024 * 1024) {
            KLog.e(
                TAG,
                "collectLogBySize getSDFreeSize = ${currentSdFreeSize} <= ${10 * LogUploadTask.COMPRESS_SIZE * 1024 * 1024}"
            )
            return null
        }


        // The first file with a given name wins. Because allZipFiles keeps the TimeComparator
        // order, a later log with the same name is dropped.
        var waitForCompress = ArrayList<File>()
        if (allZipFiles.isNotEmpty()) {
            for (logFile in allZipFiles) {
                val fileName = logFile.name
                if (checkCompressed(fileName)) {
                    // 已压缩的文件
                    try {
                        if (logFile.length() < 200) {
                            // 小于200Byte 不统计，删除文件
                            logFile.delete()
                            KLog.d(TAG, "collectLogBySize delete too little file: ${logFile.name}")
                        } else if (logFile.name.matches(REGEX_FOR_UPLOAD_ZIP_NAME)) {
                            // 已上传过的压缩包，删除
                            File(logFile.absolutePath).delete()
                            KLog.e(
                                TAG,
                                "collectLogBySize delete uploaded file ${logFile.absolutePath}"
                            )
                        } else {
                            waitForCompress.add(logFile)
                        }
                    } catch (e: Exception) {
                        KLog.e(TAG, "collectLogBySize ", e)
                    }
                } else {
                    // 不重复添加
                    if (!isDuplicationFile(
                            waitForCompress,
                            logFile
                        )
                    ) {
                        // 加入待压缩
                        waitForCompress.add(logFile)
                    }
                }
            }
        }

        val imgPngList: MutableList<File> = ArrayList()
        // listFiles returns null when tempDir is missing or is not a directory. In that case no
        // temp files are added.
        val tempFilesDir = File(tempDir)
        tempFilesDir.listFiles()?.let {

            for (tempFile in it) {
                if (!isDuplicationFile(
                        waitForCompress,
                        tempFile
                    )
                ) {
                    // 不重名的文件，以 upload_img 开头的是图片
                    if (tempFile.name.startsWith("upload_img")) {
                        imgPngList.add(tempFile)
                    } else {
                        waitForCompress.add(tempFile)
                    }
                } else {
                    // 重名的文件改名后加入
                    var dupFile = File(tempFile.canonicalPath + "from_zip")
                    if (dupFile.exists() || isDuplicationFile(
                            waitForCompress,
                            dupFile
                        )
                    ) {
                        // If the renamed name is taken on disk or in the list, the temp file is
                        // left out of the archive.
                        KLog.e(
                            TAG,
                            "collectLogBySize renameFail ${dupFile.canonicalPath} exists"
                        )
                    } else if (tempFile.renameTo(dupFile)) {
                        waitForCompress.add(dupFile)
                    }
                }
            }
        }
        // Images from the temp directory go to the front of the list, ahead of every log and
        // archive.
        waitForCompress.addAll(0, imgPngList)

        KLog.d(TAG, "collectLogBySize end waitCompressFiles.size:  " + waitForCompress.size)
        RecordLog.INSTANCE.recordLog("collectLogBySize end waitCompressFiles.size:  " + waitForCompress.size)

        // write to zip
        if (waitForCompress.size > 0) {
            insurePathExist(logPath)
            val resTriple = LogZipCompress.getInstance()
                .compressFiles(
                    waitForCompress,
                    directFiles,
                    sizeLimit,
                    logPath
                )
            // A first value other than 0, or an empty path, counts as failure. It returns null
            // without deleting tempDir.
            if (resTriple.first != 0 || TextUtils.isEmpty(resTriple.second)) {
                KLog.e(TAG, "collectLogBySize compressFiles errorId = ${resTriple.first}")
                return null
            }
            compressFilePath = resTriple.second;
            KLog.i(TAG, "collectLogBySize compressFiles success = ${resTriple.second}")
        }
        // This is reached both after a successful compression and when there was nothing to
        // compress. In the second case the method returns null, but the temp directory is still
        // deleted.
        deleteDir(tempFilesDir)
        // compressFilePath 可能为空，外面需要判空
        return compressFilePath
    }

    /**
     * 递归删除文件或文件夹
     *
     * @param dir 需要删除的路径
     * @return 是否删除成功
     */
    fun deleteDir(dir: File): Boolean {
        // Children are deleted depth-first. The first failure stops the walk and returns false,
        // leaving the rest of the tree in place. list() returns null when the directory cannot be
        // read, which also gives false.
        if (dir.isDirectory) {
            val children = dir.list() ?: return false
            for (element in children) {
                if (!deleteDir(File(dir, element))) {
                    return false
                }
            }
        }
        // For a plain file this is the only step. For a directory it runs after all children are
        // gone.
        return dir.delete()
    }

    /**
     * 解析日志文件的创建时间
     * 日志文件的创建时间，从文件名中提取
     *
     * @param logFile
     */
    fun parseLogCreateTime(logFile: File): Long {
        // 记录默认为文件最后修改时间
        var createTime = logFile.lastModified()
        // Everything from the first dot on is cut off, so a date must come before the first dot. A
        // name without any dot keeps lastModified, even if it contains a date.
        var fileName = logFile.name
        if (fileName.contains(".")) {
            fileName = fileName.substring(0, fileName.indexOf("."))
            var matcher = PATTERN_WITH_MINUTE.matcher(fileName)
            var dateTime: Date
            // find takes the first match, so for a name like app_yyyy_MM_dd_HH_mm.log the
            // minute-precision substring is parsed. The parse uses the device's default time zone.
            if (matcher.find()) {
                try {
                    dateTime =
                        SimpleDateFormat(LOG_DATE_WITH_MINUTE_FORMAT_STR)
                            .parse(fileName.substring(matcher.start(), matcher.end()))
                    createTime = dateTime.time
                } catch (e: ParseException) {
                    // A failed parse keeps the lastModified value set above.
                    Log.e("LogManager", "printStackTrace", e)
                }
            } else {
                matcher = PATTERN.matcher(fileName)
                if (matcher.find()) {
                    try {
                        dateTime =
                            SimpleDateFormat(LOG_DATE_FORMAT_STR)
                                .parse(fileName.substring(matcher.start(), matcher.end()))
                        createTime = dateTime.time
                    } catch (e: ParseException) {
                        Log.e("LogManager", "printStackTrace", e)
                    }
                }
            }
        }
        return createTime
    }

    /**
     * 保存图片到SDCard
     *
     * @param bitmap     要保存的bitmap
     * @param name       图片名称，后缀与格式不符时补上格式对应的后缀
     * @param parentPath 父目录
     * @param fmt        图片格式，为空时使用 JPEG
     * @return 保存成功时，返回图片的路径；失败时，返回"".
     */
    fun saveImg(
        bitmap: Bitmap?,
        name: String,
        parentPath: String,
        fmt: Bitmap.CompressFormat?
    ): String {
        var path = ""
        var tempName = name
        val format = fmt ?: Bitmap.CompressFormat.JPEG
        if (!TextUtils.isEmpty(name)) {
            // The suffix check is case-sensitive and uses the last dot. With JPEG, "shot.png"
            // becomes "shot.png.jpg" and "a.JPG" becomes "a.JPG.jpg"; with PNG, "shot" becomes
            // "shot.png".
            val suffixPos = name.lastIndexOf(".")
            val suffix =
                if (suffixPos != -1) name.substring(suffixPos, name.length) else ""
            when (format) {
                Bitmap.CompressFormat.JPEG -> if (JPG_SUFFIX != suffix) tempName += JPG_SUFFIX
                Bitmap.CompressFormat.PNG -> if (PNG_SUFFIX != suffix) tempName += PNG_SUFFIX
                Bitmap.CompressFormat.WEBP -> if (WEBP_SUFFIX != suffix) tempName += WEBP_SUFFIX
                else -> {
                }
            }
        }
        // A recycled bitmap cannot be compressed, so it is rejected together with a null bitmap or
        // an empty parentPath. In each case the method returns an empty string.
        if (bitmap == null || bitmap.isRecycled || TextUtils.isEmpty(parentPath)) {
            KLog.e(TAG, "[saveImg] wrong params, parentPath: $parentPath")
            return path
        }
        try {
            val parent = File(parentPath)
            if (!parent.exists()) { // 建立父目录
                // mkdir creates only the last directory level. If a higher level is missing,
                // opening the stream below throws, and the catch makes the method return an empty
                // string.
                parent.mkdir()
            }
            val file = File(parent, tempName)
            // An existing file with the same name is deleted first, so the new image replaces it.
            if (file.exists()) {    // 父目录下存在同名文件，则删除
                file.delete()
            }
            // use closes the stream even when compress throws. Android ignores the quality of 80
            // for PNG.
            FileOutputStream(file).use { out ->
                bitmap.compress(format, 80, out)
                out.flush()
            }
            path = file.absolutePath
            KLog.d(TAG, "[saveImg] path: %s", path)
        } catch (e: Exception) {

            KLog.e(TAG, "save error", e)
        }
        return path
    }
}
