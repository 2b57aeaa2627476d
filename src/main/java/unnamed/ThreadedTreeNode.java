/*
 * Tree nodes that each point to a first child and a next sibling and wrap a TreeNode.
 * reverseChildren flips the sibling order at every level. release writes the node links back into
 * the wrapped TreeNodes, recursing through children and siblings, and then clears them.
 */
package unnamed;

/**
 * Node of a threaded tree, linking a threadable to its first child and next sibling.
 */
class ThreadedTreeNode {

    /* default */ TreeNode threadable;

    /* default */ ThreadedTreeNode previousNode, nextNode, firstChild;

    /* default */ boolean hasDescendant(ThreadedTreeNode descendant) {
        // Only the first-child chain is followed: if A's first child is B and B's first child is
        // C, A.hasDescendant(C) is true, but a second child of A is never compared.
        ThreadedTreeNode child = firstChild;
        if (child == null) {
            return false;
        }
        if (child == descendant) {
            return true;
        }
        return child.hasDescendant(descendant);
    }

    /* default */ void release() {
        // A node that has a previous node must hold a threadable; otherwise release throws before
        // changing anything.
        if (previousNode != null && threadable == null) {
            throw new RuntimeException(
                    CommonUtils.newBuilder("no threadable in ").append(toString()).toString());
        }
        previousNode = null;
        if (threadable != null) {
            ThreadedTreeNode firstNormalChild = firstChild;
            threadable.addChild(firstNormalChild == null ? null : firstNormalChild.threadable);
        }
        if (firstChild != null) {
            firstChild.release();
            firstChild = null;
        }
        if (threadable != null) {
            ThreadedTreeNode next = nextNode;
            threadable.setParent(next == null ? null : next.threadable);
        }
        if (nextNode != null) {
            nextNode.release();
            nextNode = null;
        }
        threadable = null;
    }

    /* default */ void reverseChildren() {
        ThreadedTreeNode child = firstChild;
        if (child != null) {
            ThreadedTreeNode oldNext = child.nextNode;
            ThreadedTreeNode reversedChild = null;
            while (child != null) {
                // In-place list reversal: children A, B, C become C, B, A, and firstChild then
                // points at the old last child.
                child.nextNode = reversedChild;
                ThreadedTreeNode threadedNext = oldNext == null ? null : oldNext.nextNode;
                reversedChild = child;
                child = oldNext;
                oldNext = threadedNext;
            }
            firstChild = reversedChild;
            ThreadedTreeNode scan = reversedChild;
            // Each child's own children are reversed in turn, so the whole subtree flips.
            while (scan != null) {
                scan.reverseChildren();
                scan = scan.nextNode;
            }
        }
    }

}
