/*
 * Runs logcat on a background thread while the service is started and copies to a file only the
 * lines logged by this app's own process. Each start may set a tag, pid and message from intent
 * extras, and a line that matches all three ends the capture. The reader thread clears the log
 * buffer, starts logcat and filters each line by pid. On end of stream, an exit request or the
 * auto-exit line, it closes everything and stops the service. onDestroy and onLowMemory raise a
 * shared exit flag and wait briefly for the reader.
 */
package jp.co.milarix.backup.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import jp.co.milarix.backup.util.AppUtil;

public class LogcatService extends Service {

    private static final String TAG = "LogcatService";
    private static final String ENCODING = "UTF-8";
    
    private static final String LOGCMD = "logcat";
    private static final String LOGCMD_CLEAR = "logcat -c";

    /**
     * Guards the exit flag and the auto-exit values, which the reader thread reads while start
     * calls arrive on the main thread; onStart and endThread also use it for mThread.
     */
    private final Object mLock = new Object();
    private LogcatThread mThread;
    /**
     * Becomes true only through setExitRequested and returns to false only when onStart creates a
     * new reader thread.
     */
    private boolean mExitRequested;
    /**
     * Each auto-exit value is replaced only when an intent carries its extra, so a later start
     * without extras keeps the earlier values.
     */
    private String mAutoExitTag;
    private Integer mAutoExitPid;
    private String mAutoExitMsg;

    @Override
    public IBinder onBind(Intent intent) {
        // unsupported
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // The auto-exit values are updated on every start, and a reader that is already running
        // sees them on its next line; a new thread is made only when mThread is null.
        synchronized (mLock) {
            setAutoExit(intent);
            if (mThread == null) {
                mExitRequested = false;
                mThread = new LogcatThread();
                mThread.start();
            }
        }
    }

    @Override
    public void onLowMemory() {
        // Once the reader sees the flag on its next line, its finally block calls stopSelf.
        endThread();
        
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        // Terminates.
        endThread();
        
        super.onDestroy();
    }

    /**
     * Asks the reader thread to exit and, even blocked in a read process, waits at most 1000 ms for
     * it to end, then drops the reference whether or not the thread has ended.
     */
    private void endThread() {
        setExitRequested(true);
        LogcatThread thread;
        synchronized (mLock) {
            thread = mThread;
        }
        try {
            if (thread != null) {
                thread.join(1000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (mLock) {
            if (mThread == thread) {
                mThread = null;
            }
        }
    }

    private void setAutoExit(Intent intent) {
        Bundle extras = (intent != null) ? intent.getExtras() : null;
        if (extras != null) {
            if (extras.containsKey("auto_exit_tag")) {
                mAutoExitTag = extras.getString("auto_exit_tag");
            }
            if (extras.containsKey("auto_exit_pid")) {
                mAutoExitPid = extras.getInt("auto_exit_pid");
            }
            if (extras.containsKey("auto_exit_msg")) {
                mAutoExitMsg = extras.getString("auto_exit_msg");
            }
        }
        
    }

    private class LogcatThread extends Thread {
        public LogcatThread() {
            super("LogcatThread");
        }
        @Override
        public void run() {
            try {
                // Exceptions from runLogcatLoop end here and stop the service, including those
                // from the clear command, which runs outside its try blocks.
                runLogcatLoop();
            } catch (Exception e) {
                e.printStackTrace();
                stopSelf();
            }
        }
    }

    private void runLogcatLoop()
            throws IOException, InterruptedException {
        // check it's self
        if (Thread.currentThread() != mThread) {
            // A thread that endThread has already dropped, or that has been replaced, returns here
            // without stopping the service.
            return;
        }

        // clear all log.
        Process pClear = Runtime.getRuntime().exec(LOGCMD_CLEAR);
        // The reader starts only after the clear has finished, so entries buffered before this
        // start stay out of the file.
        pClear.waitFor();
        pClear.destroy();

        // read logcat 
        Process process = null;
        BufferedReader br = null;
        BufferedWriter bwFile = null;
        try {
            process = execLogcat();
            br = new BufferedReader(
                    new InputStreamReader(
                            process.getInputStream(),
                            ENCODING),
                    128);

            // open the output file.
            OutputStream os = openFile();
            bwFile = new BufferedWriter(
                    new OutputStreamWriter(
                            os, ENCODING));
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            // This path returns before the try/finally below, so it stops the service itself.
            if (br != null) {
                br.close();
            }
            if (process != null) {
                process.destroy();
            }
            stopSelf();
            return;
        }

        try {
            while (true) {
                // readLine blocks until logcat prints a line, so the exit flag is noticed only
                // when a new line arrives; null means logcat's output has ended.
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                // check flag for terminate the reader.
                if (isExitRequested()) {
                    // The line read when the flag is seen is not written.
                    process.destroy();
                    break;
                }

                // write line to the log files.
                if (isSelfLog(line, android.os.Process.myPid())) {
                    bwFile.write(line);
                    bwFile.newLine();
                }

                // check auto finish flag.
                if (isAutoExitLine(line)) {
                    // The write comes before this check, so the auto-exit line is already in the
                    // file if it passed isSelfLog.
                    process.destroy();
                    break;
                }
            }
        } finally {
            // Runs after end of stream, an exit request, auto-exit or an exception; closing the
            // writer here puts the buffered lines in the file.
            if (br != null) {
                br.close();
            }
            if (bwFile != null) {
                bwFile.flush();
                bwFile.close();
            }
            if (process != null) {
                process.destroy();
            }

            stopSelf();
        }
    }
    
    /**
     * meta is the text up to the first ':' after the first '/', and msg starts two characters
     * after that ':'. For "... I/MyTag( 1234): done", meta ends with "I/MyTag( 1234)" and msg is
     * "done". Nothing matches until tag, pid and message are all set.
     */
    private boolean isAutoExitLine(String line) {
        boolean ret = false;
        String autoExitTag;
        Integer autoExitPid;
        String autoExitMsg;
        synchronized (mLock) {
            autoExitTag = mAutoExitTag;
            autoExitPid = mAutoExitPid;
            autoExitMsg = mAutoExitMsg;
        }
        if ((autoExitTag != null) && 
            (autoExitPid != null) && 
            (autoExitMsg != null)) {
            int indexAfterProcName = 
                    line.indexOf('/') + 1;
            int indexAfterTag = 
                    line.indexOf(':', indexAfterProcName);
            if (indexAfterTag > 0) {
                String meta = 
                        line.substring(0, indexAfterTag);
                String msg = 
                        line.substring(indexAfterTag + 2);

                // check tag and pid.
                String pid = "     " + autoExitPid;
                // Right-aligns the pid to five characters: 1234 gives "     1234",
                // substring(min(5, 4)) gives " 1234", and 123456 stays "123456".
                pid = pid.substring(Math.min(5, pid.length() - 5));
                String tagPid = "/" + autoExitTag + "(" + pid + ")";
                if (meta.endsWith(tagPid) && msg.equals(autoExitMsg)) {
                    ret = true;
                }
            }
        }

        return ret;
    }
    
    /**
     * Accepts a line whose first '(' is followed by exactly five characters, then "):". The five
     * characters, less padding spaces, must parse as an int equal to pid, e.g. "(12345):" or
     * "( 1234):" for pid 12345 or 1234.
     */
    private boolean isSelfLog(String line, int pid) {
        boolean ret = false;

        // extract PID field
        int pidBegin = line.indexOf('(');
        if (pidBegin >= 0) {
            int pidEnd = line.indexOf(')', pidBegin);
            if ((pidEnd >= 0) &&
                    ((pidEnd - pidBegin) == 6)) {
                int sepPos = line.indexOf(':', pidEnd);
                if (sepPos >= 0) {
                    if ((pidEnd + 1) == sepPos) {
                        String pidStr = line.substring(pidBegin + 1, pidEnd);
                        try {
                            ret = (Integer.parseInt(pidStr.trim()) == pid);
                        } catch (NumberFormatException e) {
                        }
                    }
                }
            }
        }
        
        return ret;
    }
    
    private boolean isExitRequested() {
        synchronized (mLock) {
            return mExitRequested;
        }
    }
    
    /**
     * Only a change from false to true is applied and logged, so "exit" is logged once and passing
     * false never clears the flag.
     */
    private void setExitRequested(boolean v) {
        synchronized (mLock) {
            if ((!mExitRequested) && v) {
                mExitRequested = v;
                Log.i(TAG, "exit");
            }
        }
    }
    
    private OutputStream openFile() throws FileNotFoundException {
        // Deleting the file makes each capture start from an empty log.
        File file = AppUtil.getLogcatFilePath(this);
        if (file.exists()) {
            file.delete();
        }

        return new FileOutputStream(file);
    }

    private Process execLogcat() throws IOException {
        // "-v time" gives the "level/tag(pid): message" layout that both line checks parse; "-s"
        // with "*:v" lets every tag through at verbose level.
        String[] command = {LOGCMD, "-v", "time", "-s", "*:v"};
        return Runtime.getRuntime().exec(command);
    }
}
