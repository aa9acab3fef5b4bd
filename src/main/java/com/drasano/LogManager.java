/*
 * Writes timestamped log lines from a process-wide singleton into files under the app's external
 * files directory, in a log folder, one file at a time. The static getInstance stores the
 * directory path and context. startLog either reopens the newest file for appending or opens a new
 * one named after the current time, while rollLogFile always opens a new one; both then prune the
 * oldest files beyond the count limit. debug writes one line per call and opens a file itself when
 * none is open. stop closes the shared writer and records the close time in default shared
 * preferences.
 */
package com.drasano;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class LogManager {
    private static final String TAG = LogManager.class.getSimpleName();

    public static final String FILE = "file";
    public static final String INFO = "info";
    public static final String DEBUG = "debug";
    public static final String WARN = "warn";
    public static final String ERROR = "error";

    private static final String LAST_LOG_TIME = "last_log_TIME";
    /**
     * Directory for log files, ending in a slash; it is assigned on the first getInstance call and
     * kept for the life of the process.
     */
    private static String PATH;
    /**
     * A file's name is just its open time in this pattern, so startLog can parse the creation time
     * back from the name; names resolve to seconds, so two files opened in the same second share
     * one name.
     */
    private static final String LOG_FILE_FORMAT = "yyyy-MM-dd_HH-mm-ss";
    private static Context sContext;
    private static LogManager mInstance;
    public static final String FOLD_NAME = "log";

    /**
     * 日志时间格式化
     */
    private SimpleDateFormat mLogTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat mLogFileFormat = new SimpleDateFormat(LOG_FILE_FORMAT);
    private long mLastLogTime = 0;

    /**
     * 日志默认大小
     */

    private long defaultSize = 1024 * 1024 * 5;

    /**
     * 文件分段超时时间
     */
    private long  fileTimeOut = 1000 * 24 * 60 * 60;

    /**
     * 日志文件最大数
     */
    private int defaultMaxFileCount = 20;

    /**
     * Shared writer for the current file; null means no file is open, and debug, startLog and stop
     * each test this before acting.
     */
    private PrintWriter mPW = null;

    /**
     * Not synchronized; the context from the latest call replaces the stored one and is the one
     * stop later uses for preferences.
     */
    public static LogManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new LogManager();
        }
        if (TextUtils.isEmpty(PATH)) {
            PATH = context.getExternalFilesDir(FOLD_NAME).getPath() + "/";
        }
        LogManager.sContext = context;
        return mInstance;
    }

    private LogManager() {

    }

    /**
     * 日志文件最大大小
     *
     * @param sizeOfM 大小 单位M
     */
    public void setDefaultSize(int sizeOfM) {
        // The 1024L makes the product long, e.g. 10 gives 10,485,760 bytes; startLog compares this
        // against the newest file's length.
        this.defaultSize = sizeOfM * 1024L * 1024;
    }

    /**
     * 日志分段超时时间
     *
     * @param timeOutOfH 时间 单位小时
     */
    public void setFileTimeOut(int timeOutOfH) {
        // E.g. 48 gives 172,800,000 ms, while the default is 24 hours; startLog measures it from
        // the time parsed out of the newest file's name.
        this.fileTimeOut = timeOutOfH * 1000L * 60 * 60;
    }

    /**
     * 日志最大文件个数
     *
     * @param count 日志最大文件个数
     */
    public void setDefaultFileCount(int count) {
        this.defaultMaxFileCount = count;
    }

    /**
     * 打开日志并配置
     */

    public void startLog() {
        long nowTime = System.currentTimeMillis();
        File[] files = getFiles();
        String fileName;
        // Does nothing while a file is already open. The newest file by modification time is
        // reused only if the time in its name is within fileTimeOut of now and its size is no
        // larger than defaultSize; e.g. with the defaults, a 3 MB file named 10 hours ago is
        // appended to, while one named 30 hours ago, or a 6 MB one, leads to a new file named
        // after now.
        if (mPW == null) {
            if (files != null && files.length > 0) {
                String lastFileName = files[0].getName();
                Log.d(TAG, "lastFileName = " + lastFileName + "   fileSize =" + files[0].length() + "   fileCount =" + files.length);
                ParsePosition position = new ParsePosition(0);
                Date lastDate = mLogFileFormat.parse(lastFileName, position);
                if (nowTime - lastDate.getTime() <= fileTimeOut && files[0].length() <= defaultSize) {
                    fileName = PATH + lastFileName;
                } else {
                    fileName = PATH + mLogFileFormat.format(new Date(nowTime));
                }
            } else {
                fileName = PATH + mLogFileFormat.format(new Date(nowTime));
            }

            try {
                if (mPW != null) {
                    stop();
                }
                // Opens in append mode so a reused file keeps its earlier lines; an IOException is
                // printed and leaves mPW null, so later debug calls try again.
                mPW = new PrintWriter(new BufferedWriter(new FileWriter(fileName, true)));
                delOverFiles();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 创建新日志文件
     */
    public void rollLogFile() {
        Log.i(TAG, "rollLogFile");
        // Unlike startLog this ignores age and size, and the writer opens without append, so an
        // existing file with the same second-stamped name is overwritten.
        String fileName = PATH + mLogFileFormat.format(new Date());
        try {
            if (mPW != null) {
                stop();
            }
            mPW = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
            delOverFiles();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every entry in the log directory sorted newest first by modification time, or null
     * when the directory can't be listed; startLog treats index 0 as the current file and
     * delOverFiles keeps the leading entries.
     */
    private File[] getFiles() {
        File file = new File(PATH);
        File[] subFile = file.listFiles();
        if (subFile == null) {
            return null;
        }

        // newest file first
        Arrays.sort(subFile, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                if ((o1.lastModified() - o2.lastModified()) > 0) {
                    return -1;
                } else if (o1.lastModified() == o2.lastModified()) {
                    return 0;
                } else {
                    return 1;
                }

            }

            @Override
            public boolean equals(Object obj) {
                return true;
            }
        });

        return subFile;
    }

    /**
     * 删除多余的日志信息
     */
    public void delOverFiles() {
        File[] files = getFiles();
        if (files != null && files.length > defaultMaxFileCount) {
            // Deletes from index defaultMaxFileCount onward, so the newest files survive; e.g. 23
            // files with the default of 20 remove the three oldest. Delete failures are ignored.
            for (int i = defaultMaxFileCount; i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    /**
     * Maps a level constant to a short marker placed between the time and the colon; any other
     * level gives an empty marker.
     */
    private String getLevelStr(String logLevel) {
        String headStr = "";
        switch (logLevel) {
            case FILE:
                headStr = "\uD83D\uDCDA";
                break;
            case INFO:
                headStr = "\uD83D\uDCDD\uFE0F\uFE0F";
                break;
            case DEBUG:
                headStr = "\uD83D\uDC1D";
                break;
            case WARN:
                headStr = "\u26A1\uFE0F";
                break;
            case ERROR:
                headStr = "\uD83D\uDEA8";
                break;
            default:
                break;
        }
        return headStr;
    }


    /**
     * Writes one line as time, marker, colon and message, and flushes at once so the file stays
     * current. Without an open writer it calls startLog and retries once, only if a writer now
     * exists, so a message is dropped when no file can be opened.
     */
    public void debug(String message, String logLevel) {
        String levelStr = getLevelStr(logLevel);
        if (mPW != null) {
            mPW.print(mLogTimeFormat.format(new Date()));
            mPW.print(levelStr);
            mPW.print(":");
            mPW.println(message);
            mPW.flush();
        } else {
            startLog();
            if (mPW != null) {
                debug(message,logLevel);
            }
        }

    }

    /**
     * Flushes, closes and clears the writer so the next debug or startLog opens a file again; the
     * close time is saved asynchronously through apply. It uses the context stored by getInstance,
     * so that call must come first.
     */
    public void stop() {
        if (mPW != null) {
            mPW.flush();
            mPW.close();
            mPW = null;
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sContext);
            SharedPreferences.Editor edit = pref.edit();
            edit.putLong(LAST_LOG_TIME, System.currentTimeMillis());
            edit.apply();
        }
    }
}
