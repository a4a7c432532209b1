/*
 * Singly linked list built by appending values at the tail.
 */
package unnamed;

public class LinkedNode<Node> {

    public static <Node> LinkedNode<Node> of(Node value) {
        return new LinkedNode<>(value);
    }

    public final Node value;

    private LinkedNode<Node> next;

    private LinkedNode(Node value) {
        this.value = value;
    }

    /**
     * Recurses to the last node, so cost and stack depth grow with length; returns the node it was
     * called on, not the new one.
     */
    public LinkedNode<Node> append(Node value) {
        if (this.next != null) {
            this.next.append(value);
        } else {
            this.next = new LinkedNode<>(value);
        }
        return this;
    }

    public LinkedNode<Node> getNext() {
        return next;
    }
}
