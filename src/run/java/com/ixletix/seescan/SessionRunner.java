/*
 * Drives one Host through a text script. After start, each line that is not blank and does not
 * begin with # is echoed with a > prefix, split on whitespace, and dispatched on its first word to
 * Host, the messenger or the activity controller. The main looper is then drained and the new log
 * lines and toasts are printed, so standard output becomes a transcript of the session.
 */
package com.ixletix.seescan;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.EventChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does and plays the session file named by -Dsession, one step a line,
 * printing what comes back, each toast and each line logged. Steps:
 * call CHANNEL METHOD [KEY=VALUE ...] | listen CHANNEL | cancel CHANNEL | present TYPE TEXT |
 * eagle PLATFORM ENGINE | imin connect|disconnect | wait MILLIS | pause | resume | destroy
 */
@RunWith(RobolectricTestRunner.class)
public class SessionRunner {
    @Test
    public void run() throws Exception {
        Host host = new Host();
        // The path is relative to the working directory. Every line is read before "> start" is
        // printed, so a missing file fails the run before any output.
        List<String> steps = Files.readAllLines(Paths.get(System.getProperty("session", "sessions/example.session")));
        System.out.println("> start");
        host.start();
        print(host);
        for (String step : steps) {
            if (step.isBlank() || step.startsWith("#")) {
                continue;
            }
            System.out.println("> " + step);
            // Trimming first means leading spaces are ignored. A step missing its arguments throws
            // ArrayIndexOutOfBoundsException, which ends the run.
            String[] words = step.trim().split("\\s+");
            switch (words[0]) {
                case "call":
                    Map<String, Object> arguments = new LinkedHashMap<>();
                    for (int i = 3; i < words.length; i++) {
                        // Splits at the first = only, so x=a=b gives key x with value a=b. Every
                        // value stays a String, and a word without = throws.
                        String[] pair = words[i].split("=", 2);
                        arguments.put(pair[0], pair[1]);
                    }
                    String reply = host.call(words[1], words[2], arguments);
                    print(host);
                    // The news is printed before the reply so that logs and toasts the call caused
                    // come first. continue skips the settle and print the other steps get, because
                    // Host.call has already settled.
                    System.out.println("reply: " + reply);
                    continue;
                case "listen":
                    String channel = words[1];
                    // Each event is printed as it arrives; the boolean says whether a stream
                    // handler took the listen.
                    boolean listening = host.messenger.listen(channel, null, new EventChannel.EventSink() {
                        public void success(Object event) {
                            System.out.println("event " + channel + ": " + event);
                        }
                    });
                    System.out.println(listening ? "listening" : "no stream handler on " + channel);
                    break;
                case "cancel":
                    host.messenger.cancel(words[1], null);
                    break;
                case "present":
                    // The text is everything after the type, re-split with a limit of 3 so a
                    // barcode may contain spaces: "present zebra A B" gives "A B".
                    host.present(words[1], step.trim().split("\\s+", 3)[2]);
                    break;
                case "eagle":
                    // Changes only the reported hardware and engine property, which BarcodeFactory
                    // reads on each request, so only decoders requested after this step are
                    // affected.
                    host.eagle(words[1], words[2]);
                    break;
                case "imin":
                    if (words[1].equals("connect")) {
                        host.iminScanner.connect();
                    } else {
                        host.iminScanner.disconnect();
                    }
                    break;
                case "wait":
                    host.settle(Long.parseLong(words[1]));
                    break;
                case "pause":
                    host.controller.pause();
                    break;
                case "resume":
                    host.controller.resume();
                    break;
                case "destroy":
                    // Runs pause and stop before destroy, in the order Android uses to end an
                    // activity.
                    host.controller.pause().stop().destroy();
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + step);
            }
            // Drains the main looper so that callbacks posted by the step run before their output
            // is printed.
            host.settle(0);
            print(host);
        }
    }

    private static void print(Host host) {
        for (String line : host.news()) {
            System.out.println(line);
        }
    }
}
