/*
 * Downloads a zip of native player libraries, checks it against an expected MD5, unpacks it under
 * app-private storage and checks each unpacked file against its ".md5" sidecar. startDownload
 * filters out repeat or impossible requests and hands a SoDownloadTask to a single-thread
 * executor. That task retries doDownload, then posts a Boolean to a main-thread Handler, which
 * releases the tracked task and, on success, calls the PlayerSoCallback service. State that
 * persists between runs lives in preferences: the cached zip path, the MD5 of the last zip that
 * fully verified, and the name of the unpacked directory that getSoFile resolves.
 */
package com.norvarel.open.qbase.player;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.service.ServiceManager;
import com.norvarel.framework.core.utils.FileUtil;
import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.framework.core.utils.NetworkUtil;
import com.norvarel.framework.core.utils.PreferenceUtil;
import com.norvarel.framework.http.napi.Configure;
import com.norvarel.framework.http.napi.HttpManager;
import com.norvarel.framework.http.napi.HttpResponse;
import com.norvarel.framework.http.napi.Method;
import com.norvarel.framework.http.napi.ResponseBody;
import com.norvarel.platform.log.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class SoLibManager {

    private static volatile SoLibManager instance;                          //单例
    private static final String TAG = SoLibManager.class.getSimpleName();                        //tag
    private ExecutorService executor;                                       //下载so的线程
    private Map<Integer, SoDownloadTask> tasks;                             //下载so任务
    private AtomicInteger taskSeq;                                          //任务标记
    private Handler handler;                                                //内部的消息处理器
    private String soUrl;                                                   //so下载链接
    private String soMd5;                                                   //so的md5

    /**
     * 私有构造方法
     */
    private SoLibManager() {
        // One worker thread, so submitted downloads run one at a time in submission order and
        // never touch the same files concurrently.
        executor = Executors.newSingleThreadExecutor();
        tasks = new ConcurrentHashMap<>();
        taskSeq = new AtomicInteger();
        // Bound to the main looper, so the ready callback always runs on the UI thread whatever
        // thread posted the result.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Every result message releases the tracked task slot, success or not, so
                // needsDownload will accept a new request afterwards.
                tasks.remove(7);
                switch (msg.what) {
                    case 1://结果
                        // The task posts obj as a boxed Boolean; only true triggers the ready
                        // notification.
                        if (msg.obj instanceof Boolean && (boolean) msg.obj) {
                            notifyPlayerReady();
                        }
                        break;
                }
            }
        };
    }

    /**
     * 单例方法
     *
     * @return 返回实例
     */
    public static SoLibManager getInstance() {
        // Double-checked locking; the volatile field makes sure other threads see a fully
        // constructed instance once it is non-null.
        if (instance == null) {
            synchronized (SoLibManager.class) {
                if (instance == null) {
                    instance = new SoLibManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取下载链接
     */
    private String getSoUrl() {
        // A missing config service yields an empty string, which needsDownload treats as nothing
        // to download.
        PlayerSoConfig config = getSoConfig();
        if (config == null) {
            return "";
        } else {
            return config.getSoUrl();
        }
    }

    /**
     * 获取md5
     */
    private String getSoMd5() {
        PlayerSoConfig config = getSoConfig();
        if (config == null) {
            return "";
        } else {
            return config.getSoMd5();
        }
    }

    /**
     * 获取so配置服务
     */
    private PlayerSoConfig getSoConfig() {
        return ServiceManager.getService(PlayerSoConfig.class);
    }

    /**
     * 默认方法，使用配置中的链接和md5下载
     */
    public void startDefaultDownload() {
        // URL and MD5 are read from the config service separately, so each call looks the service
        // up twice.
        startDownload(getSoUrl(), getSoMd5());
    }

    /**
     * 下载或更新Player so
     *
     * @param url url soLib的so文件
     * @param md5 soLib的Md5
     */
    public void startDownload(String url, final String md5) {
        // Cached before any checks so retryDownload can reuse the pair even if this attempt is
        // skipped; empty values never overwrite a cached pair.
        cacheParams(url, md5);
        if (!needsDownload(url, md5)) {// 已可用或正在下载, 则不重复下载
            return;
        }

        // No task is created while offline, so taskSeq is not consumed and the retry budget is
        // kept.
        if (!NetworkUtil.isNetworkConnected(App.get())) {
            logEvent("before_down_network", "network not connected");
            return;
        }
        // taskSeq counts created tasks and doubles as the task id passed to reportResult.
        SoDownloadTask task = new SoDownloadTask(url, md5, taskSeq.incrementAndGet(), handler);
        try {
            executor.execute(task);
            // The slot is filled only after execute succeeds; a rejected submission leaves it
            // empty so a later call can try again.
            tasks.put(7, task);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 重试下载so
     */
    public void retryDownload() {
        // taskSeq only increases, so retries stop for good once nine tasks exist; e.g. with
        // taskSeq at 8 one more retry runs and creates task 9, then further retries return here.
        if (taskSeq.get() >= 9) { //任务数超过8时不再重试
            return;
        }
        // Falls back to the config service when no complete pair has been cached yet.
        if (TextUtils.isEmpty(soUrl) || TextUtils.isEmpty(soMd5)) {
            Application app = App.get();
            if (app == null) {
                return;
            }
            soUrl = getSoUrl();
            soMd5 = getSoMd5();
            logEvent("retryDownload_params", "url:" + soUrl + "--md5:" + soMd5);
        }
        startDownload(soUrl, soMd5);
    }

    /**
     * 缓存参数
     */
    private void cacheParams(String url, String md5) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(md5)) {
            soUrl = url;
            soMd5 = md5;
        }
    }

    /**
     * 判断是否需要下载so文件
     */
    private boolean needsDownload(String url, String md5) {
        // Every task is stored under the same key 7, so at most one download is tracked at a time
        // and a second request is dropped while it runs.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(md5)) {
            return false;
        }

        if (tasks.containsKey(7)) {
            return false;
        }

        Application app = App.get();
        if (app == null) return false;

        // The MD5 matches the last package that fully verified, so a download is needed only if
        // its unpacked directory has since gone missing.
        if (TextUtils.equals(md5, PreferenceUtil.getString(app, "key_player_so_zip_md5_success"))) {
            return !isSoReady();
        }
        // A different or unrecorded MD5 means a new package, so it is downloaded even when an
        // older one is ready.
        return true;
    }

    /**
     * 播放器已经就绪
     *
     * @return true：该so文件可用
     */
    public boolean isSoReady() {
        // Ready means the directory recorded by the last successful verification still exists
        // under the current ABI folder.
        return !TextUtils.isEmpty(getSoFilePath());
    }

    /**
     * 拿到so文件的path
     */
    public static String getSoFilePath() {
        File soFile = getSoFile();
        if (soFile != null && soFile.exists()) {
            String soFilePath = soFile.getPath();
            LogUtils.debug(TAG, "--SoFilePath:" + soFilePath);
            return soFilePath;
        }
        return null;
    }

    public static File getSoFile() {
        // Resolves filesDir/player_all_so_libs/<abi>/<recorded name>; the recorded name is the
        // timestamped unpack directory, so this File is a directory.
        File soLibDir = getSoLibDir();
        if (soLibDir == null) {
            return null;
        }
        if (!soLibDir.exists() || !soLibDir.isDirectory()) {
            return null;
        }

        Application app = App.get();
        if (app == null) {//检查application是否可用
            return null;
        }
        // Written by verifySoFiles only after every library passed its sidecar check, and cleared
        // when a check fails.
        String soFileName = PreferenceUtil.getString(app, "key_player_so_path");
        if (TextUtils.isEmpty(soFileName)) {
            return null;
        }

        File soFile = new File(soLibDir, soFileName);
        if (!soFile.exists()) {
            return null;
        }
        return soFile;
    }

    private static String getAbiName() {
        return com.norvarel.framework.core.utils.AbiUtils.getAbi();
    }

    private static File getSoLibDir() {
        Application app = App.get();
        if (app == null) {
            return null;
        }
        String abi = getAbiName();
        if (TextUtils.isEmpty(abi)) {
            return null;
        }

        // Libraries are kept per ABI, so a package unpacked for one ABI is not picked up for
        // another.
        return ensureDir("player_all_so_libs" + "/" + abi);
    }

    /**
     * getFilesSubDir only guarantees the parent exists; this also creates the leaf directory
     * itself.
     */
    private static File ensureDir(String subName) {
        File dir = getFilesSubDir(subName);
        if (dir != null) {
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return dir;
    }

    public static void reset() {
    }

    /**
     * Returns null when there is no application, the name is empty, filesDir is unavailable, or
     * the parent directory cannot be created.
     */
    private static File getFilesSubDir(String subName) {
        Context app = App.get();
        if (app == null || TextUtils.isEmpty(subName)) {
            return null;
        }

        File filesDir = app.getFilesDir();
        if (filesDir == null) {
            return null;
        }

        File file = new File(filesDir, subName);
        File parent = file.getParentFile();
        // Only the parent is created here; the returned leaf may not exist yet.
        if (parent.exists() && parent.isDirectory()) {
            return file;
        } else {
            boolean mkdirs = parent.mkdirs();
            if (!mkdirs) {
                LogUtils.debug(TAG, "getFiles[" + subName + "] file mkdirs failure");
                return null;
            }
            return file;
        }
    }

    private static void deleteFile(File zip) {
        if (zip != null && zip.exists()) {
            try {
                zip.delete();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * 发送下载完成的消息
     */
    private void notifyPlayerReady() {
        // Any failure, including a missing callback service, is only printed, so a result message
        // never crashes the main thread.
        try {
            ServiceManager.getService(PlayerSoCallback.class).onSoReady();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Runs on the executor thread; retries the whole pipeline and reports the outcome back to the
     * main thread through the handler it was given.
     */
    private static class SoDownloadTask implements Runnable {
        public String url;
        public String md5;
        private int taskId;
        private Handler handler;
        private int retryCount;

        public SoDownloadTask(String url, String md5, int taskId, Handler handler) {
            super();
            this.url = url;
            this.md5 = md5;
            this.taskId = taskId;
            this.handler = handler;
        }

        @Override
        public void run() {
            boolean isSuccess = false;
            // Each failed attempt, thrown or returning false, waits 3 s before the next; after ten
            // failures retryCount is 10, so a fully failing run makes 10 attempts and sleeps 30 s
            // in total.
            do {
                try {
                    isSuccess = doDownload();
                    if (isSuccess) {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.error(TAG, e.getMessage());
                }
                try {
                    // An interrupt only cuts this wait short; the loop still continues to the next
                    // attempt.
                    Thread.sleep(3 * 1000);//3秒后重试
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ++retryCount;
            } while (retryCount < 10);//10次不成功则放弃
            SoLibManager.reportResult("download_result", isSuccess ? "1" : "0", retryCount, taskId);
            LogUtils.info(TAG, "downloadSuccess:" + isSuccess + "--url:"+url + "md5:"+md5);
            if (handler != null) {
                try {
                    // The handler releases the task slot, so this message must be sent even on
                    // failure or later downloads would be refused.
                    handler.obtainMessage(1, isSuccess).sendToTarget();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        /**
         * Each stage failure deletes the downloaded zip and clears its cached path, so the next
         * attempt downloads again instead of reusing a bad file.
         */
        private boolean doDownload() {
            if (!NetworkUtil.isNetworkConnected(App.get())) {
                SoLibManager.logEvent("pre_down_network", "network not connected");
                return false;
            }
            boolean result;
            SoLibManager.logEvent("pre_down", "1");
            LogUtils.debug(TAG, "pre_down--url: " + url);
            // May return a zip kept from an earlier run instead of downloading, in which case code
            // is 0 and message is null.
            SoLibManager.DownloadResult dr = fetchToCache(url);
            File soZip = dr == null ? null : dr.file;
            // A null result or missing file counts as failure; code stays 0 and message empty when
            // there is no result.
            boolean downloadSuccess = soZip != null ? soZip.exists() : false;
            int code = dr != null ? dr.code : 0;
            String message = dr != null ? dr.message : "";
            SoLibManager.logEvent("after_down", downloadSuccess ? "1" : "fail:" + code + "--message:"+message);
            if (!downloadSuccess) {
                updateZipPref(soZip, downloadSuccess);
                return false;
            }

            // Checked again even for a reused cached zip, although getCachedZip already checked
            // it.
            boolean zipMd5Success = verifyZipMd5(soZip, md5);
            SoLibManager.logEvent("verify_zip", zipMd5Success ? "1" : "0");
            if (!zipMd5Success) {
                updateZipPref(soZip, zipMd5Success);        //zip的md5不对，认为失败
                return false;
            }

            // Each attempt unpacks into a new timestamped directory, so directories from earlier
            // attempts are never overwritten.
            File soZipFileDir = unzip(soZip);
            boolean unZipSuccess = false;
            if (soZipFileDir != null) {
                unZipSuccess = soZipFileDir.exists();
            }
            SoLibManager.logEvent("unzip", unZipSuccess ? "1" : "0");
            if (!unZipSuccess) {
                updateZipPref(soZip, unZipSuccess);        //未解压成功
                return false;
            }
            result = verifySoFiles(soZipFileDir);
            SoLibManager.logEvent("verify_so", result ? "1" : "0");
            // On success the zip path is kept so a later run with the same MD5 can skip the
            // network.
            updateZipPref(soZip, result);
            return result;
        }

        protected SoLibManager.DownloadResult fetchToCache(String urlString) {
            // A zip already in the cache is used only when it still matches this task's MD5.
            File cachedZip = getCachedZip();//若之前下载的可用, 则直接使用
            if (cachedZip != null && cachedZip.exists() && cachedZip.isFile()) {
                return new SoLibManager.DownloadResult(cachedZip, 0, null, null);
            }
            SoLibManager.DownloadResult result;
            // The name comes from the URL plus the current time, so repeated downloads of the same
            // URL get separate cache files.
            String name = com.norvarel.framework.core.security.Md5Utils.getStringMd5(urlString + System.currentTimeMillis());
            if (TextUtils.isEmpty(name)) {
                name = System.currentTimeMillis() + "";
            }
            File soFile = new File(App.get().getCacheDir(), name);
            HttpResponse response = null;
            ResponseBody body = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                response = HttpManager.getInstance().request(Method.Get, urlString, null,
                        null, new SoDownloadConfigure());
                body = response.getBody();
                if (response == null || body == null) {
                    throw new IOException("Cannot get http response!");
                }
                is = body.getInputStream();
                fos = new FileOutputStream(soFile);

                // Copies in 16 KiB chunks until read returns end of stream.
                byte[] buffer = new byte[16384];
                int count = 0;
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }

                // The result code comes from the HTTP response; the file is not checked here,
                // since doDownload verifies it next.
                result = new SoLibManager.DownloadResult(soFile, response.getCode(), response.getMessage(), null);
            } catch (Throwable e) {
                // -1 marks a failure before any response was available; otherwise the HTTP code is
                // kept.
                int code = -1;
                if (response != null) {
                    code = response.getCode();
                }
                // Prefers the cause's message so wrapped network errors report the underlying
                // reason.
                String message = e.getCause() != null ? e.getCause().getMessage() : e.getMessage();
                result = new SoLibManager.DownloadResult(null, code, message, e);
                // Removes a partly written file, so a failed result never leaves a zip in the
                // cache directory.
                deleteFile(soFile);//结果不带文件, 半截的文件在此删除
            } finally {
                com.norvarel.framework.http.napi.util.CloseUtils.closeQuietly(is);
                com.norvarel.framework.http.napi.util.CloseUtils.closeQuietly(body);
                com.norvarel.framework.http.napi.util.CloseUtils.closeQuietly(response);
                com.norvarel.framework.http.napi.util.CloseUtils.closeQuietly(fos);
            }
            return result;
        }

        private File getCachedZip() {
            Application app = App.get();
            if (app == null) {
                return null;
            }

            // The path is stored by updateZipPref after a download fully verified.
            String zipCachedFilePath = PreferenceUtil.getStringOrDefault(app, "key_player_so_zip_path", null);
            if (TextUtils.isEmpty(zipCachedFilePath)) {
                return null;
            }
            File zipFile = new File(zipCachedFilePath);
            final boolean result = verifyZipMd5(zipFile, md5);
            if (result) {
                return zipFile;
            } else {
                // A stale or corrupt zip is dropped and its path cleared, so fetchToCache falls
                // through to a fresh download.
                PreferenceUtil.putValue(app, "key_player_so_zip_path", "");
                deleteFile(zipFile);
                return null;
            }
        }

        /**
         * soZip文件的md5对比
         */
        private boolean verifyZipMd5(File soZip, String playerSoMd5) {
            boolean result = false;
            // Null file, missing file or null expected MD5 all count as a mismatch.
            if (soZip != null && soZip.exists() && playerSoMd5 != null) {
                String zipMd5 = com.norvarel.framework.core.security.Md5Utils.getFileMd5(soZip.getAbsolutePath());
                // Case-insensitive, so upper- and lower-case hex digests compare equal.
                result = playerSoMd5.equalsIgnoreCase(zipMd5);
                if (!result) {
                    SoLibManager.logEvent("zip_md5", "--zipMD5:" + zipMd5 + "--md5:" + playerSoMd5);
                }
            }
            return result;
        }

        /**
         * Returns the new directory on success, or null when the zip is missing or FileUtil.unzip
         * reports failure.
         */
        private File unzip(File soZip) {
            File toFileDir = null;
            if (soZip != null && soZip.exists() && soZip.isFile()) {
                toFileDir = new File(getSoLibDir(), String.valueOf(System.currentTimeMillis()));
                boolean unZip = FileUtil.unzip(soZip.getAbsolutePath(), toFileDir.getAbsolutePath());
                if (!unZip) {
                    LogUtils.debug(TAG, "unZip: 解压zip失败");
                    SoLibManager.logEvent("un_zip_fai", soZip.exists() ? "1" : "0");
                    return null;
                }
                LogUtils.debug(TAG, "unZip: to file Dir\n\t" + toFileDir.getAbsolutePath());
            } else {
                LogUtils.debug(TAG, "unZip: soZip not exist");
                SoLibManager.logEvent("un_zip_fai", "soZip not exist");
            }
            return toFileDir;
        }

        /**
         * 校验so文件
         * <p>
         * 1.拿到最后解压的Dir，读取其中的文件名和md5文件的对应关系
         * 2.轮询所有文件，读取so文件中的MD5，与对应的md5文件进行比对
         * 3.全部通过，写入sp key_player_so_path，流程结束，返回true
         * 4.md5比对不通过，则删除Dir，返回false
         */
        private boolean verifySoFiles(File soFileDir) {
            // Every regular file not ending in ".md5" must have a sibling named file + ".md5"
            // whose content equals its MD5; e.g. libx.so needs libx.so.md5. Any entry that is not
            // a regular file fails the whole directory.
            boolean result = false;
            Application app = App.get();
            if (app == null) {
                return result;
            }
            if (soFileDir == null || !soFileDir.exists() || !soFileDir.isDirectory()) {
                return result;
            }
            File[] files = soFileDir.listFiles();
            if (files == null || files.length == 0) {
                return result;
            }
            for (File soFile : files) {
                if (soFile == null || !soFile.exists() || !soFile.isFile()) {
                    return false;
                }
                // Sidecar files are checked only through their library, not on their own.
                if (!soFile.getName().endsWith(".md5")) {
                    File md5File = new File(soFileDir, soFile.getName() + ".md5");
                    if (md5File.exists() && md5File.exists()) {
                        boolean isVerify = verifyMd5Sidecar(soFile, md5File);
                        if (!isVerify) {
                            result = false;
                            break;
                        }
                    } else {
                        return false;
                    }
                }
                // Set on each passing entry, so the final value reflects the last entry checked; a
                // mismatch breaks out with false.
                result = true;
            }
            // Only a sidecar mismatch reaches this cleanup; the early returns above leave the
            // directory and preferences unchanged.
            if (!result) {
                PreferenceUtil.putValue(app, "key_player_so_path", "");
                PreferenceUtil.putValue(app, "key_player_so_zip_md5_success", "");
                FileUtil.deleteDir(soFileDir.getAbsolutePath(), true);
            } else {
                // Points getSoFile at this directory and records the MD5, which lets needsDownload
                // skip this package next time.
                PreferenceUtil.putValue(app, "key_player_so_path", soFileDir.getName());
                PreferenceUtil.putValue(app, "key_player_so_zip_md5_success", md5);
            }
            return result;
        }

        private boolean verifyMd5Sidecar(File soFile, File soMd5File) {
            boolean result = false;
            if (soFile == null || !soFile.exists() || !soFile.isFile()) {
                return result;
            }
            if (soMd5File == null || !soMd5File.exists() || !soMd5File.isFile()) {
                return result;
            }
            // The whole sidecar content is compared, so any extra characters around the digest
            // make the check fail.
            String md5 = FileUtil.readFileContent(soMd5File.getAbsolutePath());
            if (TextUtils.isEmpty(md5)) {
                SoLibManager.logEvent("md5", "md5 is empty");
                return result;
            }
            String soFileMd5 = com.norvarel.framework.core.security.Md5Utils.getFileMd5(soFile.getAbsolutePath());
            result = md5.equalsIgnoreCase(soFileMd5);
            if (!result) {
                SoLibManager.logEvent("md5_changed", "soFile:" + soFile.getName() + "--soFileMd5:" + soFileMd5 + "--so.md5:" + md5);
            }
            return result;
        }

        /**
         * On success the zip path is stored for reuse; on any failure the path is cleared and the
         * zip deleted.
         */
        private void updateZipPref(File zip, boolean result) {
            Application app = App.get();
            if (app == null) {
                return;
            }
            if (result) {
                // A successful result with a missing zip leaves the stored path unchanged.
                if (zip != null && zip.exists()) {
                    PreferenceUtil.putValue(app, "key_player_so_zip_path", zip.getAbsolutePath());
                }
            } else {
                PreferenceUtil.putValue(app, "key_player_so_zip_path", "");
                deleteFile(zip);
            }
        }
    }

    /**
     * Outcome of one fetch: file is null on failure, and error holds the caught Throwable, which
     * is null on success.
     */
    public static class DownloadResult {
        public File file;
        public int code;
        public String message;
        public Throwable error;

        public DownloadResult(File file, int code, String message, Throwable exception) {
            super();
            this.file = file;
            this.code = code;
            this.message = message;
            error = exception;
        }
    }

    /**
     * Request settings for the zip download: unsigned requests with no common parameters attached.
     */
    private static class SoDownloadConfigure extends Configure.CommonConfigure {

        @Override
        public int connectTimeout() {
            // 2 * 60 * 1000 = 120000 ms, i.e. two minutes, to allow for a large package over a
            // slow link; reads use the same limit and writes 30 s.
            return 2 * 60 * 1000;
        }

        @Override
        public int readTimeout() {
            return 2 * 60 * 1000;
        }

        @Override
        public int writeTimeout() {
            return 30 * 1000;
        }

        @Override
        public boolean needSign() {
            return false;
        }

        @Override
        public List<NameValueUtils.NameValuePair> basicParams() {
            return null;
        }
    }

    public static void logEvent(String event, String result) {

    }

    public static void reportResult(String event, String succeeded, int code, int id) {

    }


}
