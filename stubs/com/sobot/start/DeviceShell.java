/*
 * Stand-in for the device, as the start command: starts the platform stand-in on loopback, boots the demo app in
 * Robolectric (the Application and the manifest's launcher activity) and reads device commands, one a line, from
 * the file named on the command line or from standard input, printing the screen after each:
 *   tap ID[#n] | tap text:TEXT     type ID TEXT     back     wait MS     screen     shot FILE.png
 *   swipe ID[#n] DX DY (a finger drags across the view by DX, DY dp)
 *   incoming NUMBER (a customer calls)               quit
 * The JVM needs -Djdk.net.hosts.file=<platform.workDir>/hosts (see ./start) so that the demo's fixed Janus
 * address reaches the stand-in.
 */
package com.sobot.start;

import com.sobot.platform.PlatformStandIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;

public class DeviceShell {

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("deviceshell.commands", args[0]);
        }
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35, qualifiers = "zh-rCN-w411dp-h891dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public static class Session {
        @Test
        public void run() throws Exception {
            PlatformStandIn platform = PlatformStandIn.start(System.getProperties());
            platform.useTrustStoreInThisJvm();
            System.out.println("platform stand-in: type these into the start screen's host fields:");
            System.out.println("  host  " + platform.openApiHost());
            System.out.println("  host2 " + platform.callApiHost());
            System.out.println("  host3 " + platform.stompUri());
            String file = System.getProperty("deviceshell.commands");
            Reader source = file == null ? new InputStreamReader(System.in, "UTF-8") : new FileReader(file);
            Device device = new Device().boot();
            System.out.print(device.screen());
            try (BufferedReader in = new BufferedReader(source)) {
                String line;
                while ((line = in.readLine()) != null) {
                    System.out.println("> " + line);
                    try {
                        String[] p = line.trim().split("\\s+", 2);
                        if (p[0].equals("incoming")) {
                            System.out.println(platform.incomingCall(p[1]) == null ? "no agent is ready" : "ringing");
                            device.waitMs(300);
                        } else if (!device.run(line)) {
                            break;
                        }
                    } catch (RuntimeException e) {
                        System.out.println("error: " + e);
                    }
                    System.out.print(device.screen());
                }
            } finally {
                platform.stop();
            }
        }
    }
}
