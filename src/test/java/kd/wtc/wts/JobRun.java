package kd.wtc.wts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import kd.bos.host.Runner;

/**
 * Runs a job's script on its data file through the runner, as a user would, and returns what the
 * runner printed. Files are read from the test resources under jobs/.
 */
public final class JobRun {

    private JobRun() {
    }

    public static String run(String dataFile, String scriptFile) throws Exception {
        return runJson(read(dataFile), read(scriptFile));
    }

    /** As run, on data and script given as JSON text. */
    public static String runJson(String data, String script) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Runner.run(data, script, new PrintStream(out, true, "UTF-8"));
        return out.toString("UTF-8");
    }

    /** The part of the output printed for the step that starts with "## " + step. */
    public static String step(String output, String step) {
        int start = output.indexOf("## " + step);
        int end = output.indexOf("\n## ", start + 1);
        return output.substring(start, end < 0 ? output.length() : end);
    }

    static String read(String name) throws IOException {
        try (InputStream in = JobRun.class.getResourceAsStream("/jobs/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
