/*
 * Downloads one file from a URL into a temporary file in the target's folder, then renames it onto
 * the target path, while showing a horizontal progress dialog and holding a partial wake lock.
 * DownloadOBB builds the task on the UI thread of Unity's current activity, sets the target path
 * and runs it with the URL. onPreExecute takes the lock and shows the dialog, and doInBackground
 * streams the bytes and publishes progress. onPostExecute closes the dialog, releases the lock,
 * shows a toast on failure, and then starts DummyActivity whether or not the download succeeded.
 */
package com.obvovia.sevenpoint.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * The URL string goes in, each progress update is a pair of total bytes and bytes so far, and the
 * result is the saved path, or null on any failure.
 */
public class DownloadOBBTask extends AsyncTask<String, Integer, String> {

    private Context context;
    private ProgressDialog mProgressDialog;
    /**
     * DownloadOBB assigns this before execute, because doInBackground reads it as the destination
     * and returns it on success.
     */
    private String currentFilePath = "";
    private String currentTempFilePath = "";
    private PowerManager.WakeLock mWakeLock;

    /**
     * createTempFile puts a generated middle part between the prefix and this suffix, giving names
     * such as obbtemp12345.tmp in the target's folder.
     */
    private String fileExt = "tmp";
    private String filePrefix = "obbtemp";

    public DownloadOBBTask(Context context) {
        this.setContext(context);
    }

    /**
     * Setting a new context also builds a new dialog bound to it, so the dialog shown later
     * belongs to the latest context.
     */
    public void setContext(Context context) {
        this.context = context;
        initProgressDialog();
    }

    private void initProgressDialog(){
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Downloading...");
        mProgressDialog.setIndeterminate(false);
        // 100 is only a starting value; onProgressUpdate replaces it with the real byte count.
        mProgressDialog.setMax(100);
        // The user cannot close the dialog with back, so it stays up until onPostExecute closes
        // it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }

    public void closeProgressDialog() {
        mProgressDialog.cancel();
        mProgressDialog.dismiss();
    }

    @Override
    protected String doInBackground(String... sUrl) {
        String strUrl = sUrl[0];
        Log.v("OBBTask", "Full Url is " + strUrl);
        InputStream is = null;
        OutputStream os = null;
        File obbTempFile = null;
        try {
            URL url = new URL(strUrl);
            URLConnection conn = url.openConnection();
            conn.connect();

            int nFileLength = conn.getContentLength();
            Log.v("OBBTask", "File size is " + nFileLength);
            // getContentLength returns -1 when the server sends no length, so a download of
            // unknown size is rejected here and the task returns null.
            if (nFileLength <= 0) {
                throw new RuntimeException("content length is zero.");
            }

            is = conn.getInputStream();
            Log.v("OBBTask", "getInputStream");
            if(is==null){
                Log.v("OBBTask", "can't get file from server");
                throw new RuntimeException("stream is null");
            }

            File obbFile = new File(currentFilePath);
            if (!obbFile.getParentFile().exists()) {
                obbFile.getParentFile().mkdirs();
            }

            // Writing to a temp file keeps a half-written file off the target path until the full
            // length has arrived.
            obbTempFile = File.createTempFile(filePrefix, "." + fileExt, obbFile.getParentFile());
            currentTempFilePath = obbTempFile.getAbsolutePath();

            Log.v("OBBTask", "Temp path is " + currentTempFilePath);

            os = new FileOutputStream(obbTempFile);

            byte[] content = new byte[1024];
            int nTotalLen = 0;
            int len = 0;
            // Each chunk of up to 1024 bytes is written and then reported; a 3000-byte file
            // publishes (3000,1024), (3000,2048) and (3000,3000).
            while ((len = is.read(content)) > 0) {
                os.write(content, 0, len);
                nTotalLen += len;
                publishProgress(nFileLength, nTotalLen);
            }
            Log.v("OBBTask", "completed write");
            // A short read, such as 2048 of 3000 bytes, throws here, so the outer catch returns
            // null and the finally block deletes the partial temp file.
            if (nTotalLen != nFileLength) {
                throw new RuntimeException("got " + nTotalLen + " of " + nFileLength + " bytes.");
            }
            try {
                // The streams are closed before the rename so that every byte has been written to
                // the temp file first.
                is.close();
                os.close();

                //rename file to main file name
                Log.v("OBBTask", "Save to path: " + obbFile.getAbsolutePath());
                // After a successful rename the temp name no longer exists, so the cleanup in
                // finally skips it; after a failed rename it returns null and the temp file is
                // deleted.
                if (obbTempFile.renameTo(obbFile)) {
                    Log.v("OBBTask", "Save to path success...." + obbFile.getAbsolutePath());
                } else {
                    Log.v("OBBTask", "Save to path failed...." + obbFile.getAbsolutePath());
                    return null;
                }

            } catch (Exception e) {
                Log.v("OBBTask", "error:" + e.getMessage());
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (os != null) os.close();
                if (is != null) is.close();
            } catch (Exception e) {
                Log.v("OBBTask", "error:" + e.getMessage());
            }
            //a failed download leaves no temp file behind
            if (obbTempFile != null && obbTempFile.exists()) {
                obbTempFile.delete();
            }
        }

        return currentFilePath; //成功返回文件路径
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // take CPU lock to prevent CPU from going off if the user
        // presses the power button during download
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The lock keeps the CPU running while the screen is off, and onPostExecute releases it
        // after both success and failure, since failure returns null rather than throwing.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                getClass().getName());
        mWakeLock.acquire();
        mProgressDialog.show();
        mProgressDialog.setProgress(0);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);

        int nMax = mProgressDialog.getMax();

        // The first value of each pair is the total length, so the max changes only on the first
        // update of a download.
        if (nMax != progress[0].intValue()) {
            mProgressDialog.setMax(progress[0]);
        }

        mProgressDialog.setProgress(progress[1]);
    }

    @Override
    protected void onPostExecute(String path) {
        super.onPostExecute(path);

        Log.v("OBBTask", "Path is " + path);
        closeProgressDialog();

        //如果下载失败，则显示提示框
        if(path == null){
            Toast.makeText(getCurrentActivity(), "Bản cập nhật tải thất bại", Toast.LENGTH_SHORT).show();
        }
        mWakeLock.release();

        Intent intent = new Intent(getCurrentActivity(),DummyActivity.class);
        getCurrentActivity().startActivity(intent);
    }


    static Activity getCurrentActivity() {
        return UnityPlayer.currentActivity;
    }

    /**
     * Called from Unity. It moves to the UI thread because AsyncTask must be created and executed
     * there. Each call starts its own independent task.
     */
    static public void DownloadOBB(final String obbURL, final String obbPath) {

            getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final DownloadOBBTask downloadTask = new DownloadOBBTask(DownloadOBBTask.getCurrentActivity());
                    downloadTask.currentFilePath = obbPath;
                    downloadTask.execute(obbURL);
                }
            });

    }
}
