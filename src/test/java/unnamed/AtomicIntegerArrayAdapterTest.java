/*
 * Checks that AtomicIntegerArrayAdapter writes an AtomicIntegerArray as a flat JSON number array,
 * reads one back, and rejects numbers with a fraction.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonSyntaxException;

import java.util.concurrent.atomic.AtomicIntegerArray;

import org.junit.Test;

public class AtomicIntegerArrayAdapterTest {
    private final AtomicIntegerArrayAdapter adapter = new AtomicIntegerArrayAdapter();

    @Test
    public void writesAndReadsAFlatArray() throws Exception {
        // toJson writes no spaces, while AtomicIntegerArray.toString puts a space after each
        // comma.
        assertEquals("[1,2,3]", adapter.toJson(new AtomicIntegerArray(new int[]{1, 2, 3})));
        AtomicIntegerArray read = adapter.fromJson("[1,2,3]");
        assertEquals("[1, 2, 3]", read.toString());
        // An empty JSON array gives a zero-length array, not null.
        assertEquals(0, adapter.fromJson("[]").length());
    }

    @Test(expected = JsonSyntaxException.class)
    public void rejectsANonInteger() throws Exception {
        // 2.5 cannot become an int, so Gson's JsonSyntaxException is expected.
        adapter.fromJson("[1,2.5]");
    }
}
