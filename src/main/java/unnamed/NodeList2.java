package unnamed;

/**
 * 链表接口
 */
public interface NodeList2<Node> {
    /**
     * 添加头节点
     *
     * @param node 节点对象
     */
    void addFirst(Node node);

    /**
     * 添加尾节点
     *
     * @param node 节点对象
     */
    void addLast(Node node);

    /**
     * 移除节点
     *
     * @param node 节点对象
     */
    void remove(Node node);

    /**
     * 移动到头节点
     *
     * @param node 节点对象
     */
    void moveToFirst(Node node);
}
