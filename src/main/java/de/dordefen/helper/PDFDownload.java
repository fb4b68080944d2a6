/*
 * Downloads a file over HTTPS, stores it in a subfolder of the app's external files directory,
 * checks that it looks like a PDF and hands it to any installed PDF viewer. The constructor drives
 * the whole flow: it validates the activity, checks the storage permission on older Android
 * versions, creates a main-thread handler and then starts a worker thread for downloading and
 * opening. Errors on the worker thread reach the user as dialogs posted through that handler. The
 * optional IDownloadStatus callback reports success or failure from that thread.
 */
package de.dordefen.helper;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.webkit.URLUtil;

import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.MaterialDialog;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.api.ServiceGenerator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class PDFDownload {
    private final String TAG = getClass().getName();
    private Activity activity;
    private final MyTimeUtility myTimeUtility;
    /**
     * Fallback read buffer of 5 MiB (5 * 1024 * 1024 = 5242880 bytes), used only when the server
     * sends no usable Content-Length.
     */
    private final int BUFFER_SIZE_DEFAULT = 5 * 1024 * 1024;
    private final String DEFAULT_FILE = "datei.pdf";
    private String downloadFileUrl;
    /**
     * Passing null to getExternalFilesDir yields the root of the app-specific external files
     * directory rather than a named subdirectory.
     */
    private static final String ROOT_DIRECTORY = null;
    public enum Folder {ORDER, ENERGY, OTHER}
    /**
     * Static, so every constructor call overwrites it and all instances share it; downloadFile
     * reads it later on the worker thread to choose the target subfolder.
     */
    private static Folder whichFolder = Folder.OTHER;
    private final String pathOrder = "/Bestellungen/";
    private final String pathEnergy = "/Energy_label/";
    private final String pathOther = "/Sonstiges/";
    private Handler handler;
    private Message message;
    private IDownloadStatus iDownloadStatus;



    /**
     * Does all the work at construction time; if the activity is invalid it returns with no fields
     * set and nothing is downloaded or reported.
     */
    public PDFDownload(Activity parentActivity, String fileUrl, Folder whichFolder, IDownloadStatus iDownloadStatus) {
        myTimeUtility = new MyTimeUtility();
        if (!myTimeUtility.isActivityValid(parentActivity)) {
            return;
        }
        activity = parentActivity;
        this.downloadFileUrl = fileUrl;
        PDFDownload.whichFolder = whichFolder;
        this.iDownloadStatus = iDownloadStatus;
        // Up to API 32 writing needs WRITE_EXTERNAL_STORAGE; without it, failure is reported,
        // permission is requested and the caller must create a new instance after the grant.
        if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) &&
                !myTimeUtility.isPermissionFromUserAllowed(parentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (iDownloadStatus != null) {
                iDownloadStatus.downloadFailure();
            }
            myTimeUtility.requestStoragePermission(parentActivity);
            return;
        }
        // The handler has to exist before the thread starts, because openMaterialDialog drops
        // messages while handler is null.
        createHandlerMessager();
        downloadAndOpenPDF();
    }

//  ************************** Helper --- Begin  **************************

    public interface IDownloadStatus {
        void downloadSuccess();
        void downloadFailure();
    }

    public interface IPdfDownloadCallback {
        void openPdfFile(String path, Folder whichFolder, IDownloadStatus iDownloadStatus);
    }

//  ************************** Helper --- End **************************

    private String getFileName(HttpsURLConnection httpsURLConnection) {
        // Without a connection there are no headers or URL to inspect, so the default name is
        // used.
        if (httpsURLConnection == null) {
            return DEFAULT_FILE;
        }
        String filename =  DEFAULT_FILE;
        String contentDisposition = httpsURLConnection.getHeaderField("Content-Disposition");
        if (contentDisposition != null && !contentDisposition.isEmpty()) {
            // For example, attachment; filename="Rechnung 12.pdf" splits into two parts, and after
            // removing quotes and trimming the name is Rechnung 12.pdf.
            String fileParts[] = contentDisposition.split("filename=");
            // The header has no filename= token, so the default is returned directly.
            if (fileParts.length < 2) {
                return filename;
            }
            filename = fileParts[1].replace("filename=", "").replace("\"", "").trim();
        } else {
            // Find filename
            String currentURL = null;
            URL urlObject = httpsURLConnection.getURL();
            if (urlObject != null) {
                currentURL = httpsURLConnection.getURL().toString();
                // With no Content-Disposition or MIME type given, guessFileName derives the name
                // from the last path segment of the final URL.
                filename = URLUtil.guessFileName(currentURL, null, null);
            }
            if (filename == null || filename.isEmpty()) {
                filename = DEFAULT_FILE;
            }
        }
        // Both branches pass through toBaseName, so any directory parts in the header or URL
        // cannot move the file out of the chosen folder.
        return toBaseName(filename);
    }

    private String toBaseName(String name) {
        if (name == null) {
            return DEFAULT_FILE;
        }
        // Cuts after the last slash or backslash; if neither is present lastIndexOf gives -1 and
        // the whole name is kept, while ../x\\y.pdf becomes y.pdf.
        String baseName = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1).trim();
        // An empty name, "." or ".." would point at a directory, so the default name replaces it.
        if (baseName.isEmpty() || baseName.equals(".") || baseName.equals("..")) {
            return DEFAULT_FILE;
        }
        return baseName;
    }

    private void downloadAndOpenPDF() {
        Thread downloadPdfFileThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread because Android forbids network access on the main
                // thread.
                File file = downloadFile(downloadFileUrl);
                if (isPdfFile(file)) {
                    if (iDownloadStatus != null) {
                        // Success is reported once the PDF check passes, before the viewer is
                        // started and from the worker thread.
                        iDownloadStatus.downloadSuccess();
                    }
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Erzeugt eine URI unter Berücksichtigung von FileProvider
                        uri = FileProvider.getUriForFile((activity), "de.dordefen.fileprovider", file);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    // Startet beliebiges Programm das PDF anzeigen kann
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/pdf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // Berechtigung zum Lesen und Schreiben
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // Starting from the application context requires FLAG_ACTIVITY_NEW_TASK,
                        // which the flags above supply.
                        activity.getApplicationContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // Dialogs cannot be built on this worker thread, so the text goes through
                        // the main-thread handler.
                        openMaterialDialog(activity.getString(R.string.errorMsgProgramNotAvailable));
                        if(MyTimeApplication.isDevMode) {Log.e(TAG, "Exception: "+e.toString());}
                    } catch (Exception e) {
                        openMaterialDialog(activity.getString(R.string.errorMsgOpenFailProgram));
                        if(MyTimeApplication.isDevMode) {Log.e(TAG, "Exception: "+e.toString());}
                    }
                } else {
                    // Reached when the download returned null, the file is shorter than 20 bytes
                    // or no PDF marker was found.
                    openMaterialDialog(activity.getString(R.string.errorMsgNotFoundPdfFile));
                    if (iDownloadStatus != null) {
                        iDownloadStatus.downloadFailure();
                    }
                }
            }
        });
        downloadPdfFileThread.start();
    }

    /**
     * Returns the written file, or null if no file object was created or an IOException occurred;
     * other exceptions after the file was created still return it and leave the decision to
     * isPdfFile.
     */
    private File downloadFile(String stringUrl) {
        final String pathDir;
        HttpsURLConnection httpsURLConnection = null;
        File fileDir = null;
        File file = null;
        InputStream inputStream = null;

        try {
            URL url = new URL(stringUrl);
            httpsURLConnection = (HttpsURLConnection) url.openConnection();
            // Session-Cookies des Shops mitsenden
            httpsURLConnection.setRequestProperty("Cookie", MyTimeCookieManager.getInstance().getCookies(UrlManager.SHOP_URL));
            // Der Request soll nicht komprimiert werden, daher identity
            httpsURLConnection.setRequestProperty("Accept-Encoding", "identity");
            httpsURLConnection.setRequestMethod("GET");

            // Es wird ein spezielles Zertifikat für Testsysteme benötigt
            if (MyTimeApplication.useSystem == MyTimeApplication.Server.SYSTEM_TEST_LOCAL ||
                    MyTimeApplication.useSystem == MyTimeApplication.Server.SYSTEM_TEST_GLOBAL ||
                    MyTimeApplication.useSystem == MyTimeApplication.Server.SYSTEM_TEST_DEV_01 ||
                    MyTimeApplication.useSystem == MyTimeApplication.Server.SYSTEM_TEST_DEV_02 ||
                    MyTimeApplication.useSystem == MyTimeApplication.Server.SYSTEM_TEST_DEV_03) {
                // Test servers need a dedicated socket factory; if none is available the
                // connection keeps the default one.
                SSLSocketFactory sslSocketFactory = ServiceGenerator.getSocketFactory();
                if (sslSocketFactory != null) {
                    httpsURLConnection.setSSLSocketFactory(sslSocketFactory);
                }
            }
            httpsURLConnection.connect();

            fileDir = activity.getExternalFilesDir(ROOT_DIRECTORY);

            if (whichFolder == PDFDownload.Folder.ORDER) {
                pathDir = pathOrder;
            } else if (whichFolder == Folder.ENERGY) {
                pathDir = pathEnergy;
            } else {
                pathDir = pathOther;
            }

            // Called after connect so the response headers used for the name are available.
            file = new File(fileDir, pathDir + getFileName(httpsURLConnection));

            // Überprüfe ob Elternpfad vorhanden ist und ob Verzeichniss bereits vorhanden ist
            if (file.getParentFile() != null) {
                if (!file.getParentFile().exists()) {

                    if (file.getParentFile().mkdirs()) {
                        if(MyTimeApplication.isDevMode) {Log.d(TAG, "Ordner \"" + pathDir + "\" erfolgreich erstellt!");}
                    } else {
                        if(MyTimeApplication.isDevMode) {Log.e(TAG, "Ordner \"" + pathDir + "\" konnte nicht erstellt werden!");}
                        // When the subfolder cannot be created, the file goes straight into the
                        // root directory under the same name.
                        file = new File(fileDir, getFileName(httpsURLConnection));
                    }
                }
            } else {
                file = new File(fileDir, getFileName(httpsURLConnection));
            }

            FileOutputStream fileOutputStream = new FileOutputStream(file);
            inputStream = httpsURLConnection.getInputStream();

            int totalSize;
            byte[] buffer;

            totalSize = httpsURLConnection.getContentLength();
            // A known length sizes the buffer exactly, so a 204800-byte response gets a
            // 204800-byte buffer, although the loop may still need several reads.
            if (totalSize > 0) {
                // when content length is received use contentLength as buffer size
                buffer = new byte[totalSize];
            } else {
                buffer = new byte[BUFFER_SIZE_DEFAULT];
            }

            int byteReadFromStream;
            // read returns -1 at end of stream, which ends the loop; a zero read would also end
            // it.
            while ((byteReadFromStream = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, byteReadFromStream);
            }
            fileOutputStream.close();

        } catch (MalformedURLException e) {
            if(MyTimeApplication.isDevMode) {e.printStackTrace();}
        } catch (IOException e) {
            file = null;
            if(MyTimeApplication.isDevMode) {e.printStackTrace();}
        } catch (Exception e) {
            if(MyTimeApplication.isDevMode) {e.printStackTrace();}
        } finally {
            // Closes the network stream on every path, including after exceptions.
            try {
                if(inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                if(MyTimeApplication.isDevMode) {e.printStackTrace();}
            }
        }
        return file;
    }

    private void createHandlerMessager() {
        // Bound to the main looper so the dialog is built on the UI thread whatever thread sent
        // the message; msg.obj carries the dialog text.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg){
                try {
                    new MaterialDialog.Builder(activity)
                            .typeface((Typeface) null, (Typeface) null)
                            .content(msg.obj.toString())
                            .positiveText(activity.getString(R.string.button_ok))
                            .show();
                } catch (Exception e) {
                    if(MyTimeApplication.isDevMode) {Log.e(TAG, e.toString());}
                }
            }
        };
    }

    private void openMaterialDialog(String dialogContent) {
        if (handler != null) {
            // The what value 1 is not checked by handleMessage, so every message sent here shows a
            // dialog.
            message = handler.obtainMessage(1, dialogContent);
            message.sendToTarget();
        }
    }

    private boolean isPdfFile(File pdfFile) {
        // Files under 20 bytes are rejected without being read.
        if (pdfFile == null || pdfFile.length() < 20) {
            return false;
        }
        try {
            // Reads the file as text line by line and accepts it as soon as any line contains
            // %PDF-, not only the first line.
            Scanner reader = new Scanner(new FileReader(pdfFile));
            while (reader.hasNextLine()) {
                String line = reader.nextLine();
                if (line.contains("%PDF-")) {
                    return true;
                }
            }
        } catch (FileNotFoundException e) {
            if(MyTimeApplication.isDevMode) { Log.e(TAG, "FileNotFoundException: "+e.toString()); }
        } catch (Exception e) {
            if(MyTimeApplication.isDevMode) { Log.e(TAG, "Exception: "+e.toString()); }
        }
        return false;
    }
}
