/*
 * Abstract block container adding a canOpen flag for its delimited subclasses.
 */
package nodes;

abstract public class DelimitedNode extends ContainerBlock {
    public boolean canOpen;
}
