/*
 * Builds an in-memory folder tree from S3 object summaries whose keys are split into path parts.
 * Intermediate folders are created once and reused, and leaves hold their summary. The tree can be
 * searched by path. Folder dates and sizes are derived by walking down the tree.
 */
package app.s3.tree

import com.amazonaws.services.s3.model.S3ObjectSummary
import java.util.Date

class S3PathNode(val name: String, val fullPath: String) {

    private val folders = mutableListOf<S3PathNode>()
    private val files = mutableListOf<S3PathNode>()
    var summary: S3ObjectSummary? = null
        private set

    val children: List<S3PathNode>
        get() = folders + files

    /**
     * Consumes pathParts from the front. For parts [a, b, ""], it creates or reuses folder "a/",
     * then folder "a/b/", and stores the summary on "a/b/".
     */
    fun insert(currentPath: String, pathParts: MutableList<String>, item: S3ObjectSummary) {
        if (pathParts.isEmpty()) return

        // Empty parts come from repeated or leading slashes and are skipped. A single remaining
        // empty part means the key ended in "/", so the summary belongs to this node itself.
        while (pathParts[0] == "") {
            if (pathParts.size > 1) {
                pathParts.removeAt(0)
            } else {
                summary = item
                return
            }
        }

        when {
            // Last part of a key without a trailing slash: a file leaf whose fullPath has no
            // slash.
            pathParts.size == 1 && !item.key.endsWith("/") -> {
                val newNode = S3PathNode(pathParts[0], currentPath + pathParts[0])
                newNode.summary = item
                files.add(newNode)
                return
            }

            pathParts.size == 1 && item.key.endsWith("/") -> {
                val newNode = S3PathNode(pathParts[0], currentPath + pathParts[0] + "/")
                newNode.summary = item
                folders.add(newNode)
                return
            }

            else -> {
                // equals compares fullPath and name, so indexOf finds a folder that was already
                // added, including a leaf marker from the branch above. Its children are then
                // merged instead of duplicated.
                val newNode = S3PathNode(pathParts[0], currentPath + pathParts[0] + "/")
                val index = folders.indexOf(newNode)
                if (index == -1) {
                    folders.add(newNode)
                    newNode.insert(newNode.fullPath, pathParts.subList(1, pathParts.size), item)
                } else {
                    folders[index].insert(newNode.fullPath, pathParts.subList(1, pathParts.size), item)
                }
            }
        }
    }

    fun find(path: String): S3PathNode? {
        // One leading slash is dropped before comparing, so callers pass paths without a leading
        // slash.
        val currentPath = if (fullPath.startsWith("/")) fullPath.substring(1) else fullPath

        if (currentPath == path) {
            return this
        }

        var foundNode: S3PathNode? = null
        // Depth-first search that checks folders before files and returns the first match.
        folders.forEach {
            foundNode = it.find(path)
            if (foundNode != null) {
                return foundNode
            }
        }

        if (foundNode == null) {
            files.forEach {
                foundNode = it.find(path)
                if (foundNode != null) {
                    return foundNode
                }
            }
        }

        return foundNode
    }

    val lastModified: Date?
        get() {
            var result: Date? = null

            // The node's own summary takes priority over newer children. Without one, the newest
            // child date is used, and children with no date are ignored.
            if (summary != null) {
                result = summary!!.lastModified
            } else {
                (files + folders).forEach {
                    if (result == null) {
                        result = it.lastModified
                    } else {
                        val lastModified = it.lastModified
                        if (lastModified != null && lastModified.after(result)) {
                            result = lastModified
                        }
                    }
                }
            }
            return result
        }

    val size: Long
        get() {
            var result: Long = 0
            // Adds the node's own object size to the sizes of all its descendants.
            result += if (summary != null) {
                summary!!.size
            } else {
                0L
            }
            files.forEach { result += it.size }
            folders.forEach { result += it.size }
            return result
        }

    /**
     * Only keys ending in "/" give a directory path; the file leaves built above never do.
     */
    val isDirectory: Boolean
        get() = this.fullPath.endsWith("/")

    override fun equals(other: Any?): Boolean {
        val node = other as? S3PathNode
        return node != null && fullPath == node.fullPath && name == node.name
    }

    override fun hashCode(): Int {
        return fullPath.hashCode()
    }

    override fun toString(): String {
        return name
    }
}
