/*
 * Runs pack downloads through DownloadQueueManager and PackDownloadTask, recording the start,
 * completion and error events they post on ObservingService in one shared list. Afterwards it
 * checks what Helper and StoreManager report as installed. Setup seeds first-launch storage and
 * registers three observers, and teardown removes those same instances. waitForEvents advances the
 * main looper in half-second steps until enough events have arrived.
 */
package com.veldaro.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.veldaro.helper.Helper;
import com.veldaro.services.ObservingService;
import com.veldaro.testing.AppTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Pack downloads from the stand-in pack host: one at a time in queue order, and what a failed download leaves. */
@RunWith(AppTestRunner.class)
public class DownloadQueueManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private final Observer progress = (o, arg) -> {
        // Progress is posted with a HashMap holding the pack id; only the first post for each pack
        // is recorded, so each download contributes one start entry however often it reports
        // progress.
        String started = "start " + ((HashMap) arg).get("packInappId");
        if (!events.contains(started)) {
            events.add(started);
        }
    };
    /**
     * Completion and error posts carry the pack id itself as their argument, which the recorded
     * entries rely on.
     */
    private final Observer completed = (o, arg) -> events.add("done " + arg);
    private final Observer failed = (o, arg) -> events.add("error " + arg);

    @Before
    public void firstLaunchDone() {
        // The pack folder and the favourites exist once the app has been launched.
        Helper.copyBundleAssetToStorage(context);
        Helper.setupDefaultThemes(context, false);
        ObservingService.defaultService().addObserver("pack_download_update_progress", progress);
        ObservingService.defaultService().addObserver("pack_download_completed", completed);
        ObservingService.defaultService().addObserver("pack_download_error", failed);
    }

    @After
    public void stopListening() {
        // The same observer instances added in setup are removed, so posts after this test stop
        // reaching this test's list.
        ObservingService.defaultService().removeObserver("pack_download_update_progress", progress);
        ObservingService.defaultService().removeObserver("pack_download_completed", completed);
        ObservingService.defaultService().removeObserver("pack_download_error", failed);
    }

    private void waitForEvents(int count) throws Exception {
        AppTestRunner.waitFor(() -> {
            // Each queued download starts 1.5 s after it is taken from the queue.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // The check uses >= so that extra events arriving in the same step do not stall the
            // wait.
            return events.size() >= count;
        });
    }

    @Test
    public void queuedPacksDownloadOneAfterAnotherInOrder() throws Exception {
        DownloadQueueManager queue = DownloadQueueManager.getInstance();
        queue.addQueueDownload(context, "com.veldaro.pastelkeyboard.inapp5", "Bubble", "1.0");
        queue.addQueueDownload(context, "com.veldaro.pastelkeyboard.inapp2", "Candy Pop", "1.1");
        // Four events mean a start and a completion for each of the two packs.
        waitForEvents(4);

        // Comparing the whole list also proves that inapp2 started only after inapp5 had finished.
        assertEquals(List.of("start com.veldaro.pastelkeyboard.inapp5", "done com.veldaro.pastelkeyboard.inapp5",
                "start com.veldaro.pastelkeyboard.inapp2", "done com.veldaro.pastelkeyboard.inapp2"), events);
        List<String> onDevice = Helper.getDownloadedPackInappId(context);
        assertTrue(onDevice.contains("com.veldaro.pastelkeyboard.inapp5"));
        assertTrue(onDevice.contains("com.veldaro.pastelkeyboard.inapp2"));
        // The version passed when queueing, 1.1, is the one recorded for the installed pack.
        assertEquals("1.1", StoreManager.getInstance(context).getCurrentPackVersionList().get("com.veldaro.pastelkeyboard.inapp2"));
    }

    @Test
    public void packTheHostDoesNotHaveFailsAndInstallsNothing() throws Exception {
        // The task runs directly, without the queue, for a pack id the host does not serve.
        new PackDownloadTask(context, "com.veldaro.pastelkeyboard.inapp42", "Missing", "1.0").execute("");
        // One event is enough: the expected list holds only the error, with no start event before
        // it.
        waitForEvents(1);

        assertEquals(List.of("error com.veldaro.pastelkeyboard.inapp42"), events);
        assertFalse(Helper.getDownloadedPackInappId(context).contains("com.veldaro.pastelkeyboard.inapp42"));
        // A failed download records no version for the pack.
        assertFalse(StoreManager.getInstance(context).getCurrentPackVersionList().containsKey("com.veldaro.pastelkeyboard.inapp42"));
    }
}
