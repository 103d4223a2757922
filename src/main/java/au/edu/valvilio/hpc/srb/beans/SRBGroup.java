package au.edu.valvilio.hpc.srb.beans;

/**
 * One SRB user group
 * 
 */
public class SRBGroup {

	private String name;
	private String zone;
	private String domain;
	private String modifyDate;

	public SRBGroup(String name, String zone, String domain, String modifyDate) {
		this.name = name;
		this.zone = zone;
		this.domain = domain;
		this.modifyDate = modifyDate;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return Returns the zone.
	 */
	public String getZone() {
		return zone;
	}

	/**
	 * @return Returns the domain.
	 */
	public String getDomain() {
		return domain;
	}

	/**
	 * @return Returns the modify date.
	 */
	public String getModifyDate() {
		return modifyDate;
	}

	public String toString() {
		return name + "@" + domain + " (zone " + zone + ", modified " + modifyDate + ")";
	}
}
