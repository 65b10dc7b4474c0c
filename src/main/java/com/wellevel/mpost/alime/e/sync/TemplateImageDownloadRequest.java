/*
 * Downloads the encrypted image archive mapped to a message and unpacks it into the template
 * folder for the given service, template and version. The encrypted identifiers go out as headers.
 * A 200 reply is saved by saveTemplateImageResponse, and its outcome becomes the result "Y" or
 * "N". The body is written to its own temp folder, checked for size, decrypted with the task key,
 * checked for its path and then extracted; the temp folder is removed only on success. Only the
 * message, context and service numbers are sent to the server, and templateNo and templateVersion
 * serve only to build the output path.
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

public class TemplateImageDownloadRequest extends SyncTask {
    private String messageSendSeqno = "";
    private String serverContext3 = "";
    private String serviceSeqno = "";
    private String templateNo = "";
    private String templateVersion = "";

    TemplateImageDownloadRequest(Context context, SyncType syncType, String messageSendSeqno, String serverContext3, String serviceSeqno, String templateNo, String templateVersion) {
        super(context, syncType);
        this.messageSendSeqno = messageSendSeqno;
        this.serverContext3 = serverContext3;
        this.serviceSeqno = serviceSeqno;
        this.templateNo = templateNo;
        this.templateVersion = templateVersion;
    }

    @Override
    void setRequestHeaders(HttpGet request) {
        request.setHeader("iMessageSendSeqno", encrypt(messageSendSeqno));
        request.setHeader("serverContext", encrypt(serverContext3));
        request.setHeader("serviceSeqno", encrypt(serviceSeqno));
    }

    @Override
    String getUrl() {
        return "/imp/device/mmsMappingImage.sp";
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

            // A 200 reply whose archive fails any check still sets a result, "N"; this method sets
            // none when the status is not 200.
            setResultValue(saveTemplateImageResponse(response) ? "Y" : "N");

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
     * Returns false on any early exit or caught exception; the finally block closes the stream and
     * the file on every path.
     */
    private boolean saveTemplateImageResponse(HttpResponse response) {
        boolean chk = true;
        String tempFilePath = "/data/data/" + context.getPackageName() + "/files";
        String strFileName = tempFilePath + "/templateDownloadTempImage";
        String templatePath = CommonUtil.getTemplateDir(context);

        InputStream is = null;
        FileOutputStream fos = null;

        // Both headers are read before the try. A response without RESULT_CODE or Content-Length
        // ends with false.
        if (response.getFirstHeader("RESULT_CODE") == null || response.getFirstHeader("Content-Length") == null) {
            return false;
        }
        String resultCode = response.getFirstHeader("RESULT_CODE").getValue();
        String fileSize = response.getFirstHeader("Content-Length").getValue();

        // Only RESULT_CODE "0" proceeds; every other code, including an empty one, ends with
        // false.
        if (resultCode.equals("0") == false) {
            return false;
        }

        try {
            is = response.getEntity().getContent();

            // Temp Folder
            File tempFolder = new File(strFileName);
            File tempFile = new File(strFileName, "beforeTemplateImage.zip");
            File destinationFile = new File(tempFile.getAbsolutePath());

            // 다운로드 폴더를 만든다
            String folderPath = tempFile.getAbsolutePath().substring(0,
                    tempFile.getAbsolutePath().lastIndexOf("/"));
            // This uses templateDownloadTempImage, a folder apart from the template download's
            // temp folder, so the two tasks never write to the same temp path.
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

            // A truncated download, for example 1000 bytes written against a Content-Length of
            // 4096, fails here before decryption.
            if (fileSize.equals("" + destinationFile.length()) == false) {
                return false;
            }

            File decryptResultFile = new File(strFileName, "TemplateImage.zip");

            // 복호화
            Crypto crypto = Crypto.getInstance(context);
            // The archive is decrypted with the base task's tmpKey into TemplateImage.zip in the
            // same temp folder.
            crypto.decryptByKey(destinationFile.getAbsolutePath(), decryptResultFile.getAbsolutePath(), tmpKey);

            String outPutFolderPath = templatePath + File.separator + serviceSeqno + File.separator + templateNo + File.separator + templateVersion;

            // Keeps extraction inside the template directory when an identifier holds ".."
            // segments or resolves through a link.
            if (!isInsideFolder(templatePath, new File(outPutFolderPath))) {
                return false;
            }

            boolean bVal = false;
            // Unlike the template download, no existing version folder is deleted first, so the
            // images are extracted over whatever that folder already holds.
            bVal = extractArchive(decryptResultFile.getAbsolutePath(), outPutFolderPath);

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
     * The separator is added before the prefix test: with base /a/templates, /a/templates/1
     * passes, while /a/templates2/1 and /a/templates itself do not.
     */
    private static boolean isInsideFolder(String basePath, File target) throws IOException {
        String base = new File(basePath).getCanonicalPath();
        String path = target.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Reports failure as false instead of throwing, so a bad archive turns into the result "N".
     */
    public boolean extractArchive(String archiveFilePath, String outPath) {
        try {
            ZipExtractor zipExtract = new ZipExtractor(context);
            zipExtract.extract(archiveFilePath, outPath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

}
