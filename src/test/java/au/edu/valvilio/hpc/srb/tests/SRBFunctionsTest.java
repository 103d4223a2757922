/*
 * Checks the SRBFunctions catalogue queries against the seed catalogue: writable resources for two
 * accounts, a file's replicas, domains, user types, user search filters and group membership. Each
 * test opens a connection from the default SRBAccount and closes it in tearDown.
 */
package au.edu.valvilio.hpc.srb.tests;

import au.edu.valvilio.hpc.srb.SRBFunctions;
import au.edu.valvilio.hpc.srb.beans.SRBGroup;
import au.edu.valvilio.hpc.srb.beans.SRBUser;

import edu.sdsc.grid.io.MetaDataRecordList;
import edu.sdsc.grid.io.srb.SRBAccount;
import edu.sdsc.grid.io.srb.SRBFile;
import edu.sdsc.grid.io.srb.SRBFileSystem;

import java.io.IOException;
import java.util.Arrays;

import junit.framework.TestCase;

/**
 * Catalogue listings, checked against the stand-in SRB server's seed catalogue
 * 
 */
public class SRBFunctionsTest extends TestCase {

	private SRBFileSystem fs;

	protected void setUp() throws Exception {
		fs = new SRBFileSystem(new SRBAccount());
	}

	protected void tearDown() throws Exception {
		fs.close();
	}

	public void testGetResourceList() throws IOException {
		// alice may only read refResc
		assertEquals(Arrays.asList(new String[] { "demoResc", "archResc" }), Arrays.asList(SRBFunctions.GetResourceList(fs)));
		// bob may write to none
		SRBAccount bob = new SRBAccount(fs.getHost(), fs.getPort(), "bob", "bobpass", "/demozone/home/bob.demo", "demo", "demoResc");
		bob.setOptions(SRBAccount.PASSWD_AUTH);
		// No writable resource gives an empty array, not null.
		assertEquals(0, SRBFunctions.GetResourceList(new SRBFileSystem(bob)).length);
	}

	public void testGetReplicas() throws IOException {
		MetaDataRecordList[] replicas = SRBFunctions.GetReplicas(new SRBFile(fs, "/demozone/home/alice.demo/scan.tif"));
		assertEquals(2, replicas.length);
		// Replicas come back in replica order: the first is on demo-unix, the second on demo-tape.
		assertEquals("demo-unix", replicas[0].getValue("physical resource name"));
		assertEquals("demo-tape", replicas[1].getValue("physical resource name"));
	}

	public void testGetDomains() throws IOException {
		// groups and gen-lvl1 are left out
		assertEquals(Arrays.asList(new String[] { "demo", "sdsc" }), Arrays.asList(SRBFunctions.GetDomains(fs)));
	}

	public void testGetUserTypes() {
		// Each user type appears once, in the order the catalogue first gives it; group accounts
		// add the type group.
		assertEquals(Arrays.asList(new String[] { "staff", "student", "sysadmin", "group" }), Arrays.asList(SRBFunctions.getUserTypes(fs)));
	}

	public void testGetUsersFilters() throws IOException {
		// Empty strings count as no filter.
		assertEquals(5, SRBFunctions.getUsers(fs, "", "").length);
		// The domain filter alone narrows the list to the one sdsc user.
		SRBUser[] users = SRBFunctions.getUsers(fs, "", "sdsc");
		assertEquals(1, users.length);
		assertEquals("carol", users[0].getUserName());
		// A partial name is enough to match.
		users = SRBFunctions.getUsers(fs, "ali", null);
		assertEquals(1, users.length);
		assertEquals("staff", users[0].getUserType());
		// No match gives null, not an empty array.
		assertNull(SRBFunctions.getUsers(fs, "bob", "sdsc"));
	}

	public void testUserGroups() throws IOException {
		SRBGroup[] groups = SRBFunctions.getUsers(fs, "carol", "sdsc")[0].getGroups();
		assertEquals(1, groups.length);
		assertEquals("staff", groups[0].getName());
		assertEquals("demozone", groups[0].getZone());
		assertEquals("groups", groups[0].getDomain());
		// Lists every group in the catalogue, not only those of the logged-in account.
		assertEquals(2, SRBFunctions.getUserGroups(fs).length);
		// A failed query is not an empty membership.
		SRBUser carol = SRBFunctions.getUsers(fs, "carol", "sdsc")[0];
		fs.close();
		assertNull(carol.getGroups());
	}
}
