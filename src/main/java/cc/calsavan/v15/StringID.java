package cc.calsavan.v15;

import java.io.Serializable;

/**
 * This abstract class allows to identify objects, based on a string ID in the type's internal name space.
 * Two IDs are only equal when they are of the same derived type.
 *
 */
public abstract class StringID implements Serializable, Comparable {

    private static final long serialVersionUID = 3l;
    /**
     * A null ID makes equals, compareTo and hashCode throw NullPointerException.
     */
    private String ID;

    // Trivial constructor
    public StringID(String id) { ID = id; }
    public String getID() { return ID; }

    // For debugging
    public String toString() {
        StringBuilder SB = new StringBuilder();
        SB.append(this.getClass().getName()); SB.append("{");
        SB.append(ID); SB.append("}");
        return SB.toString();
    }

    /**
     * Equality test with another ID object
     * @param O : Object to test equality against
     * @return The result of the test
     */
    public boolean equals(Object O) {
        // Sanity
        if(O==null) return false;
        // Other object must be of the same type
        if(    this.getClass().getName().equals( O.getClass().getName() ) )  {
            // Reached only when both objects have the same runtime class name, so IDs of different
            // derived types never compare equal even when their strings match.
            StringID I = (StringID)O;
            return I.getID().equals(ID);
        } else return false;
    }


    // For eventual ID object sorting in maps and such
    /**
     * ID Object type, as a string
     * @return The name of the ID object type
     */
    public String getType() { return this.getClass().getName(); }

    /**
     * Comparison method
     * @param O : The object to compare to this object
     * @return The comparison of the type names if they differ, otherwise the comparison of the IDs
     */
    public int compareTo(Object O) {
        // Throws ClassCastException if O is not a StringID.
        StringID I = (StringID)O;
        // Orders by class name first and then by ID, so all IDs of one derived type sort together.
        // hashCode uses only the ID string, so equal objects always share a hash.
        if(getType().compareTo(I.getType())!=0) return getType().compareTo(I.getType());
        else return ID.compareTo(I.getID());
    }

    /**
     * Calculates a verry basic hashcode from the ID string.
     * @return A verry basic hashcode to identify the object in a one dimensional list
     */
    public int hashCode() { return ID.hashCode(); }

}
