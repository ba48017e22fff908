/*
 * Checks how FormEncoder turns nested objects and arrays, empty objects and null into form-encoded
 * strings.
 */
package co.ralverio.android.sdk.library;

import static org.junit.Assert.assertEquals;

import co.ralverio.android.sdk.library.api.models.data.APIArray;
import co.ralverio.android.sdk.library.api.models.data.APIObject;
import co.ralverio.android.sdk.library.api.util.FormEncoder;
import org.junit.Test;

public class FormEncoderTest {
    @Test
    public void nestedObjectsAndArraysUseBracketKeys() {
        APIObject inner = new APIObject();
        inner.put("c", 2);
        APIArray list = new APIArray();
        list.add(3);
        list.add("x y");
        APIObject item = new APIObject();
        item.put("x", 1);
        list.add(item);
        APIObject root = new APIObject();
        root.put("a", 1);
        root.put("b", inner);
        root.put("d", list);
        // The brackets are escaped as %5B and %5D, and the space as "+". Array items 3 and "x y"
        // get the bare key d[], while the object at index 2 gets the indexed key d[2][x].
        assertEquals("a=1&b%5Bc%5D=2&d%5B%5D=3&d%5B%5D=x+y&d%5B2%5D%5Bx%5D=1", FormEncoder.encode(root));
    }

    @Test
    public void emptyNestedObjectAddsNoSeparatorAndNullEncodesEmpty() {
        APIObject root = new APIObject();
        root.put("e", new APIObject());
        root.put("f", "g");
        // The empty object "e" adds nothing, not even an "&", so the output starts straight with
        // f.
        assertEquals("f=g", FormEncoder.encode(root));
        assertEquals("", FormEncoder.encode(null));
    }
}
