/*
 * Checks SRBExtendedFile against a live SRB server, starting from the account's home directory,
 * which must exist. The constructor tests build the same path three ways (file system plus path,
 * parent plus name, and wrapping an SRBFile) and expect each to exist; the navigation tests check
 * that getParentFile and listFiles on an extended file agree with each other.
 */
package au.edu.valvilio.hpc.srb.tests;

import au.edu.valvilio.hpc.srb.SRBExtendedFile;

import edu.sdsc.grid.io.GeneralFile;
import edu.sdsc.grid.io.srb.SRBAccount;
import edu.sdsc.grid.io.srb.SRBFile;
import edu.sdsc.grid.io.srb.SRBFileSystem;

import java.io.File;

import junit.framework.TestCase;

/**
 * Tests for the extended file SRB class
 * 
 */
public class SRBExtendedFileTests extends TestCase {

	private SRBAccount account;
	private SRBFileSystem fs;
	
	protected void setUp() throws Exception {
		account = new SRBAccount();
		fs = new SRBFileSystem(account);
	}

	protected void tearDown() throws Exception {
		fs.close();
	}

	public void testSRBExtendedFileSRBFileSystemString() {
		SRBFile f1 = new SRBFile(fs, account.getHomeDirectory());
		assertTrue(f1.exists());
		SRBExtendedFile f2 = new SRBExtendedFile(fs, f1.getAbsolutePath());
		assertTrue(f2.exists());		
	}

	public void testSRBExtendedFileSRBFileString() {
		SRBFile f1 = new SRBFile(fs, account.getHomeDirectory());
		assertTrue(f1.exists());
		SRBExtendedFile f2 = new SRBExtendedFile((SRBFile)f1.getParentFile(), f1.getName());
		assertTrue(f2.exists());		
	}

	public void testSRBExtendedFileSRBFile() {
		SRBFile f1 = new SRBFile(fs, account.getHomeDirectory());
		assertTrue(f1.exists());
		SRBExtendedFile f2 = new SRBExtendedFile(f1);
		assertTrue(f2.exists());		
	}

	public void testListFiles() {
		SRBFile f1 = new SRBExtendedFile(fs, account.getHomeDirectory());
		assertTrue(f1.exists());		
		f1.listFiles();
		SRBFile parent = (SRBFile)f1.getParentFile();
		// The parent returned by an extended file must itself be an SRBExtendedFile, not a plain
		// SRBFile.
		assertTrue("Parent is of SRBExtendedFile class",parent instanceof SRBExtendedFile);
		GeneralFile[] files1 = parent.listFiles();
		boolean found = false;
		for (int i = 0; i < files1.length; i++) {
			// Relies on equals matching a listed child to f1, so the listing and f1 must describe
			// the same path.
			if (files1[i].equals(f1)) {
				found = true;
				break;
			}
		}
		assertTrue("Could find child from parent",found);
	}
	
	public void testGetParentFile() {
		SRBFile f1 = new SRBExtendedFile(fs, account.getHomeDirectory());
		assertTrue(f1.exists());
		SRBFile f2 = (SRBFile)f1.getParentFile();
		assertTrue(f2.exists());
		SRBFile f3 = (SRBFile)f2.getParentFile();
		assertTrue(f3.exists());
		// Walks three levels up from the home directory; each ancestor must exist.
		SRBFile f4 = (SRBFile)f3.getParentFile();
		assertTrue(f4.exists());
		// we should descend far enough that the parents are not the same (root only joins
		// itself).
		assertTrue("We should not have wrapped around",!f4.equals(f1));
	}
	
	public void testLocalFile() {
		// Runs the same child-in-parent listing check as testListFiles on the local java.io.File
		// API, and needs a local /home directory.
		File f = new File("/home");
		File root = f.getParentFile();
		assertTrue(root.exists());
		File[] files = root.listFiles();
		boolean found = false;
		for (int i = 0; i < files.length; i++) {
			if (files[i].equals(f)) {
				found = true;
				break;
			}
		}
		assertTrue("Could find child from parent",found);
	}

}
