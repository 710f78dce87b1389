/*
 * A StreamSource backed by one fixed list. getItems returns that same list for any stream id,
 * getCount is always 1, getNextIndex always -1 and getTime always 0.
 */
package app.registry;

import java.util.ArrayList;
import java.util.List;

import stream.StreamSource;

public final class FixedItemSource implements StreamSource
{
    public final List items;

    public FixedItemSource() {
        items = new ArrayList();
    }

    @Override
    public List getItems(long streamId) {
        return items;
    }

    /**
     * The given list is stored by reference, so later changes to it show through getItems.
     */
    public FixedItemSource(List items) {
        this.items = items;
    }

    @Override
    public int getNextIndex(long itemId) {
        return -1;
    }

    @Override
    public long getTime(int offset) {
        return 0L;
    }

    @Override
    public int getCount() {
        return 1;
    }
}
