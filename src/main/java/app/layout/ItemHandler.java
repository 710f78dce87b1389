package app.layout;

import items.Item;
import items.ItemEditor;
import nodes.Node;

public class ItemHandler implements Item.Visitor<Node> {
    @Override
    public void visit(Item item, Node page) {
        // Every visited item must be an ItemEditor, or this cast throws ClassCastException.
        ItemEditor ie = (ItemEditor) item;
        ie.prepare();
        // The level is read before the page is attached and then passed on.
        int level = ie.getLevel();
        ie.attach(page);
        ie.place(page, level);
        ie.finish(page);
    }
}
