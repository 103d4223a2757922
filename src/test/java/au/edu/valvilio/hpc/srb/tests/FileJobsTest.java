/*
 * Exercises SRBExtendedFile annotations, sizes and dates, and SRBUserMetaDataContainer writing and
 * reading rows against the test-metadata.xml template. Each test gets its own SRBFileSystem from
 * the default SRBAccount and closes it afterwards. Expected values come from the server's seed
 * catalogue. Files a test creates are deleted before it ends. The server refuses to create an
 * object that already exists, so a leftover file would block the next run's createNewFile.
 */
package au.edu.valvilio.hpc.srb.tests;

import au.edu.valvilio.hpc.srb.SRBExtendedFile;
import au.edu.valvilio.hpc.srb.SRBUserMetaDataContainer;
import au.edu.valvilio.hpc.srb.beans.MetaDataEntry;
import au.edu.valvilio.hpc.srb.beans.SRBAnnotation;
import au.edu.valvilio.hpc.srb.beans.SRBUserMetaData;

import edu.sdsc.grid.io.srb.SRBAccount;
import edu.sdsc.grid.io.srb.SRBFile;
import edu.sdsc.grid.io.srb.SRBFileSystem;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.List;

import junit.framework.TestCase;

/**
 * Annotations, sizes and dates, and user metadata against a template, on the stand-in SRB server
 * 
 */
public class FileJobsTest extends TestCase {

	/**
	 * The logged-in account's home collection, which holds the seeded files test, notes.txt and
	 * scan.tif.
	 */
	private static final String HOME = "/demozone/home/alice.demo/";

	private SRBFileSystem fs;

	protected void setUp() throws Exception {
		fs = new SRBFileSystem(new SRBAccount());
	}

	protected void tearDown() throws Exception {
		fs.close();
	}

	public void testAnnotations() throws Exception {
		SRBExtendedFile f = new SRBExtendedFile(fs, "ANNOTATED");
		f.createNewFile();
		SRBAnnotation a = new SRBAnnotation();
		a.setComment("looks fine");
		a.setPosition("page 2");
		f.addAnnotation(a);

		// The annotation comes back from the catalogue, not from the object added above, which is
		// why its author fields below are filled in.
		List annotations = f.getAnnotations();
		assertEquals(1, annotations.size());
		a = (SRBAnnotation)annotations.get(0);
		assertEquals("looks fine", a.getComment());
		assertEquals("page 2", a.getPosition());
		assertEquals("alice", a.getUsername());
		assertEquals("demo", a.getUserdomain());

		// Clearing leaves an empty list rather than null.
		f.clearAnnotations();
		assertEquals(0, f.getAnnotations().size());
		f.delete();
	}

	public void testLengthsAndDates() throws Exception {
		assertEquals(12, new SRBExtendedFile(fs, HOME + "test").getLength());
		// A file in another user's home collection; 1023 is one byte short of 1024, so it stays in
		// bytes instead of becoming kB.
		assertEquals("1023B", new SRBExtendedFile(fs, "/demozone/home/bob.demo/test").getFormattedLength());
		// 1536 bytes and 3 MB: sizes are truncated, not rounded
		assertEquals("1kB", new SRBExtendedFile(fs, HOME + "notes.txt").getFormattedLength());
		assertEquals("3MB", new SRBExtendedFile(fs, HOME + "scan.tif").getFormattedLength());
		// Both sides parse in the JVM's default time zone, so the comparison holds in any zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss").parse("2026-02-01-12.00.00"), new SRBExtendedFile(fs, HOME + "test").getLastModified());
	}

	public void testApplyAndLoadAgainstTemplate() throws Exception {
		// A plain SRBFile is enough for apply and loadFromSRB.
		SRBFile f = new SRBFile(fs, "TEMPLATED");
		f.createNewFile();
		SRBUserMetaDataContainer mc = new SRBUserMetaDataContainer(new FileInputStream("test-metadata.xml"));
		// The scheme is set before entries are added; an unknown name throws, as testMistakes
		// shows.
		mc.setType("movie");
		mc.add(new MetaDataEntry("director", "Kubrick"));
		mc.add(new MetaDataEntry("rating", "5"));
		mc.apply(f);

		SRBUserMetaDataContainer loaded = new SRBUserMetaDataContainer(new FileInputStream("test-metadata.xml"));
		// A second container loads what apply wrote, so this checks the stored rows and not the
		// first container's memory.
		loaded.loadFromSRB(f);
		// A container built from the file alone lacks the movie scheme but still keeps its rows.
		assertEquals(2, new SRBUserMetaDataContainer(f).size());
		// Deleted before the assertions so a failure below does not leave the file behind; loaded
		// already holds its copy of the rows.
		f.delete();
		// The type row selects the scheme and is not an entry; "rating" is not in that scheme.
		assertEquals("movie", loaded.getType());
		// Two entries, director and rating, with the type row not counted.
		assertEquals(2, loaded.size());
		List elements = loaded.getElements();
		// The entry outside the scheme is listed last, and its label is its key with a leading
		// asterisk.
		assertEquals("*rating", ((SRBUserMetaData)elements.get(elements.size() - 1)).getLabel());

		// A file without user metadata still gives its comment.
		loaded.loadFromSRB(new SRBFile(fs, HOME + "test"));
		assertEquals(0, loaded.size());
		assertEquals("a small test file", loaded.getComment());
	}

	public void testMistakes() throws Exception {
		SRBUserMetaDataContainer mc = new SRBUserMetaDataContainer(new FileInputStream("test-metadata.xml"));
		try {
			mc.apply(null);
			fail("apply(null) should throw");
		} catch (NullPointerException e) {
		}
		try {
			mc.setType("music");
			fail("an unknown scheme should throw");
		} catch (SRBUserMetaDataContainer.TypeNotFoundException e) {
		}
	}
}
