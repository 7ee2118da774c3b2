/*
 * Checks that the progress request body writes a file's bytes unchanged, reports its length, and
 * reports progress and the finish to its callbacks with the index it was given. Random bytes go
 * into a temp file, the body streams into an in-memory buffer, and the main looper is drained
 * before the recorded calls are compared.
 */
package com.ixdatia.datasdk.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class ProgressRequestBodyTest {

    @Test
    public void writesTheFileAndReportsProgressAndFinish() throws Exception {
        byte[] bytes = new byte[5000];
        // A fixed seed gives the same 5000 bytes on every run.
        new Random(7).nextBytes(bytes);
        File file = File.createTempFile("upload", ".bin");
        Files.write(file.toPath(), bytes);
        List<String> calls = new ArrayList<>();
        ProgressRequestBody body = new ProgressRequestBody(file, 3, new ProgressRequestBody.UploadCallbacks() {
            @Override
            public void onProgressUpdate(int percentage, int index) {
                calls.add(percentage + "%#" + index);
            }

            @Override
            public void onUploadFinish(int index) {
                calls.add("finish#" + index);
            }

            @Override
            public void onUploadError() {
                calls.add("error");
            }
        });
        Buffer sink = new Buffer();
        body.writeTo(sink);
        // Idling runs the progress updates posted to the main looper, so the list is complete
        // before the checks; the expected 40 and 81 are 2048 and 4096 of 5000 bytes, cut down to
        // whole percents.
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(bytes, sink.readByteArray());
        assertEquals(5000, body.contentLength());
        // Finish comes on the writing thread; each 2048-byte chunk's progress through the looper.
        assertEquals(Arrays.asList("finish#3", "40%#3", "81%#3", "100%#3"), calls);
    }
}
