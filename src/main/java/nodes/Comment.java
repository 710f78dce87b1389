/*
 * Field-less leaf node that dispatches itself to ItemEditor when a visitor accepts it.
 */
package nodes;

import markup.ItemEditor;

public class Comment extends Node {

    public Comment() {
    }

    @Override
    public void accept(Visitor visitor) {
        ((ItemEditor) visitor).visit(this);
    }

    public Comment(String literal) {
    }
}
