package com.taltalix.externalProcess;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs an external command (no shell) and collects what it writes to standard output and
 * standard error.
 */
public class SystemCommandExecutor {

    private final List<String> commands;
    private StreamGobbler stdoutGobbler;
    private StreamGobbler stderrGobbler;

    public SystemCommandExecutor(List<String> commands) {
        if (commands == null) {
            throw new NullPointerException("The commands parameter is required.");
        }
        this.commands = new ArrayList<String>(commands);
    }

    /**
     * Starts the command. Unless it runs in the background, waits for it to end and for its
     * output to be read, and returns its exit status; in the background 0 is returned at once.
     */
    public int executeCommand(boolean runInBackground) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(commands).start();
        process.getOutputStream().close();
        stdoutGobbler = new StreamGobbler(process.getInputStream());
        stderrGobbler = new StreamGobbler(process.getErrorStream());
        stdoutGobbler.start();
        stderrGobbler.start();
        if (runInBackground) {
            return 0;
        }
        int exitValue = process.waitFor();
        stdoutGobbler.join();
        stderrGobbler.join();
        return exitValue;
    }

    public StringBuilder getStandardOutputFromCommand() {
        return (stdoutGobbler == null) ? new StringBuilder() : stdoutGobbler.getOutput();
    }

    public StringBuilder getStandardErrorFromCommand() {
        return (stderrGobbler == null) ? new StringBuilder() : stderrGobbler.getOutput();
    }

    /**
     * Reads one stream of the process to its end, so the process never blocks on a full pipe.
     */
    private static class StreamGobbler extends Thread {
        private final InputStream in;
        private final StringBuilder output = new StringBuilder();

        StreamGobbler(InputStream in) {
            this.in = in;
            setDaemon(true);
        }

        public void run() {
            try (Reader reader = new InputStreamReader(in)) {
                char[] buf = new char[4096];
                int n;
                while ((n = reader.read(buf)) > 0) {
                    synchronized (output) {
                        output.append(buf, 0, n);
                    }
                }
            } catch (IOException e) {
                synchronized (output) {
                    output.append(e.getMessage());
                }
            }
        }

        StringBuilder getOutput() {
            synchronized (output) {
                return new StringBuilder(output);
            }
        }
    }
}
