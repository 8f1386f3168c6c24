/*
 * Runs as a JUnit test that reads the script named by the script system property and launches the
 * app with a one-second recording registered. It then echoes each command, runs it, and prints any
 * settled promise and every JavaScript call made since the last print. Commands go to Host's await
 * and accel, to call for "Module.method" lines, or to getConstants for a bare module name.
 */
package com.dradenix.rels_mobile;

import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext.JSCall;
import com.facebook.react.bridge.ReactMethod;

import org.junit.Test;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * The start: plays the JavaScript side of the app, line by line from a script, for example
 * mvn -q test -Dtest=Start -Dscript=example.script
 * Lines: "Module.method arg ..." calls a @ReactMethod, "Module" prints its constants, "await event"
 * waits for an event, "accel x y z" is one accelerometer reading; "#" starts a comment.
 */
public class Start extends Host {
    /**
     * Index of the first JavaScript call not yet printed, kept across lines so each event is
     * printed once.
     */
    private int printed;

    @Test
    public void run() throws Exception {
        // The length must be registered before any script line can record or play.
        recordingPlaysForOneSecond();
        launch();
        System.out.println("started " + host.getNativeModules().keySet());

        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            String[] words = line.trim().split("\\s+");
            // A blank line trims to "", which splits into [""], so words[0] is empty and the line
            // is skipped.
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            if (words[0].equals("await")) {
                // await counts every event of that name since launch, so a second "await x"
                // returns at once once x has been emitted.
                if (!await(words[1], 1)) {
                    System.out.println("gave up waiting for " + words[1] + " after 30 s");
                }
            } else if (words[0].equals("accel")) {
                accel(Float.parseFloat(words[1]), Float.parseFloat(words[2]), Float.parseFloat(words[3]));
            } else if (words[0].contains(".")) {
                call(words);
            } else {
                System.out.println(((ReactContextBaseJavaModule) module(words[0])).getConstants());
            }
            printEvents();
        }
    }

    private void call(String[] words) throws Exception {
        // "Recorder.startRecord" splits into ["Recorder", "startRecord"].
        String[] name = words[0].split("\\.");
        Object module = module(name[0]);
        for (Method method : module.getClass().getMethods()) {
            // Every public method with this name and the annotation is invoked, so each overload
            // runs with the same words.
            if (method.getName().equals(name[1]) && method.isAnnotationPresent(ReactMethod.class)) {
                Result result = new Result();
                Object[] args = new Object[method.getParameterCount()];
                for (int i = 0; i < args.length; i++) {
                    // Parameter i takes word i + 1 as a String. For "LessonAssets.path URL", args
                    // become [URL, result].
                    args[i] = method.getParameterTypes()[i] == Promise.class ? result : words[i + 1];
                }
                method.invoke(module, args);
                // Methods that report only through events print nothing here; their events appear
                // in printEvents.
                if (result.settled) {
                    System.out.println(result);
                }
            }
        }
    }

    private void printEvents() {
        List<JSCall> calls = host.getReactContext().getJSCalls();
        for (; printed < calls.size(); printed++) {
            JSCall call = calls.get(printed);
            System.out.println("event " + call.module.getSimpleName() + " " + Arrays.toString(call.args));
        }
    }
}
