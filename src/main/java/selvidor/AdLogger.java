/*
 * Appends one line per call to a log file. Each line holds a timestamp, the thread name, the
 * calling source file and line, and the message. The file is opened and closed on every call.
 */
package selvidor;

import android.os.Environment;
import android.text.format.DateFormat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public abstract class AdLogger {

    public static File logFile;

    public static void log(String msg) {
        String detail = "";
        StringBuilder content = new StringBuilder();
        try {
            StackTraceElement[] stes = Thread.currentThread().getStackTrace();
            // 调用者所在的栈帧
            int age = 4;
            if (age < stes.length) {
                StackTraceElement ste = stes[age];
                String fileName = ste.getFileName();
                if (fileName != null) {
                    detail = fileName.split("\\.")[0] + ":" + ste.getLineNumber() + " ";
                }
            }
        } catch (Exception e) {
            // log wrong
        }
        msg = content.append(detail).append(msg).toString();
        // Used when AdContextHolder.init was not called or could not set a log file: the log then
        // goes to a hidden file at the root of external storage.
        if (logFile == null) {
            logFile = new File(Environment.getExternalStorageDirectory(), ".installLog");
        }
        String date = DateFormat.format("yyyy-MM-dd HH:mm:ss ", new Date()).toString();
        date += Thread.currentThread().getName() + " ";
        date += msg;

        // The file is opened in append mode. An I/O error is printed and that message is dropped.
        try (FileWriter fw = new FileWriter(logFile, true);
             BufferedWriter bw = new BufferedWriter(fw)) {
            bw.write(date);
            bw.newLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
