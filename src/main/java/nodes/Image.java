/*
 * A node with a destination and a title; accept hands the node to the visitor, cast to ItemEditor.
 */
package nodes;

import markup.ItemEditor;

public class Image extends Node {

    public String destination;
    public String title;

    public Image() {
    }

    /**
     * The cast throws ClassCastException for any visitor that is not an ItemEditor.
     */
    @Override
    public void accept(Visitor visitor) {
        ((ItemEditor) visitor).visit(this);
    }

    /**
     * Used by toString; a null destination or title prints as "null".
     */
    @Override
    public String getLiteral() {
        return "destination=" +
                destination +
                ", title=" +
                title;
    }

    public Image(String destination, String title) {
        this.destination = destination;
        this.title = title;
    }
}
