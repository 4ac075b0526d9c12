/*
 * A Gson type adapter that writes an AtomicIntegerArray as a JSON array of ints and reads such an
 * array back into a new AtomicIntegerArray of the same length.
 */
package unnamed;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicIntegerArray;

public final class AtomicIntegerArrayAdapter extends TypeAdapter<AtomicIntegerArray>
{
    @Override
    public void write(JsonWriter out, AtomicIntegerArray value) throws IOException {
        out.beginArray();
        int length = value.length();

        for (int i = 0; i < length; ++i) {
            out.value(value.get(i));
        }

        out.endArray();
    }

    @Override
    public AtomicIntegerArray read(JsonReader in) throws IOException {
        // Values are collected in a list first, because an AtomicIntegerArray must be given its
        // length when it is created.
        List<Integer> list = new ArrayList<>();
        in.beginArray();

        while (in.hasNext()) {
            try {
                // A value that does not fit an int, such as 2.5 in [1, 2.5], raises
                // NumberFormatException, which is rethrown as Gson's JsonSyntaxException.
                list.add(in.nextInt());
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }

        in.endArray();
        int length = list.size();
        AtomicIntegerArray array = new AtomicIntegerArray(length);

        for (int i = 0; i < length; ++i) {
            array.set(i, list.get(i));
        }

        return array;
    }
}
