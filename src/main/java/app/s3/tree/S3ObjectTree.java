package app.s3.tree;

import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.util.List;

import u.e0.d.l;
import u.k0.h;
import u.z.k;

public final class S3ObjectTree
{
    private final S3PathNode root = new S3PathNode("", "");
    public final void addItem(String elementKey, S3ObjectSummary item)
    {
        l.e(elementKey, "elementKey");
        l.e(item, "item");
        List<String> elementKeyParts = k.W(h.m0(elementKey, new String[]{"/"}, false, 0, 6, (Object) null));
        root.insert(root.getFullPath(), elementKeyParts, item);
    }

    public final S3PathNode getRoot() {
        return root;
    }

    public final boolean isEmpty2() {
        return root.getChildren().isEmpty();
    }
}
