/*
 * Queries users, groups and authentication schemes on a live SRB server through SRBFunctions and
 * the SRBUser bean, with a connection opened before and closed after each test. The tests need at
 * least one user and one group visible to the account.
 */
package au.edu.valvilio.hpc.srb.tests;

import au.edu.valvilio.hpc.srb.SRBFunctions;
import au.edu.valvilio.hpc.srb.beans.SRBGroup;
import au.edu.valvilio.hpc.srb.beans.SRBUser;

import edu.sdsc.grid.io.srb.SRBAccount;
import edu.sdsc.grid.io.srb.SRBFileSystem;

import java.io.IOException;

import junit.framework.TestCase;

/**
 * Test SRB calls
 * 
 */
public class UserOperationsTest extends TestCase {

	private SRBAccount account;
	private SRBFileSystem fs;
	
	protected void setUp() throws Exception {
		account = new SRBAccount();
		fs = new SRBFileSystem(account);
	}

	protected void tearDown() throws Exception {
		fs.close();
	}

	
	public void testSearchUsers() throws IOException {
		SRBUser[] results = SRBFunctions.getUsers(fs, null, null);
		assertNotNull(results);
		assertTrue(results.length > 0);
		
		// Each later search reuses the first user of the previous result as its filter, so every
		// search should find at least that user.
		results = SRBFunctions.getUsers(fs, null, results[0].getDomainName());
		assertNotNull(results);
		assertTrue(results.length > 0);
		
		results = SRBFunctions.getUsers(fs, results[0].getUserName(), null);
		assertNotNull(results);
		assertTrue(results.length > 0);
		
		results = SRBFunctions.getUsers(fs, results[0].getUserName(), results[0].getDomainName());
		assertNotNull(results);
		assertTrue(results.length > 0);		
	}
	
	public void testGetUsersGroups() throws IOException {
		SRBUser[] results = SRBFunctions.getUsers(fs, null, null);
		assertNotNull(results);
		assertTrue(results.length > 0);
		
		for (int j = 0; j < results.length; j++) {
			System.out.println("Groups for " + results[j].getUserName());
			// getGroups returns null when the user has no file system set or its query throws, so
			// this loop relies on getUsers giving every user a working connection.
			SRBGroup[] g = results[j].getGroups();
			for (int i=0; i < g.length; i++) {
				System.out.println(g[i]);
			}
		}
	}
	
	public void testGetGroups() {
		SRBGroup[] g = SRBFunctions.getUserGroups(fs);
		assertNotNull(g);
		assertTrue(g.length > 0);
		System.out.println("Groups");
		for (int i=0; i < g.length; i++) {
			System.out.println(g[i]);
		}
	}
	
	public void testGetAuthSchemes() throws IOException {
		SRBUser[] results = SRBFunctions.getUsers(fs, null, null);
		assertNotNull(results);
		assertTrue(results.length > 0);
		
		for (int j = 0; j < results.length; j++) {
			System.out.println("Auth schemes for " + results[j].getUserName());
			// Each string is the scheme and distinguished name joined by a colon.
			String[] g = results[j].getAuthSchemes();
			for (int i=0; i < g.length; i++) {
				System.out.println(g[i]);
			}
		}
	}
	

}
