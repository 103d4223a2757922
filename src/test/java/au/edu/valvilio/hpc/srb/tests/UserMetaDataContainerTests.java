/*
 * Exercises SRBUserMetaDataContainer without a server, reading it from test-metadata.xml, then
 * listing types and elements, replacing elements, adding a type and serialising to System.out; the
 * tests print output and, apart from exceptions, assert nothing.
 */
package au.edu.valvilio.hpc.srb.tests;

import au.edu.valvilio.hpc.srb.SRBUserMetaDataContainer;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import junit.framework.TestCase;

import org.xml.sax.SAXException;

/**
 * Unit tests for the metadata container class
 * 
 */
public class UserMetaDataContainerTests extends TestCase {

	private SRBUserMetaDataContainer x;
	
	/*
	 * @see TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		super.setUp();
		// The relative path needs the tests run from the directory holding test-metadata.xml; the
		// container is rebuilt before each test.
		x = new SRBUserMetaDataContainer(new FileInputStream("test-metadata.xml"));
	}

	/*
	 * @see TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testReader() throws FactoryConfigurationError, Exception {
		List names = x.getTypes();
		for (int i=0; i < names.size(); i++) {
			System.out.println(names.get(i));
			x.setType((String)names.get(i));
			List e = x.getElements();
			for (int j=0; j < e.size(); j++) {
				System.out.println("\t" + e.get(j));
			}
		}
	}
	
	public void testSerialise() throws IOException, ParserConfigurationException, 
			FactoryConfigurationError, SAXException {
		x.getOutputStream(System.out);
	}
	
	public void testReplace() throws FactoryConfigurationError, Exception {
		List all = new ArrayList();
		// Needs the XML to hold movie and graphics types; their elements are gathered, then set
		// back with the type set to null before the container is printed and serialised.
		x.setType("movie");
		all.addAll(x.getElements());
		x.setType("graphics");
		all.addAll(x.getElements());
		x.setType(null);
		x.setElements(all);
		testReader();
		testSerialise();
	}
	
	public void testNewType() throws Exception {
		x.newType("SampleType");
		testSerialise();
	}
	
	public void testCreate() throws Exception {

		x = new SRBUserMetaDataContainer();
		x.getTypes();
		testSerialise();
		
	}
	
}
