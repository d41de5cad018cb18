/*
 * Robolectric tests of the SDK's logging and crash reporting: the rolling log files under the
 * app's files dir, their upload to a local ReportServer, level filtering of the log output, and
 * the uncaught-exception handler that reports only crashes from library code. Every test resets
 * the file-log singleton and starts the server first. Afterwards it deinitialises the core, stops
 * the server and restores the default handler found at construction. Waits poll the files, or the
 * engine's event list, until the asynchronous writer has caught up.
 */
package com.qiniu.droid.rtc;

import static com.qiniu.droid.rtc.RtcCoreClientTest.await;
import static org.junit.Assert.*;

import android.app.Application;

import com.qiniu.droid.qcrash.QCrash;
import com.qiniu.droid.rtc.core.QNRTCNative;
import com.qiniu.droid.rtc.core.RtcCoreManager;
import com.qiniu.droid.rtc.engine.Engine;
import com.qiniu.droid.rtc.engine.ReportServer;
import com.qiniu.droid.rtc.qos.PlatformEvent;
import com.qiniu.droid.rtc.utils.RtcLogger;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test object is built, so tearDown can undo the handler that init installs.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
    private final List<Throwable> passedOn = new CopyOnWriteArrayList<>();
    private ReportServer server;

    @Before
    public void setUp() throws Exception {
        // The file log is a process singleton; each test gets a fresh one for its own files dir.
        ReflectionHelpers.setStaticField(QNFileLogHelper.class, "mInstance", null);
        // A local server that records each request by path, so tests can inspect token fetches,
        // uploads and crash posts.
        server = ReportServer.start();
    }

    @After
    public void tearDown() {
        RtcCoreManager.deinit();
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    private void init() {
        RtcCoreManager.init(app, new QNRTCSetting(), null);
    }

    /**
     * The log is written asynchronously, so a read can hit a file that is mid-write or just
     * deleted; any failure returns "" and the caller's await tries again.
     */
    private String logText() {
        StringBuilder sb = new StringBuilder();
        List<String> names = QNFileLogHelper.getInstance().getLogFiles();
        try {
            // No log files yet is treated as an empty list rather than a failure.
            for (String n : names == null ? List.<String>of() : names) {
                sb.append(n).append('\n').append(Files.readString(new File(app.getFilesDir(), "QNRTCLog/" + n).toPath()));
            }
        } catch (Exception e) {
            return "";
        }
        return sb.toString();
    }

    private void logged(String text, String marker) throws InterruptedException {
        // Writes straight to the file log, bypassing level filters, then waits until the marker is
        // on disk.
        QNFileLogHelper.getInstance().onLogMessage("I", "T", text + marker, 1);
        await(() -> logText().contains(marker));
    }

    @Test
    public void logFileUsesPrefixAndSkipsLinesWhileDisabled() throws Exception {
        // Called before init so the first file already takes the prefix; the check below expects
        // names starting "pre-".
        RtcCoreManager.enableLogFileAt(true, "pre");
        init();
        RtcLogger.logInfo("line-on");
        await(() -> logText().contains("line-on"));
        assertTrue(QNFileLogHelper.getInstance().getLogFiles().get(0).startsWith("pre-"));
        RtcCoreManager.enableLogFile(false);
        RtcLogger.logInfo("line-off");
        RtcCoreManager.enableLogFile(true);
        RtcLogger.logInfo("line-again");
        await(() -> logText().contains("line-again"));
        // Lines logged while the file log is off are dropped, not held back and written after it
        // is turned on again.
        assertFalse(logText().contains("line-off"));
    }

    @Test
    public void uploadLogSendsFileWithTokenThenRemovesIt() throws Exception {
        init();
        RtcLogger.logInfo("line-up");
        await(() -> logText().contains("line-up"));
        String name = QNFileLogHelper.getInstance().getLogFiles().get(0);
        List<String> results = new CopyOnWriteArrayList<>();
        // The callback reports file name, result code and files left: one file uploaded with code
        // 0 gives "name:0:0".
        RtcCoreManager.uploadLog(null, (file, code, remaining) -> results.add(file + ":" + code + ":" + remaining));
        await(() -> !results.isEmpty());
        assertEquals(name + ":0:0", results.get(0));
        assertEquals(1, server.received("/shortvideo/log/token").size());
        String body = server.received("/api/v1/data").get(0).body;
        assertTrue(body.contains("line-up") && body.contains("\"origin\":\"" + name + "\""));
        // After a successful upload the file is deleted, so its text disappears from the
        // directory.
        await(() -> !logText().contains("line-up"));
    }

    @Test
    public void setLogConfigFiltersByLevelAndNullLevelSilences() {
        init();
        // At ERROR, warnings are filtered out; a null level then silences errors too.
        QNLogConfig config = new QNLogConfig(app, QNLogLevel.ERROR);
        RtcCoreManager.setLogConfig(config);
        RtcLogger.logWarning("warn-1");
        RtcLogger.logError("error-1");
        config.setLogLevel(null);
        RtcCoreManager.setLogConfig(config);
        RtcLogger.logError("error-2");
        StringBuilder out = new StringBuilder();
        ShadowLog.getLogsForTag("QRTCDroid").forEach(item -> out.append(item.msg).append('\n'));
        assertTrue(out.toString().contains("error-1"));
        assertFalse(out.toString().contains("warn-1"));
        assertFalse(out.toString().contains("error-2"));
    }

    private Thread crash(Runnable body) throws InterruptedException {
        Thread t = new Thread(body, "crasher");
        t.start();
        // Joined with a 10 s limit, so a hung handler fails the asserts instead of blocking the
        // run.
        t.join(10000);
        return t;
    }

    private void installCrashCapture() {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        // Clearing the flag makes init install the crash handler again, over the capture handler
        // just set, so that handler becomes the one crashes are passed on to.
        ReflectionHelpers.setStaticField(QCrash.class, "installed", false); // install once more, over this one
        init();
    }

    @Test
    public void libraryCrashIsReportedAndPassedOnOnce() throws Exception {
        installCrashCapture();
        // The NullPointerException thrown inside QNLogConfig's constructor has library frames, so
        // it is expected to be reported once and passed on once.
        crash(() -> new QNLogConfig(null));
        assertEquals(1, passedOn.size());
        assertTrue(passedOn.get(0) instanceof NullPointerException);
        List<ReportServer.Request> posts = server.received("/logstores/crash/track");
        assertEquals(1, posts.size());
        JSONObject report = new JSONObject(posts.get(0).body).getJSONArray("__logs__").getJSONObject(0);
        // The report names the library package, the crashing thread and a stack trace with the
        // constructor frame.
        assertEquals("com.qiniu.droid", report.getString("SDK_PACKAGE"));
        assertEquals("crasher", report.getString("THREAD_NAME"));
        assertTrue(report.getString("STACK_TRACE").contains("QNLogConfig.<init>"));

        // a report that fails with an Error still hands the crash on, once
        passedOn.clear();
        // getMessage throws, so building the report fails; the stack frame in the library package
        // still makes it a library crash.
        Error unprintable = new Error() {
            @Override
            public String getMessage() {
                throw new AssertionError("no message");
            }
        };
        unprintable.setStackTrace(new StackTraceElement[]{new StackTraceElement("com.qiniu.droid.rtc.X", "run", "X.java", 1)});
        crash(() -> {
            throw unprintable;
        });
        // The crash must still be passed on exactly once, and as the same object.
        assertEquals(List.of(unprintable), passedOn);
    }

    @Test
    public void platformEventsRecordedBeforeInitReachEngine() throws Exception {
        Object api = new PlatformEvent.EventAPIFired(PlatformEvent.EventAPIFired.API.SwitchCamera);
        Object device = new PlatformEvent.EventDeviceChanged(PlatformEvent.EventDeviceChanged.CAMERA, "Front");
        Object mode = new PlatformEvent.EventAudioModeChanged(QNAudioScene.VOICE_CHAT, true, false, false);
        QNRTCNative.recordPlatformEvent(PlatformEvent.PlatformEventType.APIFired, api);
        QNRTCNative.recordPlatformEvent(PlatformEvent.PlatformEventType.DeviceChanged, device);
        QNRTCNative.recordPlatformEvent(PlatformEvent.PlatformEventType.AudioModeChanged, mode);
        init();
        // Events recorded before init must reach the engine after it; they are matched by
        // identity, so they arrive as the same objects.
        await(() -> Engine.events().stream().filter(e -> e[1] == api || e[1] == device || e[1] == mode).count() == 3);
    }

    // Rules and branches: a count of 0 is rejected, files roll over at 3 MiB and the oldest beyond the count go.
    @Test
    public void logFilesRollOverKeepingMaxCount() throws Exception {
        init();
        RtcCoreManager.setLogFileMaxCount2(2);
        // 0 is rejected, so the limit stays at 2.
        RtcCoreManager.setLogFileMaxCount2(0);
        String big = "x".repeat(3 * 1024 * 1024);
        // File names carry the second: wait one before filling each file, so the next name differs.
        logged("", "mark-0");
        Thread.sleep(1100);
        // Pushes the current file past 3 MiB, so mark-2 starts a new file; the same happens after
        // mark-3, putting mark-4 in a third. With at most two kept, the oldest file, holding
        // mark-0 and mark-1, is deleted.
        logged(big, "mark-1");
        logged("", "mark-2");
        Thread.sleep(1100);
        logged(big, "mark-3");
        logged("", "mark-4");
        assertEquals(2, QNFileLogHelper.getInstance().getLogFiles().size());
        String text = logText();
        assertFalse(text.contains("mark-1"));
        assertTrue(text.contains("mark-3") && text.contains("mark-4"));
    }

    @Test
    public void nonLibraryCrashIsPassedOnWithoutReport() throws Exception {
        installCrashCapture();
        RuntimeException thrown = new RuntimeException("app crash");
        // The only frame is outside the library, so the handler passes the crash on without
        // posting a report.
        thrown.setStackTrace(new StackTraceElement[]{new StackTraceElement("com.example.App", "run", "App.java", 1)});
        crash(() -> {
            throw thrown;
        });
        assertEquals(List.of(thrown), passedOn);
        assertTrue(server.received("/logstores/crash/track").isEmpty());
    }
}
