package unnamed;

/**
 * Hỗ trợ truy cập hierarchically data.
 */
public interface TreeNode {
    /**
     * Upward link in the hierarchy; setParent and addChild are separate operations.
     */
    TreeNode getParent();
    void setParent(TreeNode parent);
    void addChild(TreeNode child);
    String getName();
    boolean isEnabled();
    String getValue();
    boolean isLeaf();
    String[] getTags();
}
