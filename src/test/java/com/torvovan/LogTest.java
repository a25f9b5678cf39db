package com.torvovan;

import com.torvovan.log2.LocalLogWriter;
import com.torvovan.log2.PrintLog;
import com.torvovan.manager.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import standin.Host;

import static org.junit.Assert.assertTrue;

/**
 * Log lines land in the day's file under the log folder. The crash report is written only
 * inside CrashHandler.uncaughtException, which ends the process, so it is not run here.
 */
@RunWith(RobolectricTestRunner.class)
public class LogTest {

    private static String read(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            return "";
        }
    }

    @Test
    public void printLogLineLandsInDailyFile() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        File file = new File(AppConfig.logDir, today + "-out");
        String text = "日志测试 " + System.nanoTime();

        PrintLog.write(text);
        LocalLogWriter.flushPending();

        // the writer thread may hold the line a moment longer
        assertTrue(Host.loopUntil(() -> read(file).contains(text), 5000));
        String content = read(file);
        String line = content.substring(content.lastIndexOf(today, content.indexOf(text)));
        assertTrue(line, line.matches("(?s)\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}:  " + text + "\r\n.*"));
    }
}
