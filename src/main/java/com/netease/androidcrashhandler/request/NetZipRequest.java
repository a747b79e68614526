/*
 * Builds a multipart/form-data upload of one crash zip file plus its JSON parameters, and handles
 * the server's reply. send() queues the request with RequestDispatcher only when the config and
 * switch checks allow it. onInterruptHandle then receives the output stream and writes the
 * parameter parts followed by the file part. zipFileName and params must be set beforehand,
 * because body writing, MD5 injection and response handling all read them; a 200 reply deletes the
 * local zip.
 */
package com.netease.androidcrashhandler.request;

import android.text.TextUtils;

import com.netease.androidcrashhandler.config.ConfigManager;
import com.netease.androidcrashhandler.report.CrashReportManager;
import com.netease.androidcrashhandler.switches.SwitchManager;
import com.netease.androidcrashhandler.util.FileMd5Util;
import com.netease.androidcrashhandler.util.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetZipRequest extends BaseRequest {
    /**
     * Put before the boundary token at the start of each part; the closing delimiter also puts it
     * after the token, as multipart syntax requires.
     */
    private String boundaryPrefix = "--";
    private String lineBreak = "\r\n";
    private String contentType = "multipart/form-data";
    private String zipFileName = null;
    /**
     * Held by reference, so the zip_md5 key that setZipFileMd5ToParams adds also appears in the
     * caller's object.
     */
    private JSONObject params = null;

    public NetZipRequest() {
        Map<String, String> headers = new HashMap<String, String>();
        // This token must match the literal one written in handleParams and handleFiles, where
        // body lines add two more dashes in front of it.
        headers.put("Content-Type", contentType + "; boundary=--------------------------THISISFORMBOUNDARY");
        setHeaders(headers);
    }

    public void setZipFileName(String zipFileName) {
        this.zipFileName = zipFileName;
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }

    /**
     * Writes one form-data part per params key and returns true only if the whole block reached
     * the stream. Parts are built in memory first, so a failure while building them, such as a
     * non-numeric crash_time throwing NumberFormatException, writes nothing.
     */
    private boolean handleParams(DataOutputStream dos) {
        boolean ret = false;
        if (params == null || params.length() <= 0) {
            Logger.log("trace", "NetZipRequest [handleParams] param error");
            return ret;
        }
        // Runs before the keys are iterated, so the zip_md5 key it adds is sent as a part too.
        setZipFileMd5ToParams();
        StringBuilder paramsSB = new StringBuilder();
        try {
            if (params != null && params.length() > 0) {
                Iterator<String> keys = params.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = params.getString(key);
                    if ("crash_time".equals(key)) {
                        // 此处计算时差，传过去的是时差信息
                        long crashTime = Long.parseLong(value);
                        // crash_time is sent as elapsed milliseconds rather than the stored
                        // timestamp: a crash_time of 1000 read when the clock is 5000 is sent as
                        // 4000. params itself keeps the original value.
                        long diffTime = System.currentTimeMillis() - crashTime;
                        value = diffTime + "";
                        Logger.log("trace", "NetZipRequest [handleParams] crashTime=" + crashTime + ", time=" + diffTime);
                    }
                    paramsSB.append(boundaryPrefix);
                    paramsSB.append("--------------------------THISISFORMBOUNDARY");
                    paramsSB.append(lineBreak);
                    paramsSB.append("Content-Disposition: form-data; name=\"");
                    paramsSB.append(key);
                    paramsSB.append("\"");
                    // A blank line ends the part headers; the value that follows is the part body.
                    paramsSB.append(lineBreak+lineBreak);
                    paramsSB.append(value);
                    paramsSB.append(lineBreak);

                    Logger.log("trace", key + " = " + value);
                }
            }
            Logger.log("trace", "paramsSB=" + paramsSB.toString());
            dos.write(paramsSB.toString().getBytes("UTF-8"));
            dos.flush();
            ret = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Writes the file part and the closing delimiter. It returns false without writing anything
     * when zipFileName is empty or the file does not exist.
     */
    private boolean handleFiles(DataOutputStream dos) {
        boolean ret = false;
        Logger.log("trace", "NetZipRequest [handleFiles]");
        if (TextUtils.isEmpty(zipFileName)) {
            return ret;
        }
        Logger.log("trace", "NetZipRequest [handleFiles] mZipFileName=" + zipFileName);
        File file = new File(zipFileName);
        if (file == null || !file.exists()) {
            return ret;
        }
        InputStream fis = null;
        StringBuilder filesSB = new StringBuilder();
        filesSB.append(boundaryPrefix);
        filesSB.append("--------------------------THISISFORMBOUNDARY");
        filesSB.append(lineBreak);
        // filename carries zipFileName exactly as set, including any directory path.
        filesSB.append("Content-Disposition: form-data; name=\"zipfile\"; filename=\"" + zipFileName + "\"" + lineBreak);
        filesSB.append("Content-Type:application/octet-stream" + lineBreak);
        filesSB.append(lineBreak); //头字段请求结束,此时需要换行----记住了此处一定要换行

        Logger.log("trace", "NetZipRequest [handleFiles] filesSB=" + filesSB.toString());
        try {
            dos.write(filesSB.toString().getBytes("UTF-8"));
            fis = new FileInputStream(file);
            int bytes = 0;
            byte[] bufferOut = new byte[1024];
            // Copies the file in 1024-byte chunks, writing only the count read each time, so the
            // last partial chunk is not padded.
            while ((bytes = fis.read(bufferOut)) != -1) {
                dos.write(bufferOut, 0, bytes);
            }
            fis.close();
            fis = null;
            dos.writeBytes(lineBreak);//这里要换行，结尾的boundary后面还要跟boundaryPrefix
            // The closing delimiter is dashes, the token, then dashes again, and it must be the
            // last thing in the body.
            String endData = boundaryPrefix + "--------------------------THISISFORMBOUNDARY" + boundaryPrefix + lineBreak;
            dos.write(endData.getBytes());
            dos.flush();
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                    fis = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public void onResponseHandle(HttpResponse response) {
        Logger.log("trace", "NetZipRequest [onResponseHandle] mZipFileName = " + zipFileName);
        // A null response returns early, with no callback, no file deletion and no upload-state
        // update.
        if (response == null) {
            Logger.log("trace", "NetZipRequest [onResponseHandle] mZipFileName = " + zipFileName + ", 上传失败");
            return;
        }
        int responseCode = response.getCode();
        Logger.log("trace", "NetZipRequest [onResponseHandle] mZipFileName = " + zipFileName + ", 上传成功 code=" + responseCode);
        if (200 == responseCode) {
            // On a 200 reply the body is read only to be logged; its content is not parsed or
            // checked.
            InputStream is = response.getInputStream();
            if (is != null) {
                try {
                    InputStreamReader isr = new InputStreamReader(is, "utf-8");
                    BufferedReader br = new BufferedReader(isr);
                    String str = null;
                    StringBuilder builder = new StringBuilder();
                    while ((str = br.readLine()) != null) {
                        builder.append(str);
                    }
                    Logger.log("trace", "NetZipRequest [onResponseHandle] 请求内容=" + builder.toString());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Logger.log("trace", "NetZipRequest [onResponseHandle] response InputStream is null");
            }
        }
        // The callback fires with the same fixed arguments for any non-null response, whatever the
        // status code.
        RequestCallback callback = getCallback();
        if (callback != null) {
            callback.onResult(1, "info");
        }

        // Only a 200 removes the local zip; any other code leaves it on disk.
        if (200 == responseCode) {
            // 成功了，本地有必要把上传了的zip包给删除掉
            File file = new File(zipFileName);
            if (file != null && file.exists()) {
                Logger.log("trace", "NetZipRequest [onResponseHandle] 已上传成功，本地删除zip包=" + zipFileName);
                file.delete();
            }
        }

        // 把zip上传状态修改
        Logger.log("trace", "NetZipRequest [onResponseHandle] 修改zip包上传状态");
        // Runs for every non-null response, so the upload state is updated even when the code is
        // not 200.
        CrashReportManager.getInstance().updateZipUploadState(zipFileName);
    }

    /**
     * Adds zip_md5 to params only when zipFileName is set, params is non-empty, the file exists
     * and its hash is non-empty; otherwise params is left unchanged.
     */
    private void setZipFileMd5ToParams() {
        Logger.log("trace", "NetZipRequest [setZipFileMd5ToParams] start");
        if (TextUtils.isEmpty(zipFileName)) {
            Logger.log("trace", "NetZipRequest [setZipFileMd5ToParams] mZipFileName error");
            return;
        }

        if (params == null || params.length() <= 0) {
            Logger.log("trace", "NetZipRequest [setZipFileMd5ToParams] mCfgFileContent error");
            return;
        }

        File file = new File(zipFileName);
        String zipFileMd5 = null;
        if (file != null && file.exists()) {
            zipFileMd5 = FileMd5Util.getFileMd5(file);
        }
        Logger.log("trace", "NetZipRequest [setZipFileMd5ToParams] zipFileMd5 = " + zipFileMd5);
        if (!TextUtils.isEmpty(zipFileMd5)) {
            try {
                params.put("zip_md5", zipFileMd5);
            } catch (JSONException e) {
                Logger.log("trace", "NetZipRequest [setZipFileMd5ToParams] JSONException = " + e.toString());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onInterruptHandle(String url, Object outputObject) {
        Logger.log("trace", "NetZipRequest [onInterruptHandle]");
        // outputObject is cast to OutputStream. The parameters are written before the file part,
        // and handleFiles runs even when handleParams returns false.
        DataOutputStream dos = new DataOutputStream((OutputStream) outputObject);
        handleParams(dos);
        handleFiles(dos);
    }

    @Override
    public Object call() throws Exception {
        return send();
    }

    public Integer send() throws Exception {
        Logger.log("trace", "NetZipRequest [call]");
        // Queues the request only when uploading is enabled and either the switch is off or
        // filtering is disabled. For example, with upload on, switch on and filter on, the request
        // is skipped.
        if (ConfigManager.getInstance().isUploadEnabled()
                && (!SwitchManager.getInstance().isSwitchOn() || !ConfigManager.getInstance().isFilterEnabled())) {
            RequestDispatcher.getInstance().addRequest(this);
        } else {
            Logger.log("trace", "NetZipRequest [call] 无需发起请求");
        }
        // Returns 1 whether or not the request was queued, so callers cannot tell from the result.
        return 1;
    }
}
