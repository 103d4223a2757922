/*
 * Metadata bean for a field of type "list", which also holds a map from each stored item value to
 * its display text. getElements fills the map from the template's "item" children. A repeated
 * value replaces the earlier text, and the map keeps no item order.
 */
package au.edu.valvilio.hpc.srb;

import au.edu.valvilio.hpc.srb.beans.SRBUserMetaData;

import java.util.HashMap;
import java.util.Map;

public class SRBUserMetaDataList extends SRBUserMetaData {
	
	// a derivative class of SRBUserMetaData
	// maintains the list of lookup items

	protected Map itemList; 

	public SRBUserMetaDataList() {
		itemList = new HashMap();
	}

	public SRBUserMetaDataList(String name, String type, String label, String description, String value) {
		this.type = type;
		this.name = name;
		this.label = label;
		this.description = description;
		this.value = value;
		this.itemList = new HashMap();
	}
	
	public SRBUserMetaDataList(String name, String value) {
		this.value = value;
		this.name = name;
		this.itemList = new HashMap();
	}

	public void addItem(String value, String text) {
		// The stored value is the key and the shown text is the map value.
		this.itemList.put(value, text);
	}
	
	public Map getItemList() {
		return itemList;
	}
}
