/*
 * Sends a formatted log to a remote endpoint by HTTP POST and limits status-zero reports to about
 * one per day, using a two-line control file under the app's data directory. report sets the
 * shared cachePath, loads the control file into the time fields, then formats and encodes the log.
 * It uploads when the status is nonzero or no zero-status report has been recorded since midnight.
 * Only a zero-status upload answered with 200 rewrites the control file, and updateControlFile
 * relies on report having set the fields first. report_now runs the same work through a ReportTask
 * on a new thread.
 */
package com.galnedex.apktools.info;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Report {
    /*  cachePath+".control"---->
     *   上次操作的时间
     *   下次强制操作的时间
     * */
    private static String cachePath;
    private long firstReportTime;//上次操作时间
    private long lastReportTime;//下次强制操作时间
    private long currentTime;//当前时间
    private long todayStart;//今日开始时间
    /**
     * Returns the HTTP status code, or -1 if building or sending the request throws; the
     * connection manager is shut down in every case, so each call builds a new client.
     */
    private static int postLog(String loginfo){
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(
                "https://reports.example/app/postAppLog.jsp"
                );
        List<NameValuePair> nvps = new LinkedList<NameValuePair>();
        nvps.add(new BasicNameValuePair("data", loginfo));
        nvps.add(new BasicNameValuePair("logver", LogFormatter.getLogVersion()));
        int code = -1;
        try {
            httppost.setEntity(new UrlEncodedFormEntity(nvps, "utf-8"));
            code = httpclient.execute(httppost).getStatusLine().getStatusCode();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return code;
    }
    private boolean updateControlFile(){
        File control = new File(cachePath+"/.control");
        if(control.exists()){
            if(!control.delete())//删除旧文件
                return false;
        }
        //创建新文件
        long next1 = 0;
        // -492 is the marker report sets when the control file does not hold exactly two lines, so
        // the next deadline is simply one day from now.
        if(firstReportTime==-492){
            next1 = currentTime+24*60*60*1000;
        } else {
            // Example: first report at day 0 and now at day 2.5 gives day=2, so next1 is day 3,
            // the next whole-day mark after the first report.
            int day = (int) ((currentTime-firstReportTime)/(24*60*60*1000));
            next1 = (day+1)*(24*60*60*1000L)+firstReportTime;
            while(next1<currentTime){//强制刷新时间
                next1 += 24*60*60*1000;
            }
        }
        StringBuilder buff = new StringBuilder();
        // Line one, the current time, is read back by report as firstReportTime, and line two as
        // lastReportTime.
        buff.append(currentTime)
        .append("\n")
       .append(next1);
        // The old file was deleted above, so this append-mode write produces a two-line file; if
        // the delete fails, the method returns false without writing.
        writeFile(control.getAbsolutePath(),buff.toString());
        return true;
    }
    private boolean isUploadSuccess(int hasThereResult, String loginfo){
        // The first argument is not used; success means exactly status 200.
        if(200==postLog(loginfo)){
            return true;
        } else {
            return false;
        }
    }
    private static boolean writeFile(String path,String info){
        try {
            File file0 = new File(path);
            if(!file0.exists()){
                file0.createNewFile();
            }
            // The true flag appends, so any existing content is kept ahead of the new text.
            FileWriter fw = new FileWriter(path, true);
            fw.write(info);
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * A missing file gives an empty list, and blank lines are skipped; on a read error, the lines
     * already read are returned.
     */
    private static List<String> readLines(String path){
        List<String> result = new LinkedList<String>();
        try {
            if(new File(path).exists()){
                BufferedReader bf = new BufferedReader(new FileReader(path));
                String line = "";
                while((line=bf.readLine())!=null){
                    if(!"".equals(line))
                        result.add(line);
                }
                bf.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /*
     * 在新线程中上报log
     * */
    public static void report_now(final String appinfo,final String attach,final String status,final long codetime){
        // Returns at once; the upload and any failure happen on the new thread.
        new Thread(new ReportTask(appinfo, attach, status, codetime)).start();
    }
    public boolean report(String appinfo,String attach,String status,long codetime){
        cachePath = "/data/data/"+AppInfosUtils.packageName+"/.report";
        File cacheDir = new File(cachePath);
        if(!cacheDir.exists()){
            cacheDir.mkdirs();
        }
        Calendar c = Calendar.getInstance();
        currentTime = c.getTimeInMillis();
        // Milliseconds are not cleared, so todayStart keeps the current millisecond.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        todayStart = c.getTimeInMillis();//today start
        List<String> ll = readLines(cachePath+"/.control");
        // Any count other than two non-blank lines is treated as no earlier report.
        if(ll.size()!=2){
            firstReportTime = -492;
            lastReportTime = -492;
        } else {
            firstReportTime = Long.valueOf(ll.get(0));
            lastReportTime = Long.valueOf(ll.get(1));
        }
        String loginfo = LogFormatter.INSTANCE.format(appinfo, attach, status, codetime);
        String baseinfo = LogFormatter.encode(loginfo);
        // A non-numeric status keeps -9999, so it counts as nonzero and is always uploaded.
        int result = -9999;
        try {
            result = Integer.valueOf(status);
        } catch (Exception e) {
            //非数字状态,保留默认值
        }
        // Example: status "0" whose last recorded report was yesterday, before todayStart, is
        // uploaded; a second "0" later today is skipped.
        if(result!=0||-492==firstReportTime||firstReportTime<todayStart){//非零状态,或今日尚未上报
            System.out.println("Upload Log == "+loginfo);
            if(isUploadSuccess(result,baseinfo)&&result==0){//上传成功,并且状态为0
                updateControlFile();
            }
        }
        // The result is false whatever happened to the upload.
        return false;
    }

}
