/*
 * Runs a metadata query against a live SRB server, opening a fresh SRBFileSystem from a default
 * SRBAccount before each test and closing it afterwards.
 */
package au.edu.valvilio.hpc.srb.tests;

import edu.sdsc.grid.io.MetaDataCondition;
import edu.sdsc.grid.io.MetaDataRecordList;
import edu.sdsc.grid.io.MetaDataSelect;
import edu.sdsc.grid.io.MetaDataSet;
import edu.sdsc.grid.io.srb.SRBAccount;
import edu.sdsc.grid.io.srb.SRBFileSystem;

import java.io.IOException;

import junit.framework.TestCase;

/**
 * Used to perform manual tests on SRB connections
 * 
 */
public class ManualTests extends TestCase {

	private SRBAccount account;
	private SRBFileSystem fs;
	
	protected void setUp() throws Exception {
		account = new SRBAccount();
		fs = new SRBFileSystem(account);
	}

	protected void tearDown() throws Exception {
		fs.close();
	}

	public void testGetUMetaData() throws IOException {
		// Only records whose file name is exactly "test" match, so the assertions below pass only
		// when such a file already exists on the server the account connects to.
		MetaDataCondition[] conditions = {MetaDataSet.newCondition("file name", 
				MetaDataCondition.EQUAL, "test"),
			};
		MetaDataSelect[] selects =
				{
				MetaDataSet.newSelection("file name"),
				MetaDataSet.newSelection("definable metadata for files")
				};
		MetaDataRecordList[] recordList = fs.query(conditions, selects);
		
		assertNotNull(recordList);
		assertTrue(recordList.length > 0);
	}
	
}
