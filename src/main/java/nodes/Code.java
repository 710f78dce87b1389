/*
 * Leaf node, not a block container, dispatched to an ItemEditor visitor on accept.
 */
package nodes;

import markup.ItemEditor;

public class Code extends Node {

    public Code() {
    }

    @Override
    public void accept(Visitor visitor) {
        ((ItemEditor) visitor).visit(this);
    }

    public Code(String literal) {
    }
}
