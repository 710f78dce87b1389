package nodes;

import markup.ItemEditor;

public class Image2 extends Node2 {

    public String destination;
    public String title;

    public Image2() {
    }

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

    public Image2(String destination, String title) {
        this.destination = destination;
        this.title = title;
    }
}
