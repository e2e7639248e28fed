/*
 * Builds a tree of S3 object summaries from their keys. addItem splits each key on "/" and hands
 * the parts, with the summary, to a root node whose name and path are both empty.
 */
package app.s3.tree;

import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

public final class S3ObjectTree
{
    private final S3PathNode root = new S3PathNode("", "");
    public final void addItem(String elementKey, S3ObjectSummary item)
    {
        Intrinsics.checkNotNullParameter(elementKey, "elementKey");
        Intrinsics.checkNotNullParameter(item, "item");
        // A limit of 0 means no limit, and empty parts are kept, so "a/b/" yields "a", "b" and "".
        List<String> elementKeyParts = CollectionsKt.toMutableList(StringsKt.split(elementKey, new String[]{"/"}, false, 0));
        root.insert(root.getFullPath(), elementKeyParts, item);
    }

    public final S3PathNode getRoot() {
        return root;
    }

    public final boolean isEmpty2() {
        return root.getChildren().isEmpty();
    }
}
