/*
 * Leaf node whose destination and title are set by the two-argument constructor or left null by
 * the empty one; getLiteral joins both as "destination=..., title=...", printing "null" for either
 * one that is unset.
 */
package nodes;

import markup.ItemEditor;

public class Link extends Node {
    public String destination;
    public String title;

    public Link() {
    }



    @Override
    public String getLiteral() {
        return "destination=" +
                destination +
                ", title=" +
                title;
    }

    @Override
    public void accept(Visitor visitor) {
        ((ItemEditor) visitor).visit(this);
    }

    public Link(String destination, String title) {
        this.destination = destination;
        this.title = title;
    }
}
