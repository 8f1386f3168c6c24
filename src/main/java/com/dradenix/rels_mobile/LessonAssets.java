package com.dradenix.rels_mobile;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;

// This class provides access to lesson assets on android.
public class LessonAssets extends AbstractLessonAssets {
    private File assetBaseDirectory;
    private File tempDownloadDirectory;
    private Hashtable<String, Download>downloads;
    private ReactApplicationContext context;
    /**
     * TAG is also what getName returns, so JavaScript reaches this module as "LessonAssets".
     * Renaming it changes the module name.
     */
    private String TAG = "LessonAssets";

    public LessonAssets(ReactApplicationContext context) {
        super(context);
        this.context = context;

        // The encrypted lesson assets and encrypted lesson json files come in a single zip file.
        // The zip file is downloaded to the tempDownloadDirectory and then unzipped into the appropriate directory inside the assetBaseDirectory
        // After the lesson has been unzipped the zip file is removed from the tempDownloadDirectory
        this.assetBaseDirectory = new File(context.getFilesDir(), "Assets");
        // Downloads sits inside Assets, so getSize counts zips still being downloaded and
        // removeAll deletes them as well.
        this.tempDownloadDirectory = new File(assetBaseDirectory, "Downloads");
        // Keyed by download url. An entry exists only while its task runs. It is removed on
        // completion, failure or cancel.
        this.downloads = new Hashtable<>();
    }

    public String getName() {
        return TAG;
    }

    @ReactMethod
    public void getSize(Promise promise) {

        // With no Assets directory nothing has been downloaded, so the size is 0.
        if (assetBaseDirectory.exists()) {
            try {
                long assetFileSize = FileUtils.sizeOfDirectory(assetBaseDirectory);
                promise.resolve((double)assetFileSize);
            } catch (Exception e) {
                promise.reject("Failed to calculate asset size", e);
            }
        } else {
            promise.resolve(0);
        }
    }

    @ReactMethod
    public void download(String url)
    {
        try {
            // Runs on every call. mkdirs leaves directories that already exist alone.
            this.assetBaseDirectory.mkdirs();
            this.tempDownloadDirectory.mkdirs();

            Download download = downloads.get(url);

            // A second call for a url already in flight only logs. It starts no task and sends no
            // event.
            if (download == null) {
                Download newDownload = new Download(url);

                // create the storage folder for the assets, the json and the iv. These will be extracted from a single zip file and
                // placed in the directory.
                createStorageFor(url);

                // AsyncTask runs these callbacks on the main thread. doInBackground never touches
                // the downloads map.
                newDownload.downloadTask = new DownloadTask() {
                    @Override
                    protected void onPostExecute(String error) {
                        super.onPostExecute(error);

                        WritableMap params = new WritableNativeMap();
                        params.putString("url", url);

                        // doInBackground returns null on success and an error message otherwise.
                        if (error == null) {
                            // lesson download and extraction was a success
                            sendEvent("completed", params);
                            removeZipFor(url);
                        } else {
                            // Something went wrong, remove all assets and files associated with this lesson.
                            params.putString("error", error);
                            sendEvent("failed", params);
                            // On failure the zip and any partly extracted lesson folder are both
                            // deleted, so assetsExist reports false afterwards.
                            removeZipFor(url);
                            try {
                                removeAssetsFor(url);
                            } catch (IOException e) {
                                Log.d(TAG, "Failed to remove assets: " + e.getMessage());
                            }
                        }

                        // remove download ref
                        downloads.remove(url);
                    }

                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        super.onProgressUpdate(values);
                        WritableMap params = new WritableNativeMap();
                        params.putString("url", url);
                        params.putInt("percentage", values[0]);
                        sendEvent("progress", params);
                    }

                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                        // A cancelled task gets this call instead of onPostExecute. The map entry
                        // is dropped here and no event is sent.
                        downloads.remove(url);
                    }
                };

                // keep track of the download so it can be aborted later
                // (stored before execute, since onPostExecute removes it)
                downloads.put(url, newDownload);

                newDownload.downloadTask.execute(url);
            } else {
                Log.d(TAG, "Download already started" + url);
            }
        } catch (SecurityException e) {
            WritableMap params = new WritableNativeMap();
            params.putString("url", url);
            sendEvent("failed", params);
        }
    }

    @ReactMethod
    public void cancelDownload(String url)
    {
        Download download = downloads.get(url);

        // Unknown or finished urls are ignored. The worker sees the cancel between 4096-byte
        // reads.
        if (download != null) {
            // ask task to cancel download
            download.downloadTask.cancel(true);
        }
    }

    @ReactMethod
    public void assetsExist(String url, Promise promise)
    {
        // simply check that the iv has been extracted as it is part of the zip. If that is there all is there
        File ivFile = new File(storagePathFor(url), "iv");

        if (ivFile.exists()) {
            promise.resolve(true);
        } else {
            promise.resolve(false);
        }
    }

    @ReactMethod
    public void removeAssets(String url, Promise promise)
    {
        // download and extracted assets inherit their folder name from the url
        File ivFile = new File(storagePathFor(url), "iv");

        // The iv file stands for the whole lesson. Without it the call resolves true and deletes
        // nothing.
        if (ivFile.exists()) {
            try {
                removeAssetsFor(url);
                promise.resolve(true);
            } catch (IOException e) {
                Log.d(TAG, "Failed to remove assets: " + e.getMessage());
                promise.reject("RemoveAssetsFailed", "Could not remove all assets", e);
            }
        } else {
            promise.resolve(true);
        }
    }

    @ReactMethod
    public void removeAll(Promise promise)
    {
        // Also deletes the Downloads folder and any zip still in it.
        if (assetBaseDirectory.exists()) {
            try {
                FileUtils.deleteDirectory(assetBaseDirectory);
                promise.resolve(true);
            } catch (IOException e) {
                Log.d(TAG, "Failed to remove assets: " + e.getMessage());
                promise.reject("RemoveAssetsFailed", "Could not remove all assets", e);
            }
        } else {
            promise.resolve(true);
        }
    }

    @ReactMethod
    public void path(String url, Promise promise)
    {
        // Resolves whether or not anything is downloaded, because the path comes from the url
        // alone.
        promise.resolve(storagePathFor(url).getAbsolutePath());
    }

    @ReactMethod
    public void content(String url, Promise promise)
    {
        File jsonFile = jsonPathFor(url);

        File ivFile = ivPathFor(url);

        String rootPath = storagePathFor(url).getAbsolutePath();

        if (jsonFile.exists() && ivFile.exists()) {
            WritableMap result = new WritableNativeMap();

            try {
                String content = FileUtils.readFileToString(jsonFile, "UTF-8");
                String iv = FileUtils.readFileToString(ivFile, "UTF-8");
                result.putString("encrypted", content);
                result.putString("iv", iv);
                // The path ends in a slash, e.g. ".../Assets/lessons/12/".
                result.putString("path", rootPath + "/");
                promise.resolve(result);
            } catch (IOException e) {
                promise.reject("ContentReadFailed", "Could not read content", e);
            }

        } else {
            promise.reject("ContentNotFound", "No content for " + url, null);
        }
    }

    /**
     * Listeners subscribe on the device event emitter by name: "completed", "failed" or
     * "progress".
     */
    public void sendEvent(String eventName, WritableMap params) {
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    private class DownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... urls) {
            // Only the first argument is used. execute is always passed exactly one url.
            String urlString = urls[0];

            File zipFile = zipPathFor(urlString);
            File assetsDir = storagePathFor(urlString);

            int count;

            try {
                URL url = new URL(urlString);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                try {

                    int responseCode = connection.getResponseCode();
                    String responseMessage = connection.getResponseMessage();

                    // Any status other than 200, even another 2xx, fails the download. The error
                    // is the status message lowercased with trailing whitespace removed, e.g. "Not
                    // Found " becomes "not found".
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        return responseMessage.toLowerCase().replaceAll("\\s+$", "");
                    }

                    // this will be useful to display download percentage
                    // might be -1: server did not report the length
                    int fileLength = connection.getContentLength();

                    // download the file
                    InputStream input = new BufferedInputStream(connection.getInputStream());
                    OutputStream output = new FileOutputStream(zipFile);

                    try {
                        byte data[] = new byte[4096];
                        long total = 0;
                        while ((count = input.read(data)) != -1 && !isCancelled()) {
                            // total is a long, so total * 100 does not overflow on large files.
                            // For example, 1,048,576 of 4,194,304 bytes gives 25.
                            total += count;
                            // publishing the progress....
                            if (fileLength > 0) // only if total length is known
                                publishProgress((int) (total * 100 / fileLength));
                            output.write(data, 0, count);
                        }

                        // A cancelled task's return value goes to onCancelled, not to
                        // onPostExecute.
                        if (isCancelled()) {
                            try {
                                input.close();
                                output.close();
                                connection.disconnect();
                                return "cancelled";
                            } catch (Exception e) {
                                // closing failed, carry on with what has been downloaded
                            }
                        }
                    } finally {
                        try {
                            input.close();
                            output.close();
                            connection.disconnect();
                        } catch (Exception e) {
                            // nothing we can do at this point.
                        }
                    }

                } finally {
                    connection.disconnect();
                }
            } catch (
                    MalformedURLException e) {
                // MalformedURLException extends IOException, so it must be caught first. Either
                // way the exception message becomes the failure reason.
                Log.d(TAG, "Bad URL " + e.getMessage());
                return e.getMessage();
            } catch (IOException e) {
                Log.d(TAG, "Error opening connection " + e.getMessage());
                return e.getMessage();
            }

            // zip downloaded - unzip
            if (zipFile.exists()) {

                // Opening with ZipFile reads the central directory. A truncated or non-zip
                // download therefore fails here, before anything is extracted.
                try {
                    // check the zip file is valid
                    ZipFile zip = new ZipFile(zipFile);
                    zip.close();

                    // the zip file is valid, unzip
                    ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));

                    // entries must stay inside the lesson directory
                    String assetsDirPath = assetsDir.getCanonicalPath() + File.separator;

                    ZipEntry ze = zis.getNextEntry();

                    while (ze != null) {

                        // Canonical paths resolve ".." and links, so an entry like "../../x" lands
                        // outside assetsDir and is skipped. The trailing separator keeps a sibling
                        // such as "12b" from matching "12".
                        if (!new File(assetsDir, ze.getName()).getCanonicalPath().startsWith(assetsDirPath)) {
                            Log.d(TAG, "Skipping zip entry outside lesson directory " + ze.getName());
                        } else if (ze.isDirectory()) {
                            File dir = new File(assetsDir, ze.getName());

                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                        } else {
                            File destinationFile = new File(assetsDir, ze.getName());

                            // Check the Directory is Present. If not create it.
                            File destinationParent = destinationFile.getParentFile();
                            // Zips may omit directory entries, so each file's parent directories
                            // are created here.
                            destinationParent.mkdirs();

                            // unzip this bad boy
                            if (destinationFile.exists() || destinationFile.createNewFile()) {

                                // An existing file with the same name is overwritten.
                                FileOutputStream fout = new FileOutputStream(destinationFile);
                                int len;
                                byte[] buffer = new byte[8192];

                                // Here -1 means the end of the current entry, not the end of the
                                // archive.
                                while ((len = zis.read(buffer)) != -1) {
                                    fout.write(buffer, 0, len);
                                }

                                fout.close();
                            }
                        }

                        zis.closeEntry();
                        ze = zis.getNextEntry();
                    }

                    zis.close();

                } catch (IOException e) {
                    Log.d(TAG, "Error unzipping file " + e.getMessage());
                    return "failed to open zip file";
                }

            }

            // remove the zip in the tempDownloadDirectory
            zipFile.delete();

            // no error
            return null;
        }
    }

    /**
     * Holds the running task for a url so cancelDownload can reach it.
     */
    private class Download {
        DownloadTask downloadTask;
        String url;

        Download(String url)
        {
            this.url = url;
        }
    }

    private boolean removeZipFor(String url)
    {
        // Remove the zip file located in the tempDownloadDirectory
        File zipFile = zipPathFor(url);
        // Returns false when there is no zip, e.g. when doInBackground already deleted it. Callers
        // ignore the result.
        return zipFile.delete();
    }

    private void removeAssetsFor(String url) throws IOException
    {
        // Remove the directory at the storagePath
        File assetDirectory = storagePathFor(url);
        // deleteDirectory returns without error when the folder does not exist.
        FileUtils.deleteDirectory(assetDirectory);
    }

    private void createStorageFor(String url)
    {
        // create the storage directory for the lesson
        File assetDirectory = storagePathFor(url);
        assetDirectory.mkdirs();
    }

    private File storagePathFor(String url)
    {
        // take the url and turn in inta a relative path within the Assets dir
        String relativePath = Uri.parse(url).getPath().replace(".zip", "");
        return new File(assetBaseDirectory, relativePath);
    }

    private File ivPathFor(String url)
    {
        return new File(storagePathFor(url), "iv");
    }

    private File jsonPathFor(String url)
    {
        // need to get the json name
        String name = "lesson_" + Uri.parse(url).getLastPathSegment().replace(".zip", "");
        return new File(storagePathFor(url), name);
    }

    private File zipPathFor(String url)
    {
        // Only the last path segment is used, so "a/12.zip" and "b/12.zip" both map to
        // Downloads/12.zip.
        return new File(tempDownloadDirectory, Uri.parse(url).getLastPathSegment());
    }
}
