/*
 * On a pool thread, picks the most recently modified regular non-zip file in the push log
 * directory and has UploadLog pack it into PushLogUpload.zip in the same directory. After packing,
 * the current time in seconds is stored under "PushCmdUploadLog" in the cmd time table. If there
 * is no log directory or no candidate file, nothing is packed or recorded.
 */
package com.yy.pushsvc.timertask;

import com.yy.pushsvc.PushFileHelper;
import com.yy.pushsvc.PushService;
import com.yy.pushsvc.UploadLog;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushThreadPool;
import com.yy.pushsvc.util.PushTimeCalculator;

import java.io.File;

/**
 * Once: packs the newest push log into PushLogUpload.zip beside it and records when
 * (cmd "PushCmdUploadLog"), so it is done at most once a day.
 */
public class PushUploadLogTimerTask extends PushTimerTask {

	public PushUploadLogTimerTask(long interval, boolean repeat) {
		super(interval, repeat);
	}

	@Override
	public void run(final PushService pushService) {
		// run returns at once; the directory scan and the zip work happen off the timer's thread.
		PushThreadPool.getPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					String dir = PushFileHelper.instance().getPushLogDir();
					File newest = null;
					File[] files = dir == null ? null : new File(dir).listFiles();
					if (files != null) {
						for (File f : files) {
							// Skipping .zip files keeps an earlier PushLogUpload.zip from being
							// chosen as the newest log.
							if (f.isFile() && !f.getName().endsWith(".zip")
									&& (newest == null || f.lastModified() > newest.lastModified())) {
								newest = f;
							}
						}
					}
					if (newest == null) {
						PushLog.inst().log("PushUploadLogTimerTask.run no log");
						return;
					}
					UploadLog uploadLog = new UploadLog();
					uploadLog.setOriLog(newest.getParent(), newest.getName());
					uploadLog.setDstZip(newest.getParent(), "PushLogUpload.zip");
					boolean ok = uploadLog.uploadLogDirectly();
					PushLog.inst().log("PushUploadLogTimerTask.run packed " + newest + " ok=" + ok);
					long now = PushTimeCalculator.getCurrentTimeSecond();
					// The time is recorded even when ok is false, so a failed pack still counts as
					// this run.
					pushService.getDB().updateCmdTimeTable("PushCmdUploadLog", 0, now);
				} catch (Throwable t) {
					PushLog.inst().log("PushUploadLogTimerTask.run " + t);
				}
			}
		});
	}
}
