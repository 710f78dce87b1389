/*
 * Leaf node with a public literal string, dispatched to an ItemEditor.
 */
package nodes;

import markup.ItemEditor;

public class Text extends Node {
    public String literal;

    @Override
    public void accept(Visitor visitor) {
        ((ItemEditor) visitor).visit(this);
    }
}
