package au.edu.valvilio.hpc.srb.beans;

import edu.sdsc.grid.io.MetaDataCondition;
import edu.sdsc.grid.io.MetaDataRecordList;
import edu.sdsc.grid.io.MetaDataSelect;
import edu.sdsc.grid.io.MetaDataSet;
import edu.sdsc.grid.io.srb.SRBFileSystem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A class to abstract away SRBs interface to users
 * 
 * 
 */
public class SRBUser {

	private String userName = "";
	private String domainName = "";
	private String email = "";
	private String address = "";
	private String phone = "";
	private String userType = "";
	private SRBFileSystem srbFileSystem = null;
	
	/**
	 * @return Returns the address.
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @param address The address to set.
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * @return Returns the domain.
	 */
	public String getDomainName() {
		return domainName;
	}

	/**
	 * @param domain The domain to set.
	 */
	public void setDomainName(String domain) {
		this.domainName = domain;
	}

	/**
	 * @return Returns the email.
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @param email The email to set.
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @return Returns the phone.
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * @param phone The phone to set.
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * @return Returns the userName.
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userName The userName to set.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @return Returns the userType.
	 */
	public String getUserType() {
		return userType;
	}

	/**
	 * @param userType The userType to set.
	 */
	public void setUserType(String userType) {
		this.userType = userType;
	}

	/**
	 * Determines which groups this user belongs to.
	 * 
	 * @return Returns an array of SRBGroup objects this user is a member of.
	 */
	public SRBGroup[] getGroups() {
		// Without a file system both query methods return null instead of an empty array, so
		// setSrbFileSystem must be called first.
		if (srbFileSystem == null) {
			return null;
		}
		// grab the users group affiliations
		List groupList = new ArrayList();
		MetaDataSelect[] selects = {
				MetaDataSet.newSelection("user group name"),
				MetaDataSet.newSelection("group user domain name"),
				MetaDataSet.newSelection("group user info modify date"),
				MetaDataSet.newSelection("group user zone name"),
				};
		// The EQUAL operator is used with this bean's domain and name, so both fields must be
		// set for the rows to describe this user.
		MetaDataCondition[] conditions = {MetaDataSet.newCondition("user domain", 
				MetaDataCondition.EQUAL, domainName),
				MetaDataSet.newCondition("user name",
						MetaDataCondition.EQUAL, userName)
			};
		MetaDataRecordList[] rl = null;
		try {
			rl = srbFileSystem.query(conditions, selects);
		} catch (IOException e) {
			// users should not even get this far.
			e.printStackTrace();
			// A failed query returns null here, as in getAuthSchemes.
			return null;
		}
		if (rl != null) {
			for (int i=0; i < rl.length; i++) {
				// The value keys must match the selection names exactly. Values are passed as
				// name, zone, domain, modify date, which is not the order of the selects.
				groupList.add(
					new SRBGroup(
						rl[i].getValue("user group name").toString(),
						rl[i].getValue("group user zone name").toString(),
						rl[i].getValue("group user domain name").toString(),
						rl[i].getValue("group user info modify date").toString()));
			}	
		}
		
		return (SRBGroup[])groupList.toArray(new SRBGroup[groupList.size()]);
	}
	
	/**
	 * Determines which authentication schemes have been associated with this
	 * user.
	 *  
	 * @return Returns an array of "scheme:distinguished name" strings this
	 * user can use to log in by.
	 */
	public String[] getAuthSchemes() {
		if (srbFileSystem == null) {
			return null;
		}
		// grab the users authentication schemes
		MetaDataCondition[] conditions = {MetaDataSet.newCondition("user domain", 
				MetaDataCondition.EQUAL, domainName),
				MetaDataSet.newCondition("user name",
						MetaDataCondition.EQUAL, userName)
			};
		MetaDataSelect[] selects = {
				MetaDataSet.newSelection("user distinguished name"),
				MetaDataSet.newSelection("user authentication scheme"),
				};
		MetaDataRecordList[] rl = null;
		try {
			rl = srbFileSystem.query(conditions, selects);
		} catch (IOException e) {
			// users should not even get this far.
			e.printStackTrace();
			// A failed query returns null here, as in getGroups.
			return null;
		}
		
		List ret = new ArrayList();
		if (rl != null) {
			for (int i=0; i < rl.length; i++) {
				// Each entry has the form "scheme:dn". For example, scheme S with distinguished
				// name N gives "S:N".
				ret.add(rl[i].getValue("user authentication scheme").toString() + ":"
						+ rl[i].getValue("user distinguished name").toString());
			}	
		}

		return (String[])ret.toArray(new String[0]);
	}
	
	/**
	 * Provides this bean access to SRB via the current connection
	 * 
	 * @param srbFileSystem
	 */
	public void setSrbFileSystem(SRBFileSystem srbFileSystem) {
		// Without this, getGroups and getAuthSchemes return null.
		this.srbFileSystem = srbFileSystem;
	}

}
