package au.edu.valvilio.hpc.srb.beans;

/**
 * One key/value pair of a file's user defined metadata
 * 
 */
public class MetaDataEntry {

	private String key;
	private String value;

	public MetaDataEntry(String key, String value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * @return Returns the key.
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @return Returns the value.
	 */
	public String getValue() {
		return value;
	}

	public String toString() {
		return key + "=" + value;
	}
}
