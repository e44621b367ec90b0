/*
 * Runs logcat as a child process in dump mode (-d exits after printing the buffer), with
 * timestamps and filtered to this app's process id. It returns the output one line per entry, or
 * "" if starting or reading the process fails.
 */
package com.pelmevia.dev.customclasses;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/*
    Reads this process's own log (logcat -d) for the feedback mail.
 */
public class SystemLog {

    public static String extractLogToString() {
        StringBuilder log = new StringBuilder();
        try {
            // The command is passed as an array, so "--pid=<id>" reaches logcat as one argument
            // without any shell splitting.
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time",
                    "--pid=" + android.os.Process.myPid()});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                log.append(line).append("\n");
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return log.toString();
    }
}
