/*
 * Writes an 8×8 PNG into the app's cache directory, then asks the Fresco image pipeline that the
 * application set up at start to fetch the file's encoded bytes. The fetch runs on the pipeline's
 * own threads, so the test polls the data source until it finishes. It then checks that the fetch
 * ended without failure, that it returned exactly as many bytes as the file holds, and it closes
 * the pooled buffer reference.
 */
package com.server.auditor.ssh.client.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The image pipeline that TermiusApplication starts for the screens' SimpleDraweeViews. */
@RunWith(RobolectricTestRunner.class)
public class ImagePipelineStartTest {

    @Test
    public void pipelineReadsAnImageWithoutNativeCode() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Native memory chunks would need Fresco's native library, which does not load here: the read would
        // kill the pipeline's thread and never end.
        DataSource<CloseableReference<PooledByteBuffer>> read =
                Fresco.getImagePipeline().fetchEncodedImage(ImageRequest.fromUri(Uri.fromFile(png)), null);
        // Polls at most 100 times, 50 ms apart (about five seconds in all), and stops as soon as
        // the data source reports finished; the assertion below fails if the limit ran out first.
        for (int i = 0; i < 100 && !read.isFinished(); i++) {
            Thread.sleep(50);
        }
        assertTrue(read.isFinished());
        assertNull(read.getFailureCause());
        CloseableReference<PooledByteBuffer> bytes = read.getResult();
        // The pooled buffer's size must equal the file's length, so an encoded fetch hands back
        // the file's bytes as stored rather than a decoded bitmap.
        assertEquals(png.length(), bytes.get().size());
        // Closing the reference hands the pooled buffer back to Fresco's pool once the size has
        // been read.
        CloseableReference.closeSafely(bytes);
    }
}
