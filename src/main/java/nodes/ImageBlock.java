/*
 * Block container holding a url string, dispatched to ItemEditor on accept.
 */
package nodes;

import markup.ItemEditor;

public class ImageBlock extends ContainerBlock {
    public String url;

    @Override
    public void accept(Visitor visitor) {
        ((ItemEditor) visitor).visit(this);
    }
}
