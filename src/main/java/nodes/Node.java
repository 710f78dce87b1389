/*
 * Doubly linked tree node: each node keeps its parent, its first and last child and its
 * neighbouring siblings, and appendChild and unlink keep these links consistent with one another.
 * Subclasses supply accept for visitors and may override getLiteral, which toString prints.
 */
package nodes;

abstract public class Node {
    public Node parent = null;
    public Node firstChild = null;
    public Node lastChild = null;
    public Node prev = null;
    public Node next = null;


    abstract public void accept(Visitor visitor);

    /**
     * Adds the given node as a child.
     * The node is unlinked from any current parent.
     */
    public void appendChild(Node child) {
        // If setParent then throws, the child stays detached from its old place and is not added
        // here.
        child.unlink();
        child.setParent(this);
        // A null lastChild means the child list is empty, so the new child becomes both its first
        // and its last entry.
        if (lastChild != null) {
            lastChild.next = child;
            child.prev = lastChild;
            lastChild = child;
        } else {
            firstChild = child;
            lastChild = child;
        }
    }

    public String getLiteral() {
        return "";
    }

    /**
     * Returns parent of this node, or null if none.
     */
    public Node getParent() {
        return parent;
    }

    /**
     * Sets only the parent pointer; it neither adds this node to the parent's child list nor
     * removes it from the old one.
     */
    public void setParent(Node parent) {
        this.parent = parent;
    }

    /**
     * Unlink this node from its current position.
     */
    public void unlink() {
        // A null prev or next means first or last child, so the parent's end pointer moves
        // instead.
        if (prev != null) {
            prev.next = next;
        } else if (parent != null) {
            parent.firstChild = next;
        }
        if (next != null) {
            next.prev = prev;
        } else if (parent != null) {
            parent.lastChild = prev;
        }
        // Only this node's own links are cleared; its children stay attached and move with it.
        parent = null;
        next = null;
        prev = null;
    }

    @Override
    public String toString() {
        // For example, an Image with destination "a" and no title prints as Image{destination=a,
        // title=null}.
        return getClass().getSimpleName() + "{" +
                getLiteral() +
                '}';
    }
}
