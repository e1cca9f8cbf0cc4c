/*
 * Runs a photo-taking or album-picking flow for an activity and reports the result. startCamera or
 * choiceFromAlbum launches an intent and records the activity and a timestamp, and the camera path
 * also records its output URI, all in the single enum instance. The host activity must forward its
 * result to onActivityResult, which corrects rotation, writes a JPEG thumbnail named after that
 * timestamp under the app's files/temp, and passes both paths to the registered
 * TakeResultListener. The generateCallback methods format outcomes as a JavaScript call for a web
 * page. Because the state is shared, starting a new flow overwrites the previous one's timestamp
 * and URIs.
 */
package com.yy.yyudbsec.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.entity.PhotoBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The single constant is the only holder of the flow state, so every caller works through
 * PictureUtils.INSTANCE.
 */
public enum PictureUtils {
    INSTANCE,
    ;

    public static final int CHOICE_FROM_ALBUM_REQUEST_CODE = 4;
    public static final int TAKE_PHOTO_REQUEST_CODE = 3;
    private static final int CROP_PHOTO_REQUEST_CODE = 5;
    //String参数传入函数时，此处为 js 的 window.unifiedResultToWeb() 函数
    private static final String RESULT_TO_WEB_STRING = "javascript:try{window.unifiedResultToWeb('%s' , '%s');}catch(e){if(console)console.log(e)}";
    private Activity mContext = null;
    /**
     * Set when a flow starts and reused for every temp file of that flow, so <ts>.jpg,
     * <ts>_thumbnail.jpg and <ts>_crop.jpg share one prefix.
     */
    private long currentTimeMillis = 0;
    /**
     * Written only by startCamera and read when the TAKE_PHOTO result arrives.
     */
    private Uri photoUri = null;
    /**
     * Written by cropPhoto and checked when the crop result arrives.
     */
    private Uri photoOutputUri = null;
    private TakeResultListener listener;

    /**
     * A null URI yields "" but an unresolvable one yields null, so callers see two different empty
     * results.
     */
    public static String getFilePathWithUri(Uri dataUri, Activity activity) {
        if (dataUri == null) {
            return "";
        }
        File file = getFileWithUri(dataUri, activity);
        if (file == null) {
            return null;
        }
        return file.getPath();
    }

    /**
     * The same authority string is used to build camera URIs and to recognise them in
     * getFileWithUri and parseOwnUri.
     */
    public static String getFileProviderName(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    /**
     * Only content and file schemes resolve; any other scheme, or an empty resolved path, returns
     * null.
     */
    public static File getFileWithUri(Uri uri, Activity activity) {
        String path = null;
        String scheme = uri.getScheme();

        // 以 content:// 开头的，比如 content://com.android.providers.media.documents/document/image%3A235700
        // 查询 _data 列，或解析本应用 FileProvider 的 URI
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String[] projection = {MediaStore.Files.FileColumns.DATA};
            Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
            cursor.moveToFirst();
            // getColumnIndex returns -1 when the provider has no _data column; only then is this
            // app's own FileProvider URI parsed instead.
            int columnIndex = cursor.getColumnIndex(projection[0]);
            if (columnIndex >= 0) {
                path = cursor.getString(columnIndex);
            } else if (TextUtils.equals(uri.getAuthority(),getFileProviderName(activity))) {
                path = parseOwnUri(activity,uri);
            }
            cursor.close();
        }

        // 以 file:// 开头的，直接取路径
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        }

        if (!TextUtils.isEmpty(path)) {
            return new File(path);
        }

        return null;
    }


    private File getInnerFile() {
        // Internal files directory, the parent of the temp folder used for all photo files here.
        return GalneDexApplication.instance.getFilesDir();
    }

    /**
     * For this app's authority, the "camera_photos/" text is removed from the URI path and the
     * result is returned as an absolute path; other URIs return their raw path.
     */
    public static String parseOwnUri(Context context,Uri uri) {
        if (uri == null){
            return null;
        }
        if (TextUtils.equals(uri.getAuthority(), getFileProviderName(context))) {
            File file = new File(uri.getPath().replace("camera_photos/",""));
            return file.getAbsolutePath();
        } else {
            return uri.getPath();
        }
    }

    /**
     * Decodes the whole image into memory and re-encodes it as JPEG at quality 70. If decoding
     * yields null, no file is written; write errors are only printed.
     */
    public static void qualityCompress(String path, File thumbNailFile) {
        //进行有损压缩
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap newBitmap = BitmapFactory.decodeFile(path);
        if (newBitmap != null) {
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(thumbNailFile);
                fos.write(baos.toByteArray());
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     ** 从相册获取图片
     ** @param activity
     */
    public void choiceFromAlbum(Activity activity) {
        mContext = activity;
        mContext = activity;
        // The timestamp set here later names the thumbnail file in the album branch of
        // onActivityResult.
        currentTimeMillis = System.currentTimeMillis();
        Intent choiceFromAlbumIntent = new Intent();
        choiceFromAlbumIntent.setAction(Intent.ACTION_PICK);
        choiceFromAlbumIntent.setType("image/*");
        // The result comes back to the host activity with request code 4, which onActivityResult
        // handles.
        activity.startActivityForResult(choiceFromAlbumIntent, CHOICE_FROM_ALBUM_REQUEST_CODE);
    }

    /*
     ** 图片裁剪
     ** @param uri
     */
    public void cropPhoto(Uri uri) {
        // Relies on mContext and currentTimeMillis set by an earlier startCamera or
        // choiceFromAlbum; the cropped image goes to temp/<ts>_crop.jpg.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File cropFile = new File(getInnerFile(), "/temp/" + currentTimeMillis + "_crop.jpg");
        photoOutputUri = Uri.fromFile(cropFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoOutputUri);
        mContext.startActivityForResult(intent, CROP_PHOTO_REQUEST_CODE);
    }

    /*
     ** 结果回调：用户取消拍照
     ** @param callbackId
     */
    public String generateCallbackCancelString(String callbackId) {
        // Code 2 with "cancel" marks the cancelled outcome; the Gson JSON becomes the second
        // quoted argument of unifiedResultToWeb after callbackId.
        PhotoBean photoBean = new PhotoBean();
        photoBean.code = (2);
        photoBean.msg = ("cancel");
        String strCallbackSuc = String.format(RESULT_TO_WEB_STRING, callbackId, new Gson().toJson(photoBean));
        return strCallbackSuc;
    }

    /*
     ** 结果回调：用户拍照成功
     ** @param callbackId
     ** @param filePath
     */
    public String generateCallbackString(String callbackId, String filePath, String localFileName) {
        // Code 1 marks success and carries one detail entry, holding the Base64 thumbnail and the
        // given local file name.
        PhotoBean photoBean = new PhotoBean();
        photoBean.code = (1);
        photoBean.msg = ("success");
        PhotoBean.PhotoDetailBean bean = new PhotoBean.PhotoDetailBean();
        String str64 = Base64Utils.fileToBase64(filePath);
        if (!TextUtils.isEmpty(str64)) {
            // Newlines are removed because the value ends up inside a single-quoted JavaScript
            // string, where a raw line break would break the script.
            bean.thumbnail = str64.replace("\n", "");
        } else {
            bean.thumbnail = ("");
        }
        bean.localFileName = (localFileName);
        List<PhotoBean.PhotoDetailBean> list = new ArrayList<>();
        list.add(bean);
        photoBean.data = (list);
        String strCallbackSuc = String.format(RESULT_TO_WEB_STRING, callbackId, new Gson().toJson(photoBean));
        return strCallbackSuc;
    }

    /*
     ** 当activity返回结果时调用本方法
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancel calls takeCancel for any request code, including crop.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (listener != null) {
                listener.takeCancel();
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // Any result code other than OK or CANCELED is ignored.
            switch (requestCode) {
                case TAKE_PHOTO_REQUEST_CODE:
                    //旋转图片
                    ImageRotateUtil.of().correctImage(mContext, photoUri);
                    //获取应用内部文件目录，创建temp文件夹
                    File tempFile = new File(getInnerFile(), "/temp/");
                    //如果文件夹不存在，则创建文件夹
                    if (!tempFile.exists()) {
                        tempFile.mkdirs();
                    }
                    //创建缩略图存放文件
                    File thumbnailFile = new File(getInnerFile(), "/temp/" + currentTimeMillis + "_thumbnail.jpg");
                    // On API 24+ photoUri is a content URI of this app's FileProvider, resolved
                    // through the _data query or parseOwnUri.
                    String picPath = getFilePathWithUri(photoUri, mContext);
                    Log.e("onActivityResult", "getRealPathFromUri: " + picPath);
                    qualityCompress(picPath, thumbnailFile);
                    if (listener != null) {
                        // The thumbnail path comes first, then the full-size picture path.
                        listener.takeSuccess(thumbnailFile.getAbsolutePath(), picPath);
                    }
                    break;
                case CHOICE_FROM_ALBUM_REQUEST_CODE:
                    if (data.getData() == null) {
                        // A result with no picked URI returns without notifying the listener.
                        return;
                    }
                    //获取应用内部文件目录，创建temp文件夹
                    File tempFileDir = new File(getInnerFile(), "/temp/");
                    // 如果文件夹不存在，则创建文件夹
                    if (!tempFileDir.exists()) {
                        tempFileDir.mkdirs();
                    }
                    //创建缩略图存放文件
                    File file = new File(getInnerFile(), "/temp/" + currentTimeMillis + "_thumbnail.jpg");
                    String path = getFilePathWithUri(data.getData(), mContext);
                    // Album images are rotated by file path, whereas camera images are rotated by
                    // URI.
                    ImageRotateUtil.of().correctImageWithAlbum(mContext, path);
                    Log.e("onActivityResult", "getRealPathFromUri: " + path);

                    qualityCompress(path, file);
                    if (listener == null) {
                        return;
                    }

                    listener.takeSuccess(file.getAbsolutePath(), path);
                    break;

                //图片裁剪结果
                case CROP_PHOTO_REQUEST_CODE:

                    // Crop results are only checked and logged; nothing is passed to the listener.
                    if (new File(photoOutputUri.getPath()).exists()) {
                        //裁剪过后的图片路径
                        String photoPath = photoOutputUri.getPath();
                        Log.e("onActivityResult", "path: " + photoPath);

                    } else {
                        Toast.makeText(mContext, "找不到照片", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }

        }
    }

    public void setTakeResultListener(TakeResultListener listener) {
        this.listener = listener;
    }

    public void startCamera(Activity activity) {
        mContext = activity;
        currentTimeMillis = System.currentTimeMillis();
        // The camera writes its full-size image to temp/<ts>.jpg; the parent directory is created
        // first so the camera app can write there.
        File tempImagesdDir = new File(getInnerFile(), "/temp/" + currentTimeMillis + ".jpg");
        //判断临时目录是否存在
        if (!tempImagesdDir.getParentFile().exists()) {
            tempImagesdDir.getParentFile().mkdirs();
        }
        //适配安卓7.0的照相功能
        // Android 7.0 系统解决拍照的问题
        if (Build.VERSION.SDK_INT >= 24) {
            photoUri = FileProvider.getUriForFile(activity, getFileProviderName(activity), tempImagesdDir);
        } else {
            photoUri = Uri.fromFile(tempImagesdDir);
        }

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // setFlags replaces any existing flags with read permission for the camera app on the
        // output URI.
        cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        activity.startActivityForResult(cameraIntent, TAKE_PHOTO_REQUEST_CODE);
    }

    /**
     * Receives the outcome of a camera or album flow: both absolute paths on success, or a cancel
     * signal.
     */
    public interface TakeResultListener {
        public void takeSuccess(String thumbnailFile, String filePath);

        public void takeCancel();

    }


}
