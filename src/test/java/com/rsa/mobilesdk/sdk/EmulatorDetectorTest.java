package com.rsa.mobilesdk.sdk;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * EmulatorIndicators reads Build once, when it is loaded; this class's own configuration gives it
 * a sandbox of its own, where the property is set before that.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.rsa.mobilesdk.sdk")
public class EmulatorDetectorTest {
    @Test
    public void emulatorBuildPropertyIsDetected() {
        ShadowBuild.setHardware("goldfish");
        Boolean[] results = new EmulatorDetector(RuntimeEnvironment.getApplication(), true).detect();
        assertArrayEquals(new Boolean[] {true, false, false}, results);
    }
}
