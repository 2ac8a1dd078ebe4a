/*
 * Downloads one file over HTTP into a ".tmp" file beside the target and renames it into place once
 * all bytes are written, so the target never holds a partial file. Subclasses change three hooks:
 * resolveUrl for the address, needsAuth for the signed headers, and isResumable to continue an
 * existing ".tmp" file with a Range request. createContext must run before start, which records
 * the HTTP code, size and progress in the shared context and returns errorCode (0 on success).
 */
package com.sankuai.xm.file.transfer.download.im;

import android.text.TextUtils;

import com.sankuai.xm.base.util.IoUtil;
import com.sankuai.xm.file.bean.TransferContext;
import com.sankuai.xm.file.proxy.AuthHelper;
import com.sankuai.xm.file.transfer.TransferTask;
import com.sankuai.xm.file.util.FileLogUtil;
import com.sankuai.xm.network.http.HttpConnection;
import com.sankuai.xm.network.http.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;

/**
 * Downloads a file of the IM file server into savePath (a folder, with fileName, or the file
 * itself). The data goes to "<target>.tmp" first and is renamed when complete. Error codes: the
 * HTTP status, or 11016 when the transfer itself failed.
 */
public class ImDownloadTask extends TransferTask {
    protected final String token;
    protected final long bizType;
    protected final String url;
    protected final String fileName;
    protected final String savePath;
    protected final String extra;

    public ImDownloadTask(String token, long bizType, String url, String fileName, String savePath, String extra) {
        // The retry count, net type and context given to the base are all 0; the 30000 ms timeout
        // matches the connect and read timeouts set in start.
        super(0, 30000L, 0, 0);
        this.token = token;
        this.bizType = bizType;
        this.url = url;
        this.fileName = fileName;
        this.savePath = savePath;
        this.extra = extra;
    }

    public String getTaskKey() {
        return transferContext.getKey();
    }

    @Override
    public void createContext() {
        TransferContext context = new TransferContext();
        context.setDataType(9);
        context.setBizType(bizType);
        context.setFilePath(getTargetFile().getAbsolutePath());
        transferContext = context;
    }

    protected File getTargetFile() {
        File save = new File(savePath);
        // With no fileName, savePath itself is the target file; otherwise the file goes inside the
        // savePath folder.
        return TextUtils.isEmpty(fileName) ? save : new File(save, fileName);
    }

    protected String resolveUrl() {
        return url;
    }

    protected boolean needsAuth() {
        return true;
    }

    protected boolean isResumable() {
        return false;
    }

    @Override
    public int start() {
        setState(1);
        String requestId = UUID.randomUUID().toString();
        File target = getTargetFile();
        // The temporary file sits beside the target, so the final renameTo stays within one
        // folder.
        File temp = new File(target.getAbsolutePath() + ".tmp");
        HttpConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            String fullUrl = resolveUrl();
            transferContext.getStatisticsInfo().url = fullUrl;
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // The offset is non-zero only when resuming is allowed and a ".tmp" file exists; e.g.
            // a 1000-byte ".tmp" file gives offset 1000 and the header "bytes=1000-".
            long offset = isResumable() && temp.exists() ? temp.length() : 0L;
            // A leftover ".tmp" file that is not being resumed is removed so that it starts empty.
            if (offset == 0L && temp.exists()) {
                temp.delete();
            }
            connection = HttpUtils.openConnection(fullUrl);
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (needsAuth()) {
                Map<String, String> headers = AuthHelper.signHeaders(fullUrl, AuthHelper.getHeaders(null));
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    connection.setHeader(e.getKey(), e.getValue());
                }
            }
            if (offset > 0) {
                connection.setHeader("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            transferContext.setHttpCode(code);
            // 206 is the answer to a Range request; any other code except 200 becomes the error
            // code itself.
            if (code != 200 && code != 206) {
                fail(code, "download http code " + code, requestId);
                return errorCode;
            }
            // A 200 reply carries the whole file even if a range was asked for, so the offset
            // drops to 0 and the ".tmp" file is overwritten, not appended to.
            if (code == 200) {
                offset = 0L;
            }
            long length = connection.getContentLength();
            // Resumed total = offset + remaining length; e.g. offset 1000 with Content-Length 500
            // gives 1500. An unknown length (-1) leaves the total at -1.
            long total = length >= 0 ? offset + length : -1;
            transferContext.setFileSize(total);
            in = connection.getInputStream();
            // The append flag follows the offset, so the new bytes go after the ones already
            // saved.
            out = new FileOutputStream(temp, offset > 0);
            byte[] buf = new byte[8192];
            long done = offset;
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                done += n;
                // When the total is unknown, the bytes done so far are reported as the total.
                onProgress(done, total > 0 ? total : done);
            }
            // The stream is closed before the rename and set to null so that the finally block
            // does not close it again.
            out.close();
            out = null;
            // An existing target is removed first, because renameTo may fail when the destination
            // exists.
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                fail(11016, "can not move download to " + target, requestId);
                return errorCode;
            }
            setResultCode(0);
            setState(7);
        } catch (Exception e) {
            // Any exception (network, file or URL) ends as error 11016, and the ".tmp" file is
            // kept, which a resumable download can continue later.
            FileLogUtil.exception(requestId, e);
            fail(11016, "download failed: " + e, requestId);
        } finally {
            IoUtil.closeQuietly(in);
            IoUtil.closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return errorCode;
    }
}
