/*
 * Chooses which log files go into a feedback upload. filterFilesByTime walks the given entries and
 * the direct children of any directory among them, and parses each file name with getFileData; it
 * sends major files to the caller's majorLogList and collects the rest into the returned list.
 * With a valid time window, general files are kept if created or modified inside it, plus
 * later-visited files sharing a pid with one already kept. Without a window, every in-package
 * general file is kept. getLocalAllFile then writes a local.txt summary that is put first in the
 * result.
 */
package tv.athena.feedback.hide.logupload.filter

import android.text.TextUtils
import android.util.Log
import tv.athena.feedback.hide.FeedbackService
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo
import tv.athena.util.StorageUtils
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Collections

/**
 * Single-constant enum used as a singleton through FileFilter.INSTANCE; it holds only two constant
 * strings, and the filtering configuration is read from FeedbackService on each call.
 */
enum class FileFilter {
    INSTANCE;

    private val TAG = "feedback_LogUploadTask"
    /**
     * Pattern for the date_ field of a file name, at minute resolution; parsed values are epoch
     * milliseconds, the same unit as File.lastModified() and the logTimeStart/logTimeEnd bounds
     * they are compared with.
     */
    private val timeFormat: String = "yyyy_MM_dd_HH_mm"

    /**
     * Mutates both input lists: logList is reversed in place and majorLogList is appended to and
     * re-sorted. Entries whose names do not parse are dropped, while files that parse as not valid
     * are always kept.
     */
    fun filterFilesByTime(logList: MutableList<File>,
                          majorLogList: MutableList<File>,
                          logTimeStart: Long,
                          logTimeEnd: Long): MutableList<File> {
        try {
            // Reversal sets visiting order, which matters for pid matching: a file outside the
            // window is kept only if a file with the same pid was already visited and kept.
            Collections.reverse(logList)

            val filterLogList = mutableListOf<File>()
            KLog.i(TAG, "feedBackZipMaxSize: ${FeedbackService.feedBackZipMaxSize}")
            KLog.i(TAG, "feedBackMajorPercent: ${FeedbackService.feedBackMajorPercent}")
            KLog.i(TAG, "logTimeStart: $logTimeStart")
            KLog.i(TAG, "logTimeEnd: $logTimeEnd")
            KLog.i(TAG, "FeedbackService.feedBackReportPkg: ${FeedbackService.feedBackReportPkg}")
            RecordLog.INSTANCE.recordLog("feedBackZipMaxSize: ${FeedbackService.feedBackZipMaxSize}")
            RecordLog.INSTANCE.recordLog("feedBackMajorPercent: ${FeedbackService.feedBackMajorPercent}")
            RecordLog.INSTANCE.recordLog("logTimeStart: $logTimeStart")
            RecordLog.INSTANCE.recordLog("logTimeEnd: $logTimeEnd")
            RecordLog.INSTANCE.recordLog("FeedbackService.feedBackReportPkg: ${FeedbackService.feedBackReportPkg}")

            // 开始结束时间合法，按区间过滤；否则不按时间过滤
            if (logTimeStart > 0 && logTimeEnd > 0L && logTimeStart < logTimeEnd) {
                var hasGeneralLog = false
                val pidList = mutableSetOf<String>()
                for (i in logList) {
                    if (i.isFile) {
                        val data: FileData? = getFileData(i.name)
                        // getFileData returns null when the name has no dot or ends with its first
                        // dot, so such files are never uploaded.
                        if (data == null) {
                            continue
                        }
                        // 无效文件
                        if (!data.isValid) {
                            filterLogList.add(i)
                            continue
                        }
                        // 不在有效包app里面
                        if (!TextUtils.isEmpty(FeedbackService.feedBackReportPkg)
                            && !TextUtils.equals(FeedbackService.feedBackReportPkg, data.getPackageName())
                        ) {
                            continue
                        }

                        // major文件加入major列表
                        if (!data.isGeneral) {
                            majorLogList.add(i)
                            continue
                        }

                        // 区间外但同一pid已被记录的文件，仍加入列表，但不记录pid
                        var isFileSame = false
                        // 创建时间和最后修改时间都不在区间内，只带上已记录pid的文件
                        var localCreateTime = data.getCreateTime();
                        // A date_ field that failed to parse gives createTime 0, which is below
                        // any valid logTimeStart, so such a file falls through to its lastModified
                        // check.
                        if (logTimeStart > localCreateTime || logTimeEnd < localCreateTime) {
                            val lastModified = i.lastModified()
                            if (logTimeStart > lastModified || logTimeEnd < lastModified) {
                                // 如果存在，则带上同一个pid的文件
                                if (pidList.contains(data.pid)) {
                                    isFileSame = true
                                } else {
                                    continue
                                }
                            }
                        }

                        // Files kept only through pid matching do not set hasGeneralLog, so an
                        // upload made up only of such files still triggers the fallback below.
                        if (!isFileSame) {
                            if (data.isGeneral) {
                                hasGeneralLog = true
                            }
                            pidList.add(data.pid)
                        }
                        filterLogList.add(i)
                    } else {
                        // Only one directory level is examined; nested subdirectories are skipped.
                        // A null listFiles result (not a directory, or unreadable) skips the
                        // entry.
                        val files = i.listFiles()
                        if (files == null || files.isEmpty()) {
                            continue
                        }
                        for (subI in files) {
                            if (subI.isDirectory) {
                                continue
                            }
                            val data: FileData? = getFileData(subI.name)
                            if (data == null) {
                                continue
                            }
                            if (!data.isValid) {
                                filterLogList.add(subI)
                                continue
                            }
                            if (!TextUtils.isEmpty(FeedbackService.feedBackReportPkg)
                                && !TextUtils.equals(FeedbackService.feedBackReportPkg, data.packageName)
                            ) {
                                continue
                            }
                            // major文件加入major列表
                            if (!data.isGeneral) {
                                majorLogList.add(subI)
                                continue
                            }
                            // 创建时间和最后修改时间都不在区间内，只带上已记录pid的文件
                            if (logTimeStart > data.getCreateTime() || logTimeEnd < data.getCreateTime()) {
                                val lastModified = subI.lastModified()
                                if (logTimeStart > lastModified || logTimeEnd < lastModified) {
                                    // 如果存在，则带上同一个pid的文件
                                    if (pidList.contains(data.pid)) {
                                        filterLogList.add(subI)
                                    }
                                    continue
                                }
                            }
                            if (data.isGeneral) {
                                hasGeneralLog = true
                            }
                            // 按时间过滤，并且查找对应的同一个包下同一个进程的其他文件
                            pidList.add(data.pid)
                            filterLogList.add(subI)
                        }
                    }
                }
                // Orders majors by modification time through TimeComparator; the exact ordering
                // lives in that comparator.
                timeSort(majorLogList)
                KLog.i(TAG, "hasGeneralLog： $hasGeneralLog")
                RecordLog.INSTANCE.recordLog("hasGeneralLog： $hasGeneralLog")
                // 如果当前时间范围没有普通文件，则压缩所有的文件
                if (!hasGeneralLog || filterLogList.isEmpty()) {
                    KLog.i(TAG, "no general file or time zone has no log file , add all files")
                    addAllFiles(logList, filterLogList)
                }
                KLog.i(TAG, "filterLogList size: ${filterLogList.size}")
                KLog.i(TAG, "pidList toString: $pidList")
                RecordLog.INSTANCE.recordLog("filterLogList size: ${filterLogList.size}")
                RecordLog.INSTANCE.recordLog("pidList toString: $pidList")

                KLog.i(TAG, "创建记录本地文件和上传文件的txt")
                RecordLog.INSTANCE.recordLog("创建记录本地文件和上传文件的txt")
                // The summary is written before it is inserted, so the counts in local.txt do not
                // include local.txt itself; it is only prepended if writing actually created the
                // file.
                val localAllFile = getLocalAllFile(logList, filterLogList, majorLogList, logTimeStart, logTimeEnd)
                if (localAllFile.exists())
                    filterLogList.add(0,localAllFile)

            } else {
                // No time window: the same name, validity, package and major rules apply, but no
                // pid tracking or fallback.
                KLog.i(TAG, "filterFilesByTime validTimeStart and validTimeEnd is 0 , add all files")
                RecordLog.INSTANCE.recordLog("filterFilesByTime validTimeStart and validTimeEnd is 0 , add all files")
                for (i in logList) {
                    if (i.isFile) {
                        val fileData: FileData? = getFileData(i.name)
                        if (fileData == null) {
                            continue
                        }
                        if (!fileData.isValid) {
                            filterLogList.add(i)
                            continue
                        }
                        // 不在有效app包里面
                        if (!TextUtils.isEmpty(FeedbackService.feedBackReportPkg)
                            && !TextUtils.equals(FeedbackService.feedBackReportPkg, fileData.getPackageName())
                        ) {
                            continue
                        }
                        // major文件加入major列表
                        if (!fileData.isGeneral) {
                            majorLogList.add(i)
                            continue
                        }

                        filterLogList.add(i)
                    } else {
                        val files = i.listFiles()
                        if (files == null || files.isEmpty()) {
                            continue
                        }
                        for (subI in files) {
                            if (subI.isDirectory) {
                                continue
                            }
                            val fileData: FileData? = getFileData(subI.name)
                            if (fileData == null) {
                                continue
                            }
                            if (!fileData.isValid) {
                                filterLogList.add(subI)
                                continue
                            }
                            if (!TextUtils.isEmpty(FeedbackService.feedBackReportPkg)
                                && !TextUtils.equals(
                                    FeedbackService.feedBackReportPkg,
                                    fileData.getPackageName()
                                )
                            ) {
                                continue
                            }
                            // major文件加入major列表
                            if (!fileData.isGeneral) {
                                majorLogList.add(subI)
                                continue
                            }
                            filterLogList.add(subI)
                        }
                    }
                }
                timeSort(majorLogList)
                KLog.i(TAG, "filterLogList size: ${filterLogList.size}")
                RecordLog.INSTANCE.recordLog("filterLogList size: ${filterLogList.size}")
                KLog.i(TAG, "创建记录本地文件和上传文件的txt")
                RecordLog.INSTANCE.recordLog("创建记录本地文件和上传文件的txt")
                val localAllFile = getLocalAllFile(logList, filterLogList, majorLogList, logTimeStart, logTimeEnd)
                if (localAllFile.exists())
                    filterLogList.add(0,localAllFile)
            }


            return filterLogList
        } catch (e: Exception) {
            e.printStackTrace()
            return logList
        }
    }

    /**
     * Writes a fresh summary file under the app storage's logs directory and returns it whether or
     * not writing succeeded; callers check exists() before using it.
     */
    private fun getLocalAllFile(logList: MutableList<File>?, filterLogList: MutableList<File>, majorList: MutableList<File>, logTimeStart: Long, logTimeEnd: Long): File {
        val rlt = File(StorageUtils.getStorageDir(RuntimeInfo.getSAppContext()).getAbsolutePath() + File.separator +"logs"+ File.separator + "local.txt")
        if (!rlt.parentFile.exists()) {
            rlt.mkdirs()
        }
        // Deleting first means a previous run's content never survives; FileWriter then creates
        // the file anew.
        if (rlt.exists()) {
            rlt.delete()
        }
        try {
            BufferedWriter(FileWriter(rlt)).use { writer ->
            writer.write("feedback配置:\n");
            writer.write("feedBackZipMaxSize：${FeedbackService.feedBackZipMaxSize}\n")
            writer.write("feedBackMajorPercent：${FeedbackService.feedBackMajorPercent}\n")
            writer.write("feedBackReportPkg：${FeedbackService.feedBackReportPkg}\n")
            writer.write("logStartTime：${logTimeStart}\n")
            writer.write("logEndTime：${logTimeEnd}\n")
            writer.write("version：1.3.37_report_api\n\n")

            writer.write("log目录下的全部文件如下:\n")
            var allFileCount = 0
            // A null logList throws here; the catch below only logs it, leaving a partly written
            // file closed by use.
            for (i in logList!!) {
                // Directories are listed with their direct files, which are counted; any
                // non-directory top-level entry is counted as one file.
                if (i.isDirectory){
                    writer.write("${i.getPath()}\n")
                    val files = i.listFiles()
                    files?.let {
                        for (i in it) {
                            if (!i.isFile){
                                continue
                            }
                            else {
                                writer.write("${i.getPath()}\n")
                                allFileCount++
                            }
                        }
                    }
                }
                else {
                    writer.write("${i.getPath()}\n")
                    allFileCount++
                }
            }
            writer.write("log目录下的全部文件数目为: ${allFileCount}\n")
            writer.write("添加到压缩目录中的文件数目为: ${filterLogList.size}\n")
            writer.write("添加到压缩目录中的major文件数目为: ${majorList.size}\n")
            KLog.i(TAG, "log目录下的全部文件数目为: ${allFileCount}")
            KLog.i(TAG, "添加到压缩目录中的文件数目为: ${filterLogList.size}")
            KLog.i(TAG, "添加到压缩目录中的major文件数目为: ${majorList.size}")

            RecordLog.INSTANCE.recordLog("log目录下的全部文件数目为: ${allFileCount}")
            RecordLog.INSTANCE.recordLog("添加到压缩目录中的文件数目为: ${filterLogList.size}")
            RecordLog.INSTANCE.recordLog("添加到压缩目录中的major文件数目为: ${majorList.size}")

            }
        }catch (e: Exception) {
            Log.e(TAG, "getLocalAllFile: ${e.message}")
        }
        return rlt
    }

    /**
     * Replaces the contents of filterLogList: an entry is kept unless it parses as valid and is
     * either major or from another package when feedBackReportPkg is set. Invalid files are always
     * kept; unparseable names are always dropped.
     */
    private fun addAllFiles(logList: MutableList<File>, filterLogList: MutableList<File>) {
        filterLogList.clear()
        for (i in logList) {
            // A top-level file is checked alone; for anything else its direct non-directory
            // children are checked, and a null listing skips the entry.
            val files = if (i.isFile) listOf(i) else i.listFiles()?.filter { !it.isDirectory } ?: continue
            for (f in files) {
                val data = getFileData(f.name) ?: continue
                if (data.isValid && ((!TextUtils.isEmpty(FeedbackService.feedBackReportPkg)
                            && !TextUtils.equals(FeedbackService.feedBackReportPkg, data.getPackageName()))
                            || !data.isGeneral)) {
                    continue
                }
                filterLogList.add(f)
            }
        }
    }

    /**
     * Builds a file-to-lastModified map for files that still exist and sorts with TimeComparator
     * over that map; a failure while building the map is only logged and sorting still runs.
     */
    private fun timeSort(logList: MutableList<File>?){
        val map = mutableMapOf<File, Long>()
        try {
            logList!!.forEach { 
                if (it.exists()) {
                    it.lastModified()
                    map[it] = it.lastModified()
                }
            }
        }catch (e: Exception) {
            KLog.e(TAG, "Arrays.sort exception", null);
        }
        // Sits outside the try, so a null list throws to the caller, where filterFilesByTime's
        // catch handles it.
        logList!!.sortWith(TimeComparator(map))
    }

    /**
     * 根据文件名获取文件相关数据
     * 去掉扩展名后按"__"分隔，解析 pid_、date_、proc_ 字段，含"__major__"的为major文件
     */
    private fun getFileData(name: String): FileData? {
        // Parsing works on the name up to its first dot; an empty result means the name cannot be
        // classified.
        val realName = getFileRealName(name)
        if (realName.isEmpty()){
            return null
        }
        // Example: proc_com-x-y__pid_42.log gives parts proc_com-x-y and pid_42, so package
        // com.x.y and pid 42; parts with other prefixes are ignored.
        val array = realName.split("__")
        val fileData = FileData()
        // The major marker is checked on the full name, extension included, not only on the part
        // before the dot.
        if (name.contains("__major__")) {
            fileData.setGeneral(false)
        }
        for (s in array) {
            if (s.startsWith("pid_")) {
                fileData.setPid(s.replace("pid_", ""))
            }
            if (s.startsWith("date_")) {
                fileData.setCreateTime(getTimeByTimeFormat(s.replace("date_", "")))
            }
            if (s.startsWith("proc_")) {
                // A package name cannot keep its dots because the first dot ends the parsed part,
                // so dashes are turned back into dots.
                fileData.setPackageName(s.replace("proc_", "").replace("-", "."))
            }
        }
        return fileData
    }

    /**
     * Returns the text before the first dot, or an empty string when there is no dot or the only
     * dot is last: a.b.log gives a, a. gives an empty string, and .log also gives an empty string.
     */
    private fun getFileRealName(name: String): String {
        if (name.isEmpty()){
            return ""
        }
        var state = name.indexOf('.')
        if (state > -1 && state < name.length - 1){
            return name.substring(0, state)
        }
        return ""
    }

    private fun getTimeByTimeFormat(createTime: String): Long {
        return try {
            // A new formatter per call means no SimpleDateFormat instance, which is not
            // thread-safe, is shared; it uses the default locale and time zone.
            val sdf =  SimpleDateFormat(timeFormat)
            sdf.parse(createTime).time
        } catch (e:Exception){
            e.printStackTrace()
            // An unparsable date yields 0, which the window checks treat as outside any valid
            // range.
            0L
        }
    }

}
