package example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start: {@code ./run CALLS.json} plays the calls file against the app booted under Robolectric. */
public final class Run {
    private Run() {
    }

    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("usage: ./run CALLS.json");
            System.exit(2);
        }
        System.setProperty("calls", args[0]);
        Result result = new JUnitCore().run(HostRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
