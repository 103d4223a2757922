/*
 * Checks user metadata round trips on a live SRB server: each test creates a scratch file, writes
 * or reads metadata through SRBUserMetaDataContainer or SRBExtendedFile, checks what loadFromSRB
 * reads back, then deletes the file. A connection is opened before every test and closed after it.
 */
package au.edu.valvilio.hpc.srb.tests;

import au.edu.valvilio.hpc.srb.SRBExtendedFile;
import au.edu.valvilio.hpc.srb.SRBUserMetaDataContainer;
import au.edu.valvilio.hpc.srb.beans.MetaDataEntry;

import edu.sdsc.grid.io.srb.SRBAccount;
import edu.sdsc.grid.io.srb.SRBFile;
import edu.sdsc.grid.io.srb.SRBFileSystem;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

/**
 * Tests for metadata manipulation
 * 
 */
public class MetaDataTest extends TestCase {

	private SRBAccount account;
	private SRBFileSystem fs;
	
	protected void setUp() throws Exception {
		account = new SRBAccount();
		fs = new SRBFileSystem(account);
	}

	protected void tearDown() throws Exception {
		fs.close();
	}

	public void testMultipleDuplicates() throws Exception {
		SRBFile f = new SRBFile(fs, "TESTCASE");
		f.createNewFile();
		
		SRBUserMetaDataContainer mc = new SRBUserMetaDataContainer();
		mc.add(new MetaDataEntry("key1", "value1"));
		mc.add(new MetaDataEntry("key1", "value2"));
		mc.add(new MetaDataEntry("key2", "value3"));
		mc.apply(f);
		
		SRBUserMetaDataContainer mc2 = new SRBUserMetaDataContainer();
		mc2.loadFromSRB(f);
		
		// Three entries were applied, two sharing key1, so a count of 3 shows that entries with a
		// repeated key are kept as separate entries rather than merged.
		assertTrue(mc2.size() == 3);
		Iterator i = mc2.iterator();
		while (i.hasNext()) {
			MetaDataEntry me = (MetaDataEntry)i.next();
			System.out.println(me);
		}
		
		f.delete();
		f = null;
	}
	
	public void testMetadataAppend() throws Exception {
		SRBFile f = new SRBFile(fs, "TESTCASE");
		f.createNewFile();
		
		SRBExtendedFile xf = new SRBExtendedFile(f);
		// Clearing first means any metadata left on TESTCASE by an earlier run cannot inflate the
		// counts below.
		xf.clearUserMetaData();
		xf.addUserMetaData(new MetaDataEntry("key1","value1"));
		

		SRBUserMetaDataContainer mc2 = new SRBUserMetaDataContainer();
		mc2.loadFromSRB(f);
		
		assertTrue(mc2.size() == 1);
		
		xf.addUserMetaData(new MetaDataEntry("key2","value2"));		

		// The same container is reloaded; expecting 2 rather than 1 + 2 = 3 means loadFromSRB
		// replaces what it held before instead of appending.
		mc2.loadFromSRB(f);
		assertTrue(mc2.size() == 2);
		Iterator i = mc2.iterator();
		while (i.hasNext()) {
			MetaDataEntry me = (MetaDataEntry)i.next();
			System.out.println(me);
			assertTrue("key1".equals(me.getKey()) ||
					"key2".equals(me.getKey()));
		}

		f.delete();
	}
	
	public void testEmptyMetadata() throws IOException {
			SRBFile f = new SRBFile(fs, "TESTCASE");
			f.createNewFile();
			
			SRBExtendedFile ef = new SRBExtendedFile(f);
			// A newly created file has no user metadata, and the result must be an empty list
			// rather than null.
			List umd = ef.getUserMetaData();
			assertNotNull(umd);
			assertEquals(umd.size(), 0);
			f.delete();
			// So must an object that the query no longer finds.
			assertEquals(0, ef.getUserMetaData().size());
	}
	
	public void testInitFromFile() throws Exception {
		SRBFile f = new SRBFile(fs, "TESTCASE2");
		f.createNewFile();
		// Passes if building a container straight from a file with no metadata does not throw.
		new SRBUserMetaDataContainer(f);
		f.delete();
	}
	
	public void writeBlankMetadata() throws Exception {
		SRBFile f = new SRBFile(fs, "TESTCASE2");
		f.createNewFile();
		SRBUserMetaDataContainer mc = new SRBUserMetaDataContainer(f);
		mc.add(new MetaDataEntry("Key", ""));
		mc.add(new MetaDataEntry("", ""));
		mc.apply(f);
		mc.loadFromSRB(f);
		f.delete();
	}
	
}
