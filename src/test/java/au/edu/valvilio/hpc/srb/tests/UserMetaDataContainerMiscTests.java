/*
 * Checks that loading metadata from a newly created, metadata-free SRB file does not throw; the
 * test opens and closes its own connection rather than using setUp.
 */
package au.edu.valvilio.hpc.srb.tests;

import au.edu.valvilio.hpc.srb.SRBUserMetaDataContainer;

import edu.sdsc.grid.io.srb.SRBAccount;
import edu.sdsc.grid.io.srb.SRBFile;
import edu.sdsc.grid.io.srb.SRBFileSystem;

import junit.framework.TestCase;

/**
 * More tests on user metadata containers
 * 
 */
public class UserMetaDataContainerMiscTests extends TestCase {

	
	public void testLoadBlankFile() throws Exception {

		SRBAccount account = new SRBAccount();
		SRBFileSystem fs = new SRBFileSystem(account);

		SRBFile f = new SRBFile(fs, "TESTCASE");
		f.createNewFile();

		
		
		SRBUserMetaDataContainer x = new SRBUserMetaDataContainer();
		try {
			x.loadFromSRB(f);
		} catch (Exception e) {
			// Any exception from loadFromSRB is turned into a failure with this message.
			assertTrue("Error loading an empty metadata table",false);
		}

		f.delete();
		f = null;
		fs.close();
	}
	
}
