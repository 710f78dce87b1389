/*
 * Leaf node holding a literal string; getLiteral prefixes it with "literal=", giving
 * "literal=null" when the no-argument constructor leaves it unset.
 */
package nodes;

import markup.ItemEditor;

public class Literal extends Node {
    public String literal;

    public Literal () {

    }


    @Override
    public void accept(Visitor visitor) {
        ((ItemEditor) visitor).visit(this);
    }


    public Literal(String literal) {
        this.literal = literal;
    }

    @Override
    public String getLiteral() {
        return "literal=" + literal;
    }
}
