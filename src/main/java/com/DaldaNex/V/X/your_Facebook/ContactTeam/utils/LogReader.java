/*
 * Runs logcat once, filtered to this process id with timestamps, and returns its output one line
 * per line; an IOException puts a "Log not available" message in place of the log.
 */
package com.DaldaNex.V.X.your_Facebook.ContactTeam.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads this app's own log (logcat) for a bug report.
 */
public class LogReader {

    public static String readLog() {
        StringBuilder log = new StringBuilder();
        try {
            // "-d" makes logcat dump the buffer and exit, so the read loop below ends at end of
            // stream instead of waiting for new lines.
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time", "--pid=" + android.os.Process.myPid()});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                log.append(line).append('\n');
            }
            reader.close();
        } catch (IOException e) {
            log.append("Log not available: ").append(e.getMessage());
        }
        return log.toString();
    }
}
