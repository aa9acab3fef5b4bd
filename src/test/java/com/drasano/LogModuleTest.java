/*
 * Robolectric tests that drive LogModule through the calls the JavaScript side makes, then read
 * the log folder under the app's external files directory to check what was written. Every test
 * starts from setUp, which clears LogManager's static instance and path by reflection and empties
 * the folder, so files and settings from one test cannot leak into the next. Each line is matched
 * as TIME, then a level marker, then the arguments in the module's quoted form. onlyFileLines also
 * asserts that exactly one file exists.
 */
package com.drasano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;

import com.facebook.react.AppRegistry;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableNativeArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class LogModuleTest {
    /**
     * Matches a stamp of year, month and day, then hours, minutes and seconds, with nothing
     * between it and the level marker that follows in each pattern.
     */
    private static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";
    /**
     * Log file names are expected in this form; tests build old names with it and parse new names
     * back to check they were stamped within five seconds of now.
     */
    private final SimpleDateFormat fileFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
    private Application app;
    private File folder;
    private LogModule module;

    @Before
    public void setUp() throws Exception {
        // LogManager keeps its instance and folder for the life of the JVM
        for (String name : new String[] {"mInstance", "PATH"}) {
            Field field = LogManager.class.getDeclaredField(name);
            field.setAccessible(true);
            // A null target works here only because both fields are static; for an instance field,
            // Field.set would throw.
            field.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        folder = app.getExternalFilesDir(LogManager.FOLD_NAME);
        // Emptied so that onlyFileLines, which insists on exactly one file, sees only what the
        // current test wrote.
        for (File file : folder.listFiles()) {
            file.delete();
        }
        module = new LogModule(new ReactApplicationContext(app));
    }

    /**
     * Wraps JSON text in the stub's ReadableNativeArray, the form in which each bridge call's
     * arguments arrive.
     */
    private static ReadableArray array(String json) throws Exception {
        return new ReadableNativeArray(json);
    }

    /**
     * Fails unless the folder holds exactly one file, then returns that file's lines; it both
     * reads the log and proves that no second file was started.
     */
    private List<String> onlyFileLines() throws Exception {
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        return Files.readAllLines(files[0].toPath());
    }

    @Test
    public void launchingMainActivityHandsTheAppTheLoggerBridge() throws Exception {
        Map<String, NativeModule> handed = new HashMap<>();
        // MainActivity must run the component named DrasaNo, or handed stays empty and the cast
        // two lines down fails on null.
        AppRegistry.registerComponent("DrasaNo", handed::putAll);
        Robolectric.buildActivity(MainActivity.class).setup();
        ((LogModule) handed.get("HCReactNativeLoggerBridge")).file(array("[\"boot\",1]"));
        // The module is expected under the name HCReactNativeLoggerBridge, and the arguments
        // ["boot",1] come out as 'boot', 1 after the book marker.
        assertTrue(onlyFileLines().get(0).matches(TIME + "\uD83D\uDCDA:'boot', 1"));
    }

    @Test
    public void fileAndErrorAlwaysWriteAndTheOtherLevelsOnlyInADebugBuild() throws Exception {
        module.debug(array("[\"d\"]"));
        module.warn(array("[\"w\"]"));
        module.info(array("[\"i\"]"));
        module.file(array("[\"f\",{\"k\":[1,2]}]"));
        module.error(array("[\"e\"]"));
        // The same module is reused after this flag is set, so the test expects the debuggable
        // flag to be read on each call, not once at construction.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        module.debug(array("[\"d\"]"));
        module.warn(array("[\"w\"]"));
        module.info(array("[\"i\"]"));
        String[] expected = {"\uD83D\uDCDA:'f', { 'k':[ 1, 2 ] }", "\uD83D\uDEA8:'e'",
            "\uD83D\uDC1D:'d'", "\u26A1\uFE0F:'w'", "\uD83D\uDCDD\uFE0F\uFE0F:'i'"};
        List<String> lines = onlyFileLines();
        assertEquals(expected.length, lines.size());
        for (int i = 0; i < expected.length; i++) {
            // Pattern.quote is needed because the expected text holds braces and brackets, which
            // are regex syntax.
            assertTrue(lines.get(i), lines.get(i).matches(TIME + Pattern.quote(expected[i])));
        }
    }

    @Test
    public void configLoggerAppendsToTheNewestFileOnlyWhileYoungAndSmall() throws Exception {
        // A file named for two hours ago holding one line; under LogManager's starting settings,
        // configLogger is expected to append to it, so "kept" plus "x" makes two lines.
        File young = new File(folder, fileFormat.format(new Date(System.currentTimeMillis() - 2 * 3600_000L)));
        Files.write(young.toPath(), "kept\n".getBytes());
        LogManager manager = LogManager.getInstance(app);
        module.configLogger();
        module.file(array("[\"x\"]"));
        manager.stop();
        assertEquals(2, onlyFileLines().size());

        // With a timeout of 1 the two-hour-old file is too old, so a new file is expected; 24
        // accepts its age again, but a default size of 0 makes any existing file too big.
        manager.setFileTimeOut(1);
        assertStartsAFileNamedForNow(young);
        manager.setFileTimeOut(24);
        manager.setDefaultSize(0);
        assertStartsAFileNamedForNow(young);
    }

    /**
     * Runs configLogger, stops, expects exactly one file besides young, named within five seconds
     * of now, and deletes it so the next check starts from young alone again.
     */
    private void assertStartsAFileNamedForNow(File young) throws Exception {
        module.configLogger();
        LogManager.getInstance(app).stop();
        File[] files = folder.listFiles((dir, name) -> !name.equals(young.getName()));
        assertEquals(1, files.length);
        assertTrue(Math.abs(fileFormat.parse(files[0].getName()).getTime() - System.currentTimeMillis()) < 5000);
        files[0].delete();
    }

    @Test
    public void rollLogFileStartsANewFileAndKeepsOnlyTheNewestFiles() throws Exception {
        for (int day = 1; day <= 3; day++) {
            File old = new File(folder, "2020-01-0" + day + "_00-00-00");
            old.createNewFile();
            // Modification times of 1e9, 2e9 and 3e9 ms rise with the day in the name, so day 3 is
            // the newest old file whichever order the pruning uses.
            old.setLastModified(day * 1000_000_000L);
        }
        LogManager.getInstance(app).setDefaultFileCount(2);
        module.rollLogFile();
        module.file(array("[\"r\"]"));
        String[] names = folder.list();
        Arrays.sort(names);
        // With a count of 2, only the day 3 file and the new one may remain; the old name sorts
        // first because the new one is stamped with the current time.
        assertEquals("2020-01-03_00-00-00", names[0]);
        assertEquals(2, names.length);
        assertTrue(Math.abs(fileFormat.parse(names[1]).getTime() - System.currentTimeMillis()) < 5000);
        // One line shows that "r" went to the new file and not to an old one.
        assertEquals(1, Files.readAllLines(new File(folder, names[1]).toPath()).size());
    }

    @Test
    public void stopRecordsTheStopTime() throws Exception {
        module.file(array("[\"s\"]"));
        long before = System.currentTimeMillis();
        LogManager.getInstance(app).stop();
        // A missing key gives 0, which fails the range check; the bounds before and after stop
        // allow for the clock moving during the call.
        long stopped = PreferenceManager.getDefaultSharedPreferences(app).getLong("last_log_TIME", 0);
        assertTrue(stopped >= before && stopped <= System.currentTimeMillis());
    }
}
