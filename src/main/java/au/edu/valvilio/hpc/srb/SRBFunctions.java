/*
 * Runs static queries against an SRB metadata catalog through the SRBFileSystem connection passed
 * to each method, and turns the returned MetaDataRecordList rows into strings, user and group
 * beans, or raw replica records. Each method builds an array of MetaDataCondition filters and an
 * array of MetaDataSelect fields, runs the query, and reads the selected fields back by name or by
 * column index. The methods share no state apart from the logger, and the caller owns the
 * connection. Error handling differs: some methods throw IOException, while getUserTypes and
 * getUserGroups log it and return an empty array.
 */
package au.edu.valvilio.hpc.srb;

import au.edu.valvilio.hpc.srb.beans.SRBGroup;
import au.edu.valvilio.hpc.srb.beans.SRBUser;

import edu.sdsc.grid.io.MetaDataCondition;
import edu.sdsc.grid.io.MetaDataRecordList;
import edu.sdsc.grid.io.MetaDataSelect;
import edu.sdsc.grid.io.MetaDataSet;
import edu.sdsc.grid.io.srb.SRBFile;
import edu.sdsc.grid.io.srb.SRBFileSystem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class SRBFunctions {
	/**
	 * Only getUserTypes and getUserGroups write to it, to record a failed query before falling
	 * back to an empty result.
	 */
	static Logger logger = Logger.getLogger(SRBFunctions.class);

	/****** This is the Get Resource List ******/
	public static String[] GetResourceList(SRBFileSystem srbFileSystem) throws IOException {
		// Create the query condition.
		MetaDataCondition[] conditions = { MetaDataSet.newCondition("resource access privilege", MetaDataCondition.LIKE, "%write%"), MetaDataSet.newCondition("user name used for resource access", MetaDataCondition.EQUAL, srbFileSystem.getUserName()), MetaDataSet.newCondition("user domn used for resource access", MetaDataCondition.EQUAL, srbFileSystem.getDomainName()), };
		// create condition selects
		MetaDataSelect[] selects = { MetaDataSet.newSelection("resource name"), MetaDataSet.newSelection("resource address netprefix"), MetaDataSet.newSelection("resource type name"), MetaDataSet.newSelection("resource default path"), MetaDataSet.newSelection("physical resource name"), };

		// The query filters on all three conditions together, so a resource comes back only when
		// the connected user and domain hold an access privilege whose text contains "write".
		MetaDataRecordList[] records = srbFileSystem.query(conditions, selects);
		// A null result means no writable resources.
		if (records == null)
			return new String[0];
		// Only "resource name" is copied out. The other selected fields are fetched but not
		// returned.
		String[] resources = new String[records.length];
		// Only the records in this one query result are read; unlike GetDomains, no further pages
		// are requested here.
		for (int i = 0; i < records.length; i++)
			resources[i] = records[i].getValue("resource name").toString();
		return resources;
	}

	/****** This is the Get Replicas List ******/
	public static MetaDataRecordList[] GetReplicas(SRBFile file) throws IOException {
		SRBFileSystem srbFileSystem = (SRBFileSystem)file.getFileSystem();
		// Create the query condition.
		MetaDataCondition[] conditions = { MetaDataSet.newCondition("directory name", MetaDataCondition.EQUAL, file.getParent()), MetaDataSet.newCondition("file name", MetaDataCondition.EQUAL, file.getName()) };
		// The file's parent directory and name are the query keys, so each returned row is one
		// replica, told apart by its replication number and physical resource name.
		MetaDataSelect[] selects = { MetaDataSet.newSelection("file name"), MetaDataSet.newSelection("file replication enum"), MetaDataSet.newSelection("physical resource name") };

		// query all the replicas of this file
		MetaDataRecordList[] fileListRaw = srbFileSystem.query(conditions, selects);
		// Gathers every page of the result into a single array, so the caller gets all replicas
		// rather than only the first batch.
		fileListRaw = MetaDataRecordList.getAllResults(fileListRaw);
		return fileListRaw;
	}

	/****** This is the Get Domains List ******/
	public static String[] GetDomains(SRBFileSystem srbFileSystem) throws IOException {
		List domainList = new ArrayList();
		// Comparing not-equal to a single space works as a match-all filter over the domain rows.
		MetaDataCondition[] conditions = { MetaDataSet.newCondition("user domain", MetaDataCondition.NOT_EQUAL, " "), };
		// create condition selects
		MetaDataSelect[] selects = { MetaDataSet.newSelection("user domain"), };

		MetaDataRecordList[] records = srbFileSystem.query(conditions, selects);
		// Each pass reads one batch of rows. The first record then tells whether the query is
		// complete, and if not, getMoreResults fetches the next batch. An IOException while paging
		// ends the loop and returns the domains collected so far.
		while (records != null) {
			for (int i = 0; i < records.length; i++) {
				// put this into the domainList array
				boolean skipit = false;
				// Column 0 is the only selected field, the user domain.
				String domainName = records[i].getStringValue(0);
				// Five fixed names are left out: "groups" and "gen-lvl1" through "gen-lvl4". Every
				// other name is kept, repeats included, since nothing removes duplicates.
				if ("groups".equals(domainName)) {
					skipit = true;
				}
				if ("gen-lvl1".equals(domainName)) {
					skipit = true;
				}
				if ("gen-lvl2".equals(domainName)) {
					skipit = true;
				}
				if ("gen-lvl3".equals(domainName)) {
					skipit = true;
				}
				if ("gen-lvl4".equals(domainName)) {
					skipit = true;
				}
				if (!skipit) {
					domainList.add(domainName);
				}
			}
			if (records[0].isQueryComplete()) {
				records = null;
			} else {
				try {
					records = records[0].getMoreResults();
				} catch (IOException ex) {
					records = null;
				}
			}
		}

		return (String[])domainList.toArray(new String[domainList.size()]);
	}

	/****** This is the Get User Types List ******/
	public static String[] getUserTypes(SRBFileSystem srbFileSystem) {
		List typeList = new ArrayList();
		// query the database for all the user types
		MetaDataCondition[] conditions = { MetaDataSet.newCondition("user type name", MetaDataCondition.NOT_EQUAL, " "), };
		// create condition selects
		MetaDataSelect[] selects = { MetaDataSet.newSelection("user type name"), };

		MetaDataRecordList[] records = null;
		try {
			// A failed query is logged and leaves records null, so the method returns an empty
			// array instead of throwing.
			records = srbFileSystem.query(conditions, selects);
		} catch (IOException ioe) {
			logger.error(ioe);
		}
		if (records != null) {
			for (int i = 0; i < records.length; i++) {
				// put this into the typeList array
				typeList.add(records[i].getStringValue(0));
			}
		}
		return (String[])typeList.toArray(new String[typeList.size()]);
	}

	/****** This is the Get User List ******/
	public static SRBUser[] getUsers(SRBFileSystem srbFileSystem, String userName, String domain) throws IOException {
		SRBUser[] results = null;
		MetaDataCondition[] conditions = null;
		// Null and empty count as unset. A name alone gives one LIKE on the user name, both give
		// LIKE on both fields, a domain alone gives LIKE on the domain, and neither gives no
		// conditions. For example, userName "bo%" with domain "" yields only the user name
		// condition.
		if ((userName != null && userName.length() != 0) || (domain != null && domain.length() != 0)) {
			if (userName != null && userName.length() != 0 && (domain == null || domain.length() == 0)) {
				conditions = new MetaDataCondition[] { MetaDataSet.newCondition("user name", MetaDataCondition.LIKE, userName), };
			} else if ((userName != null && userName.length() != 0) || (domain == null || domain.length() == 0)) {
				conditions = new MetaDataCondition[] { MetaDataSet.newCondition("user name", MetaDataCondition.LIKE, userName), MetaDataSet.newCondition("user domain", MetaDataCondition.LIKE, domain), };
			} else {
				conditions = new MetaDataCondition[] { MetaDataSet.newCondition("user domain", MetaDataCondition.LIKE, domain), };
			}
		} else {
			conditions = new MetaDataCondition[] {};
		}
		// create condition selects
		MetaDataSelect[] selects = { MetaDataSet.newSelection("user name"), MetaDataSet.newSelection("user domain"), MetaDataSet.newSelection("user address"), MetaDataSet.newSelection("user phone"), MetaDataSet.newSelection("user email"), MetaDataSet.newSelection("user type name"), };

		MetaDataRecordList[] records = null;
		// An empty condition array runs the selects-only query instead, which lists every user.
		if (conditions.length == 0) {
			records = srbFileSystem.query(selects);
		} else {
			records = srbFileSystem.query(conditions, selects);
		}
		// When the query returns null, the method returns null rather than an empty array.
		if (records != null) {
			results = new SRBUser[records.length];
			for (int i = 0; i < records.length; i++) {
				results[i] = new SRBUser();
				results[i].setUserName(records[i].getValue("user name").toString());
				results[i].setDomainName(records[i].getValue("user domain").toString());
				results[i].setAddress(records[i].getValue("user address").toString());
				results[i].setPhone(records[i].getValue("user phone").toString());
				results[i].setEmail(records[i].getValue("user email").toString());
				results[i].setUserType(records[i].getValue("user type name").toString());
				// Each user bean keeps the connection it was found through.
				results[i].setSrbFileSystem(srbFileSystem);
			}
		}
		return results;
	}

	/****** This is the Get User Groups List ******/
	public static SRBGroup[] getUserGroups(SRBFileSystem srbFileSystem) {
		List groupList = new ArrayList();
		MetaDataSelect[] selects = { MetaDataSet.newSelection("user group name"), MetaDataSet.newSelection("group user domain name"), MetaDataSet.newSelection("group user info modify date"), MetaDataSet.newSelection("group user zone name"), };
		// query the database for only the groups.
		MetaDataCondition[] conditions = { MetaDataSet.newCondition("group user domain name", MetaDataCondition.EQUAL, "groups"), };

		MetaDataRecordList[] records = null;
		try {
			// As in getUserTypes, an IOException is logged and the method returns an empty array.
			records = srbFileSystem.query(conditions, selects);
		} catch (IOException ioe) {
			logger.error(ioe);
		}
		if (records != null) {
			// Only rows in the "groups" domain come back. Each row becomes an SRBGroup built from
			// the group name, zone, domain and modify date, in that order.
			for (int i = 0; i < records.length; i++) {
				// put each row into the groupList array
				groupList.add(new SRBGroup(records[i].getValue("user group name").toString(), records[i].getValue("group user zone name").toString(), records[i].getValue("group user domain name").toString(), records[i].getValue("group user info modify date").toString()));
			}
		}
		return (SRBGroup[])groupList.toArray(new SRBGroup[groupList.size()]);
	}
}
