/*
 * Block container carrying level, id, fence character, info string and start number; accept hands
 * it to ItemEditor, and any other visitor type fails the cast.
 */
package nodes;

import markup.ItemEditor;

public class Heading extends ContainerBlock {

    public int level;
    public String id;

    public char fenceChar;
    public String info;
    public int startNumber;

    @Override
    public void accept(Visitor visitor) {
        ((ItemEditor) visitor).visit(this);
    }
}
