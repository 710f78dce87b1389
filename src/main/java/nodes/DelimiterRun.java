/*
 * Delimited block node holding one delimiter character, dispatched to an ItemEditor on accept.
 */
package nodes;

import markup.ItemEditor;

public class DelimiterRun extends DelimitedNode {
    public char delimiterChar;


    @Override
    public void accept(Visitor visitor) {
        ((ItemEditor) visitor).visit(this);
    }
}
