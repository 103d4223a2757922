package au.edu.valvilio.hpc.srb.beans;

/**
 * One annotation on an SRB file
 * 
 */
public class SRBAnnotation {

	private String comment;
	private String position;
	private String timestamp;
	private String username;
	private String userdomain;

	/**
	 * @return Returns the comment.
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * @param comment The comment to set.
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @return Returns the position.
	 */
	public String getPosition() {
		return position;
	}

	/**
	 * @param position The position to set.
	 */
	public void setPosition(String position) {
		this.position = position;
	}

	/**
	 * @return Returns the timestamp.
	 */
	public String getTimestamp() {
		return timestamp;
	}

	/**
	 * @param timestamp The timestamp to set.
	 */
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * @return Returns the name of the user who wrote it.
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @param username The username to set.
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @return Returns the domain of the user who wrote it.
	 */
	public String getUserdomain() {
		return userdomain;
	}

	/**
	 * @param userdomain The userdomain to set.
	 */
	public void setUserdomain(String userdomain) {
		this.userdomain = userdomain;
	}
}
