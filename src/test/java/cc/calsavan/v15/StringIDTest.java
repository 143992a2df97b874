/*
 * Checks that StringID subclasses compare equal only for the same subclass and id, with matching
 * hash codes, and sort first by type and then by id.
 */
package cc.calsavan.v15;

import static org.junit.Assert.*;

import org.junit.Test;

public class StringIDTest {

    /**
     * Two separate subclasses, so that the same id can be tested across types.
     */
    static class AID extends StringID { AID(String id) { super(id); } }
    static class BID extends StringID { BID(String id) { super(id); } }

    @Test
    public void equalOnlyForTheSameTypeAndID() {
        assertEquals(new AID("x"), new AID("x"));
        assertEquals(new AID("x").hashCode(), new AID("x").hashCode());
        assertNotEquals(new AID("x"), new AID("y"));
        // The same id under another subclass is not equal.
        assertNotEquals(new AID("x"), new BID("x"));
        assertNotEquals(new AID("x"), null);
    }

    @Test
    public void compareToOrdersByTypeThenID() {
        // Type decides before id: AID sorts first even though its id is larger.
        assertTrue(new AID("z").compareTo(new BID("a")) < 0);
        assertTrue(new BID("a").compareTo(new AID("z")) > 0);
        assertTrue(new AID("a").compareTo(new AID("b")) < 0);
        assertEquals(0, new AID("a").compareTo(new AID("a")));
    }
}
