/*
 * Downloads the APK that TestServer serves through DownloadUtils and checks the progress callback
 * and the saved file. The listener lambda records each (read, count) pair and ORs in the done
 * flag. The Observer is left empty because only the listener and the file are checked. The
 * download runs off the test thread, so the test polls for both the last report and the file
 * length.
 */
package com.welrirel.zhijianjxc.util.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welrirel.zhijianjxc.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * The update download reports its progress as the body streams, and saves the file.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadUtilsTest {

    @Test
    public void progressIsReportedUpToTheWholeFile() throws Exception {
        TestServer.get();
        // The expected bytes are read straight from the file the server serves.
        byte[] expected = Files.readAllBytes(new File("stubs/server/data/zhijianjxc.apk").toPath());
        List<long[]> updates = new ArrayList<>();
        // A one-element array lets the lambda set a flag that the test thread reads.
        boolean[] done = {false};
        File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "update.apk");
        new DownloadUtils((read, count, isDone) -> {
            updates.add(new long[]{read, count});
            done[0] |= isDone;
        }).downloadAPK("download/zhijianjxc.apk", saved, new Observer<InputStream>() {
            public void onSubscribe(Disposable d) {
            }

            public void onNext(InputStream value) {
            }

            public void onError(Throwable e) {
            }

            public void onComplete() {
            }
        });
        // Waits at most 100 rounds of 20 ms for the listener to report done.
        for (int i = 0; i < 100 && !done[0]; i++) {
            Thread.sleep(20);
        }
        assertTrue(done[0]);
        // The last report must give the whole file length both as bytes read and as the total.
        long[] last = updates.get(updates.size() - 1);
        assertEquals(expected.length, last[0]);
        assertEquals(expected.length, last[1]);
        // The file may still be written after the last progress report, so its length is polled
        // separately before the contents are compared.
        for (int i = 0; i < 100 && saved.length() < expected.length; i++) {
            Thread.sleep(20);
        }
        assertArrayEquals(expected, Files.readAllBytes(saved.toPath()));
    }
}
