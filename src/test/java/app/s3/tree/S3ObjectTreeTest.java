/*
 * Adds four keys to an S3ObjectTree and checks the tree it builds. The helpers wrap each key and
 * size in an S3ObjectSummary for addItem. names reads one level of a node's children so the
 * expected order can be compared as a list. A key ending in "/" becomes a folder node, a key can
 * be looked up by its full path, and the root's size adds up the nested files.
 */
package app.s3.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** S3 browsing: the keys of a bucket listing become a folder tree. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class S3ObjectTreeTest {

    private static S3ObjectSummary object(String key, long size) {
        S3ObjectSummary summary = new S3ObjectSummary();
        summary.setKey(key);
        summary.setSize(size);
        return summary;
    }

    private static void add(S3ObjectTree tree, String key, long size) {
        tree.addItem(key, object(key, size));
    }

    private static List<String> names(S3PathNode node) {
        List<String> names = new ArrayList<>();
        for (S3PathNode child : node.getChildren()) {
            names.add(child.getName());
        }
        return names;
    }

    @Test
    public void keysOfABucketBecomeFoldersAndFiles() {
        S3ObjectTree tree = new S3ObjectTree();
        assertTrue(tree.isEmpty2());

        // "docs/" is a zero-size folder marker. No marker is added for "sub", so that folder can
        // only come from the path of "docs/sub/c.txt".
        add(tree, "docs/", 0);
        add(tree, "docs/a.txt", 10);
        add(tree, "docs/sub/c.txt", 5);
        add(tree, "b.txt", 7);

        S3PathNode root = tree.getRoot();
        assertEquals(List.of("docs", "b.txt"), names(root));

        S3PathNode docs = root.getChildren().get(0);
        assertTrue(docs.isDirectory());
        assertEquals("docs/", docs.getFullPath());
        // "sub" is listed before "a.txt" even though a.txt was added first, so folders are
        // expected ahead of files.
        assertEquals(List.of("sub", "a.txt"), names(docs));

        S3PathNode nested = root.find("docs/sub/c.txt");
        assertNotNull(nested);
        assertEquals("c.txt", nested.getName());
        // 22 is 10 + 5 + 7 plus the marker's 0, so the root's size includes files two levels down.
        assertEquals(22L, root.getSize());
    }
}
