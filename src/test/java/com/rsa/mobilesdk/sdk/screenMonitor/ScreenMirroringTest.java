package com.rsa.mobilesdk.sdk.screenMonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenMirroringTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void monitorReportsPresentationDisplaysAndRunsTheService() {
        final List<Integer> heard = new ArrayList<>();
        ScreenMirroringMonitor monitor = ScreenMirroringMonitor.getInstance(app);
        monitor.setScreenShareResponse(heard::add);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ScreenMirroringService.class.getName(), started.getComponent().getClassName());

        int display = ShadowDisplayManager.addDisplay("w1920dp-h1080dp");
        ShadowLooper.idleMainLooper();
        assertEquals(1, monitor.getCurrentStatus());
        assertEquals("1", MirroringStatusManager.getMonitorStatus(app));
        assertEquals(1, (int) heard.get(heard.size() - 1));

        ShadowDisplayManager.removeDisplay(display);
        ShadowLooper.idleMainLooper();
        assertEquals(0, monitor.getCurrentStatus());
        assertEquals("0", MirroringStatusManager.getMonitorStatus(app));
        assertEquals(0, (int) heard.get(heard.size() - 1));

        monitor.stopMonitoring();
        assertEquals(ScreenMirroringService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void serviceSavesStatusAndComesBackAfterItEnds() throws Exception {
        // A device creates the manifest's providers at process start; Robolectric only on first use.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.sollevan.agro.androidx-startup");
        ScreenMirroringService service = Robolectric.setupService(ScreenMirroringService.class);
        service.setResponseListener(status -> { });
        service.notifyStatusChange();
        assertEquals("0", MirroringStatusManager.getMirroringStatus(app));
        assertEquals(0, ScreenMirroringService.getStatus());

        service.onDestroy();
        assertEquals(false, ScreenMirroringService.isServiceRunning);
        new RestartServiceReceiver().onReceive(app, new Intent());
        Intent restarted = shadowOf(app).getNextStartedService();
        assertEquals(ScreenMirroringService.class.getName(), restarted.getComponent().getClassName());

        // A display connected before the service starts is found when it starts.
        int display = ShadowDisplayManager.addDisplay("w1920dp-h1080dp");
        ScreenMirroringService again = Robolectric.setupService(ScreenMirroringService.class);
        assertSame(again, ScreenMirroringService.getInstance());
        awaitMirroringStatus("1");
        ShadowDisplayManager.removeDisplay(display);
        awaitMirroringStatus("0");
    }

    /** The service saves its status from its own background thread. */
    private void awaitMirroringStatus(String expected) throws InterruptedException {
        for (int i = 0; i < 100 && !expected.equals(MirroringStatusManager.getMirroringStatus(app)); i++) {
            Thread.sleep(20);
        }
        assertEquals(expected, MirroringStatusManager.getMirroringStatus(app));
    }
}
