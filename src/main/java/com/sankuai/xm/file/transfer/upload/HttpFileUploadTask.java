/*
 * Uploads one local file to the file host with a single HTTP PUT, encrypting the bytes on the fly
 * when the file is marked as encrypted. prepare must run before uploadFile, because it fills
 * fileSize and md5 and writes the size and hash into transferContext. uploadFile builds auth
 * headers, streams at most fileSize bytes through a BodyWriter while reporting progress, then
 * parses the response. On success the parsed FileInfoBean is stored in transferContext; every
 * failure goes through fail, with the server code, the HTTP code or the exception message.
 */
package com.sankuai.xm.file.transfer.upload;

import android.text.TextUtils;

import com.sankuai.xm.base.util.IoUtil;
import com.sankuai.xm.file.bean.FileInfoBean;
import com.sankuai.xm.file.bean.SdkServerResult;
import com.sankuai.xm.file.bean.TransferContext;
import com.sankuai.xm.file.proxy.AuthHelper;
import com.sankuai.xm.file.util.FileLogUtil;
import com.sankuai.xm.file.util.Md5Util;
import com.sankuai.xm.integration.crypto.CryptoProxy;
import com.sankuai.xm.monitor.statistics.net.NetStatistics;
import com.sankuai.xm.network.http.BodyWriter;
import com.sankuai.xm.network.http.HttpConnection;
import com.sankuai.xm.network.http.HttpUtils;
import com.sankuai.xm.network.setting.SettingManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;

public class HttpFileUploadTask extends AbstractCommonUploadTask {
    protected String filePath;
    protected String fileName;
    protected int bizType;
    /**
     * Number of bytes declared and sent as the body. When encrypted it is the cipher length, not
     * the on-disk length, and it is only valid after prepare succeeds.
     */
    protected long fileSize;
    protected String md5;
    /**
     * Fixed at construction. It selects both the length calculation in prepare and the cipher
     * stream in the body writer.
     */
    protected boolean encrypted;

    public HttpFileUploadTask(final String mFilePath, final String mFileName, final int mBizType) {
        super(0, mBizType, 0, 0);
        filePath = mFilePath;
        bizType = mBizType;
        fileName = mFileName;
        encrypted = CryptoProxy.getInstance().isEncrypted(filePath);
    }

    @Override
    protected void createContext() {
        // Size and offset start at zero; prepare overwrites the file size once it is known.
        TransferContext context = new TransferContext();
        //datatype 9
        context.setDataType(9);
        context.setSaveType(2);
        context.setFilePath(filePath);
        context.setOffset(0L);
        context.setTransferredSize(0L);
        context.setFileSize(0L);
        context.setUploadType(3);
        context.setBizType((long) bizType);
        transferContext = context;
    }

    @Override
    public boolean prepare() {
        boolean result = false;
        File file = new File(filePath);
        // A missing file sets only the error code, while the later failures set both the result
        // and error codes.
        if (!file.exists()) {
            setErrorCode(11011);
            FileLogUtil.error("%s::prepare => file not exist", "LogCommonUploadTask");
        } else {
            //文件大小
            fileSize = file.length();
            if (encrypted) {
                fileSize = CryptoProxy.getInstance().getCipherLength(filePath, Cipher.ENCRYPT_MODE);
                // -1 from getCipherLength marks a failure to compute the encrypted length.
                if (fileSize == -1) {
                    setResultCode(11012);
                    setErrorCode(11012);
                    FileLogUtil.error("%s::prepare => failed in getting length of encrypted file", "LogCommonUploadTask");
                    return result;
                }
            }
            // The size is written to the context before the zero check, so a rejected empty file
            // still records 0.
            transferContext.setFileSize(fileSize);
            // Rejecting zero here also keeps the percentage division in the body writer from
            // dividing by zero.
            if (fileSize == 0) {
                setResultCode(11012);
                setErrorCode(11012);
                FileLogUtil.error("%s::prepare => file size is 0 path=%s", "LogCommonUploadTask", filePath);
                return result;
            }
            final long startTime = System.currentTimeMillis();
            // The hash is taken over the file at filePath as stored, not over the stream produced
            // in uploadFile. The time it took is recorded in the statistics.
            md5 = Md5Util.getFileMd5(filePath, new AtomicBoolean(false));
            transferContext.getStatisticsInfo().calculateMD5Time = System.currentTimeMillis() - startTime;
            if (TextUtils.isEmpty(md5)) {
                setResultCode(11014);
                setErrorCode(11014);
                FileLogUtil.error("%s::prepare => calculate md5 failed", "LogCommonUploadTask");
                return result;
            }

            FileLogUtil.info("%s::prepare => size: %d, md5: %s", "LogCommonUploadTask", fileSize, md5);
            transferContext.getFileMeta().setSize(fileSize);
            transferContext.getFileMeta().setMd5(md5);
            result = true;
        }
        return result;
    }

    @Override
    public boolean uploadFile() {
        String url = SettingManager.getInstance().getEnvironment().getFileHost(false);
        url += "/xs/file/v1";
        String contentType = getContentType();
        String requestId = UUID.randomUUID().toString();
        NetStatistics statistics = NetStatistics.create();
        // Prefix reused in every fail message, so failures carry the URL and auth info.
        String statisticsRequest = "url:" + url + " auth:" + AuthHelper.getAuthInfo(null) + " ";

        HttpConnection httpConnection = null;
        boolean result = false;
        try {
            transferContext.getStatisticsInfo().url = url;
            httpConnection = HttpUtils.openConnection(url);
            Map<String, String> headers = AuthHelper.getHeaders(null);

            // Content-Type and name are passed to signHeaders together with the auth headers, and
            // only the returned map is applied to the connection.
            headers.put("Content-Type", contentType);
            headers.put("name", fileName);

            final Map<String, String> headerMap = AuthHelper.signHeaders(url, headers);
            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                httpConnection.setHeader(entry.getKey(), entry.getValue());
            }
            httpConnection.setHeader("Connection", "Keep-Alive");
            // The declared length is fileSize, which is why the writer below never emits more than
            // fileSize bytes.
            httpConnection.setHeader("Content-length", String.valueOf(fileSize));
            httpConnection.setHeader("Request-Id", requestId);
            httpConnection.setHeader("name", fileName);
            httpConnection.setHeader("secure", "false");
            httpConnection.setRequestMethod("PUT");
            httpConnection.setConnectTimeout(30000);
            httpConnection.setReadTimeout(30000);
            httpConnection.setDoOutput(true);
            httpConnection.setChunkedStreamingMode(0);
            statistics.url(httpConnection.getUrl()).requestHeaders(httpConnection.getRequestHeaders()).requestSize(fileSize);
            httpConnection.setBodyWriter(new BodyWriter() {
                                  @Override
                                  public void writeTo(OutputStream out) {
                                      BufferedOutputStream bos = null;
                                      InputStream input = null;
                                      try {
                                          bos = new BufferedOutputStream(out);
                                          input = new BufferedInputStream(new FileInputStream(filePath));
                                          if (encrypted) {
                                              input = CryptoProxy.getInstance().getCipherInputStream(input, Cipher.ENCRYPT_MODE);
                                          }
                                          // Reads in 1024-byte blocks.
                                          byte[] data = new byte[4 * 256];
                                          int percent = -1;
                                          long totalProcess = 0;
                                          int count;
                                          while ((count = input.read(data, 0, data.length)) > 0) {
                                              totalProcess += count;
                                              // This trims the final block so the body matches the
                                              // declared length. Example: fileSize 2000 with two
                                              // 1024-byte reads gives totalProcess 2048, so 1024 -
                                              // 48 = 976 bytes are written and the total is
                                              // exactly 2000.
                                              if (totalProcess > fileSize) {
                                                  bos.write(data, 0, count - (int)(totalProcess - fileSize));
                                              } else {
                                                  bos.write(data, 0, count);
                                              }

                                              // Integer percentage of the declared size. Example:
                                              // 1024 of 2000 gives 51.
                                              int per = (int) (totalProcess * 100 / fileSize);
                                              // onProgress fires only when the whole percent
                                              // rises, so there are at most 101 callbacks. A log
                                              // line appears only when the percent lands exactly
                                              // on a multiple of 20, so with 1024-byte steps on
                                              // 2000 bytes only 100 is logged.
                                              if (per > percent) {
                                                  percent = per;
                                                  onProgress(totalProcess, fileSize);
                                                  if (percent % 20 == 0) {
                                                      FileLogUtil.info("%s::uploadFile => percent: %d [task id: %d]", "LogCommonUploadTask", percent, transferContext.getTaskId());
                                                  }
                                              }
                                              // Stops once the declared size is sent and ignores
                                              // any bytes the stream still holds.
                                              if (totalProcess >= fileSize) {
                                                  break;
                                              }
                                          }
                                          bos.flush();
                                      } catch (Exception e) {
                                          FileLogUtil.exception(requestId, e);
                                      } finally {
                                          // Only the file stream is closed here; bos wraps the
                                          // connection's output stream.
                                          IoUtil.closeQuietly(input);
                                      }
                                  }
                              }
            );
            final int httpCode = httpConnection.getResponseCode();
            transferContext.setHttpCode(httpCode);
            String strResult = readResponse(httpConnection.getInputStream());
            // Statistics are reported for every response code. The response size is the byte
            // length of the string in the platform default charset, or 0 when the string is null.
            statistics.type(102).sampleRate(1f).responseHeaders(httpConnection.getResponseHeaders()).responseSize(strResult != null ? strResult.getBytes().length : 0L).report();
            // A 200 or 201 response can still carry an error flag in its body, so the body is
            // parsed before success is decided.
            if (httpCode == 200 || httpCode == 201) {
                SdkServerResult sdkResult = new SdkServerResult();
                sdkResult.parse(strResult);
                if (sdkResult.isError()) {
                    FileLogUtil.error("%s::upload => code: %d, message: %s", "LogCommonUploadTask", sdkResult.getCode(), sdkResult.getMessage());
                    fail(sdkResult.getCode(), statisticsRequest + "LogCommonUploadTask upload single file error error is " + sdkResult.getMessage(), requestId);
                    // The server's own code is kept in the context apart from the HTTP code set
                    // above.
                    transferContext.setServerErrorCode(sdkResult.getCode());
                    result = false;
                } else {
                    FileInfoBean info = new FileInfoBean();
                    //文件信息
                    info.parse(sdkResult.getData());
                    transferContext.setFileInfo(info);
                    result = true;
                }
            } else {
                // Any other HTTP code fails with that code as the reason, and result stays false.
                FileLogUtil.error("%s::upload => httpCode: %d", "LogCommonUploadTask", httpCode);
                fail(httpCode, statisticsRequest + "http code:" + String.valueOf(httpCode), requestId);
            }
        } catch (Exception e) {
            // Any exception, including one raised while setting headers, fails without a code and
            // returns false.
            FileLogUtil.exception(requestId, e);
            fail(statisticsRequest + e.getMessage(), requestId);
        } finally {
            // The connection is released on every path; a failure to disconnect is only logged.
            if (httpConnection != null) {
                try {
                    httpConnection.disconnect();
                } catch (Exception ex) {
                    FileLogUtil.warn("%s::close connection exception: %s", "LogCommonUploadTask", ex.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * The returned value is sent as the Content-Type header and passed into signing, so overriding
     * it changes both.
     */
    public String getContentType() {
        return "application/octet-stream";
    }
}
