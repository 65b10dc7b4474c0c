/*
 * Downloads one encrypted template archive and installs it under the app's template directory.
 * execute sends the message, service and template identifiers as encrypted headers. It then hands
 * a 200 reply to saveTemplateResponse, whose true or false becomes the result "Y" or "N". That
 * method streams the body to a temp zip and checks its size against Content-Length. It then
 * decrypts the zip with the task key into a second zip, confirms the target folder stays inside
 * the template directory, replaces any existing folder for that version and extracts. The temp
 * folder is deleted only after a successful extraction.
 */
package com.wellevel.mpost.alime.e.sync;

import android.content.Context;
import android.util.Log;

import com.wellevel.mpost.alime.storage.CommonUtil;
import com.wellevel.mpost.alime.storage.DeviceUtil;
import com.wellevel.mpost.common.util.ZipExtractor;
import com.wellevel.mpost.alime.e.network.HttpClientHelper;
import com.wellevel.mpost.common.security.Crypto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class TemplateDownloadRequest extends SyncTask {
    private String messageSendSeqno = "";
    private String serverContext2 = "";
    private String serviceSeqno = "";
    private String templateNo = "";
    private String templateVersion = "";

    /**
     * serviceSeqno, templateNo and templateVersion are sent as headers and are also used as path
     * segments of the install folder.
     */
    TemplateDownloadRequest(Context context, SyncType syncType, String messageSendSeqno, String serverContext2, String serviceSeqno, String templateNo, String templateVersion) {
        super(context, syncType);
        this.messageSendSeqno = messageSendSeqno;
        this.serverContext2 = serverContext2;
        this.serviceSeqno = serviceSeqno;
        this.templateNo = templateNo;
        this.templateVersion = templateVersion;
    }

    @Override
    void setRequestHeaders(HttpGet request) {
        request.setHeader("iMessageSendSeqno", encrypt(messageSendSeqno));
        request.setHeader("serverContext", encrypt(serverContext2));
        request.setHeader("serviceSeqno", encrypt(serviceSeqno));
        request.setHeader("TEMPLATE_NO", encrypt(templateNo));
        request.setHeader("TEMPLATE_VERSION", encrypt(templateVersion));
    }

    @Override
    String getUrl() {
        return "/imp/device/templateDownload.sp";
    }

    @Override
    boolean requiresKey() {
        return true;
    }

    @Override
    void prepare() {
    }

    @Override
    void execute() throws IOException {
        DefaultHttpClient client = HttpClientHelper.getInstance(context).createClient(HttpClientHelper.ConnManagerType.Single);
        try {
            HttpResponse response = HttpHelper.executeRequest(client, this);

            checkResponse(response);

            if (response.getStatusLine().getStatusCode() != 200) {
                Log.d("MPostNet", String.format("Common data request fail statusCode=%d resultCode=%d", response.getStatusLine().getStatusCode(), resultCode));
                return;
            }

            // On a non-200 status, execute returns above without this method setting any result.
            setResultValue(saveTemplateResponse(response) ? "Y" : "N");

        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
    }

    @Override
    void finish() {
    }

    /**
     * chk starts true and only the catch clears it; every other failure returns false directly,
     * and the finally block closes both streams on all of these paths.
     */
    private boolean saveTemplateResponse(HttpResponse response) {
        boolean chk = true;
        String tempFilePath = "/data/data/" + context.getPackageName() + "/files";
        String strFileName = tempFilePath + "/templateDownloadTemp";
        String templatePath = CommonUtil.getTemplateDir(context);

        InputStream is = null;
        FileOutputStream fos = null;

        // Both headers are read outside the try. A response without RESULT_CODE or
        // Content-Length ends with false.
        if (response.getFirstHeader("RESULT_CODE") == null || response.getFirstHeader("Content-Length") == null) {
            return false;
        }
        String resultCode = response.getFirstHeader("RESULT_CODE").getValue();
        String fileSize = response.getFirstHeader("Content-Length").getValue();
        String httpStatusCode = "" + response.getStatusLine().getStatusCode();


        if (httpStatusCode.equals("200") == false) {
            Log.v("template", "Http Status Error : " + resultCode);
            return false;
        }

        // These two RESULT_CODE values end with false before any of the body is read.
        if ((resultCode.equals("S100")) || (resultCode.equals("E100"))) {
            return false;
        }

        try {
            is = response.getEntity().getContent();

            // Temp Folder
            File tempFolder = new File(strFileName);
            File tempFile = new File(strFileName, "beforeTemplate.zip");
            File destinationFile = new File(tempFile.getAbsolutePath());

            // 다운로드 폴더를 만든다
            String folderPath = tempFile.getAbsolutePath().substring(0,
                    tempFile.getAbsolutePath().lastIndexOf("/"));
            // folderPath is the zip's parent, which is strFileName: for
            // files/templateDownloadTemp/beforeTemplate.zip it is files/templateDownloadTemp.
            // mkdir creates only that last level.
            File tempFolderReal = new File(folderPath);

            if (tempFolderReal.exists() == false) {
                tempFolderReal.mkdir();
            }

            fos = new FileOutputStream(destinationFile);
            byte[] buf = new byte[1024];
            int read;

            while ((read = is.read(buf)) != -1) {
                fos.write(buf, 0, read);
                fos.flush();
            }

            // The sizes are compared as text: Content-Length "2048" matches a 2048-byte file, but
            // a header with extra spaces or leading zeros would not match.
            if (fileSize.equals("" + destinationFile.length()) == false) {
                return false;
            }

            File decryptResultFile = new File(strFileName, "Template.zip");

            // 복호화
            Crypto crypto = Crypto.getInstance(context);
            // tmpKey is the key held by the base task, since requiresKey returns true; the plain
            // archive is written to Template.zip beside the download.
            crypto.decryptByKey(destinationFile.getAbsolutePath(), decryptResultFile.getAbsolutePath(), tmpKey);

            String outPutFolderPath = templatePath + File.separator + serviceSeqno + File.separator + templateNo + File.separator + templateVersion;
            File tempFolderReal2 = new File(outPutFolderPath);

            // Rejects identifiers that climb out of the template directory: serviceSeqno "..",
            // templateNo ".." and version "x" resolve to a folder outside it.
            if (!isInsideFolder(templatePath, tempFolderReal2)) {
                return false;
            }

            // Deleting the old version folder first keeps files from an earlier archive out of the
            // new install.
            if (tempFolderReal2.exists()) {
                DeviceUtil.deleteRecursive(tempFolderReal2);
            }

            boolean bVal = false;
            bVal = extractArchive(decryptResultFile.getAbsolutePath(), outPutFolderPath);

            // Both zips live in tempFolder, so this removes the encrypted download and the
            // decrypted copy together.
            if (bVal) {
                if (tempFolder.exists()) {
                    DeviceUtil.deleteRecursive(tempFolder);
                }
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            chk = false;
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (fos != null)
                    fos.close(); // Stream Close
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return chk;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The separator is
     * appended so that a sibling such as templates2 does not pass as inside templates, and the
     * base folder itself does not count as inside.
     */
    private static boolean isInsideFolder(String basePath, File target) throws IOException {
        String base = new File(basePath).getCanonicalPath();
        String path = target.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Returns true unless ZipExtractor throws, so an extraction error becomes false instead of
     * propagating.
     */
    public boolean extractArchive(String archiveFilePath, String outPath) {
        try {
            ZipExtractor zipExtract = new ZipExtractor(context);
            zipExtract.extract(archiveFilePath, outPath);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
