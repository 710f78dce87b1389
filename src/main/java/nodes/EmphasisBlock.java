/*
 * Block container carrying an integer emphasis level, dispatched to ItemEditor on accept.
 */
package nodes;

import markup.ItemEditor;

public class EmphasisBlock extends ContainerBlock {
    public int emphasisLevel;

    @Override
    public void accept(Visitor visitor) {
        ((ItemEditor) visitor).visit(this);
    }
}
