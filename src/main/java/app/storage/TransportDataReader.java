/*
 * Serves as a row reader, a JSON object reader and a version source, with readRows behaving
 * differently by the mode fixed at construction. Mode 1 takes an open database and builds one
 * transport descriptor per context that has events. Every other mode takes a cursor and joins the
 * first-column blobs of all its rows into one byte array. readJson and extractVersion ignore the
 * mode. The four shared instances at the end differ only in that number.
 */
package app.storage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;

import app.json.JsonParser;
import app.priority.PriorityMapping;
import app.transport.TransportDescriptor;
import app.transport.TransportDescriptorImpl;

import app.platform.LibraryVersion;

import app.persistence.MessageStore;

public final class TransportDataReader implements MessageStore.CursorRowHandler, LibraryVersion.Source, JsonParser.ObjectReader
{
    /**
     * Read only by readRows, where 1 selects the database path and any other value the blob path.
     */
    public final int mode;

    public TransportDataReader(int mode)
    {
        this.mode = mode;
    }

    @Override
    public Object readJson(JsonReader reader) throws IOException
    {
        return JsonParser.parseObject(reader);
    }

    @Override
    public Object readRows(Object obj)
    {
        switch (this.mode)
        {
            case 1:
            {
                SQLiteDatabase db = (SQLiteDatabase) obj;

                // The join keeps only contexts referenced by at least one event, and DISTINCT
                // returns each such context once. Column 0 (_id) is selected but never read; the
                // loop uses columns 1 to 3.
                Cursor cursor = db.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, " +
                        "events AS e WHERE e.context_id = t._id", new String[0]);
                ArrayList contexts;
                try
                {
                    contexts = new ArrayList();
                    while (cursor.moveToNext())
                    {
                        TransportDescriptor.Builder builder = TransportDescriptor.builder();
                        builder.setBackendName(cursor.getString(1));
                        builder.setPriority(PriorityMapping.fromInt(cursor.getInt(2)));
                        String encodedExtras = cursor.getString(3);
                        byte[] extras;
                        // A null extras column stays null instead of being decoded. Non-null text
                        // must be valid Base64, or Base64.decode throws IllegalArgumentException.
                        if (encodedExtras == null)
                        {
                            extras = null;
                        }
                        else
                        {
                            extras = Base64.decode(encodedExtras, Base64.DEFAULT);
                        }

                        // Casts to the implementation builder to set its extras field directly.
                        // The builder returned by builder() must be that type, or a
                        // ClassCastException ends the loop.
                        TransportDescriptorImpl.Builder impl = ((TransportDescriptorImpl.Builder) builder);
                        impl.extras = extras;
                        contexts.add(impl.build());
                    }
                }
                finally {
                    // The cursor is closed even when decoding or casting throws. The database
                    // itself stays open for the caller.
                    cursor.close();
                }
                return contexts;
            }
            // Modes 2, 3 and 4 all take this path. The cursor is not closed here.
            default:
            {
                Cursor cursor = (Cursor) obj;

                // Concatenate the blobs of all rows into one array
                ArrayList<byte[]> blobs = new ArrayList<byte[]>();
                int length = 0;

                // The first pass sums the lengths so the result is allocated once. For blobs of 3
                // and 5 bytes, the result has 8 bytes and the second blob starts at offset 3. An
                // empty cursor returns an empty array.
                while (cursor.moveToNext()) {
                    byte[] blob = cursor.getBlob(0);
                    blobs.add(blob);
                    length += blob.length;
                }
                byte[] result = new byte[length];
                int size = 0;
                for (int i = 0; i < blobs.size(); ++i) {
                    byte[] part = blobs.get(i);
                    System.arraycopy(part, 0, result, size, part.length);
                    size += part.length;
                }

                return result;
            }
        }
    }

    @Override
    public String extractVersion(Object obj)
    {
        ApplicationInfo ai = ((Context)obj).getApplicationInfo();
        // Missing ApplicationInfo yields an empty string instead of a number.
        return ai != null?String.valueOf(ai.targetSdkVersion):"";
    }

    /**
     * Shared instances, one per mode, so callers pick behavior by choosing the constant.
     */
    public static final TransportDataReader TRANSPORT_READER = new TransportDataReader(1);
    public static final TransportDataReader BLOB_READER = new TransportDataReader(2);//bytes
    public static final TransportDataReader THIRD_READER = new TransportDataReader(3);
    public static final TransportDataReader FOURTH_READER = new TransportDataReader(4);
}
