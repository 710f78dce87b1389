/*
 * Delimited node with a delimiter character and count, visited through an ItemEditor cast.
 */
package nodes;

import markup.ItemEditor;

public class Emphasis extends DelimitedNode {
    public char delimiter;
    public int count;

    @Override
    public void accept(Visitor visitor) {
        ((ItemEditor) visitor).visit(this);
    }
}
