package au.edu.valvilio.hpc.srb.beans;

/**
 * One field of a user metadata template
 * 
 */
public class SRBUserMetaData {

	protected String type;
	protected String name;
	protected String label;
	protected String description;
	protected String value;
	protected boolean required = false;

	public SRBUserMetaData() {
	}

	public SRBUserMetaData(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * @return Returns the type.
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type The type to set.
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return Returns the label.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @param label The label to set.
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description The description to set.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return Returns the value.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value The value to set.
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @param required Whether the field must be filled in.
	 */
	public void setRequired(boolean required) {
		this.required = required;
	}

	public String toString() {
		return name + " (" + type + ") " + label + ": " + value + (required ? " [required]" : "");
	}
}
