/*
 * Base for block nodes: setParent accepts only another ContainerBlock, throwing
 * IllegalArgumentException for anything else, null included.
 */
package nodes;

abstract public class ContainerBlock extends Node {

    @Override
    public Node getParent() {
        return (ContainerBlock) super.getParent();
    }

    @Override
    public void setParent(Node parent) {
        if (parent instanceof ContainerBlock) {
            super.setParent(parent);
        } else {
            throw new IllegalArgumentException("Parent of block must also be block (can not be inline)");
        }
    }
}
