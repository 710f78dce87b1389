/*
 * Field-less leaf node that dispatches itself to an ItemEditor visitor.
 */
package nodes;

import markup.ItemEditor;

public class SoftLineBreak extends Node {

    @Override
    public void accept(Visitor visitor) {
        ((ItemEditor) visitor).visit(this);
    }
}
