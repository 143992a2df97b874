/*
 * Package-private string key naming Brain's inputs, hidden neurons and outputs; equality, ordering
 * and hashing come from StringID's ID string.
 */
package cc.calsavan.v15.neuralnet;

import cc.calsavan.v15.StringID;

class NetElementID extends StringID {

	private static final long serialVersionUID = -4310661379459410952l;

	public NetElementID(String id) { super(id); }
	
	// For debugging
    public String toString() {
        return new StringBuilder("NetElementID{").append(super.getID()).append("}").toString();
    }

}
