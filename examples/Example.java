/*
 * Connects with the default SRBAccount, prints the catalogue's resources, domains, user types,
 * users and groups, then works through the life of one new file in the home collection. One
 * SRBFileSystem serves every call. The file must be created before annotations and metadata are
 * added to it. After its rows are read back, its metadata is loaded into a template container, its
 * replicas are listed, the home collection is listed, and the file is deleted last.
 */
import au.edu.valvilio.hpc.srb.SRBExtendedFile;
import au.edu.valvilio.hpc.srb.SRBFunctions;
import au.edu.valvilio.hpc.srb.SRBUserMetaDataContainer;
import au.edu.valvilio.hpc.srb.beans.MetaDataEntry;
import au.edu.valvilio.hpc.srb.beans.SRBAnnotation;
import au.edu.valvilio.hpc.srb.beans.SRBUser;

import edu.sdsc.grid.io.GeneralFile;
import edu.sdsc.grid.io.MetaDataRecordList;
import edu.sdsc.grid.io.srb.SRBAccount;
import edu.sdsc.grid.io.srb.SRBFileSystem;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Uses the library as an SRB browser would, against the account in ~/.srb
 */
public class Example {
	public static void main(String[] args) throws Exception {
		SRBAccount account = new SRBAccount();
		SRBFileSystem fs = new SRBFileSystem(account);

		System.out.println("Writable resources: " + Arrays.asList(SRBFunctions.GetResourceList(fs)));
		System.out.println("Domains: " + Arrays.asList(SRBFunctions.GetDomains(fs)));
		System.out.println("User types: " + Arrays.asList(SRBFunctions.getUserTypes(fs)));
		// Null name and null domain apply no filter, so every user in the catalogue is listed.
		SRBUser[] users = SRBFunctions.getUsers(fs, null, null);
		for (int i = 0; i < users.length; i++)
			System.out.println("User " + users[i].getUserName() + "@" + users[i].getDomainName() + ", groups "
				+ Arrays.asList(users[i].getGroups()) + ", log-ins " + Arrays.asList(users[i].getAuthSchemes()));
		System.out.println("Groups: " + Arrays.asList(SRBFunctions.getUserGroups(fs)));

		SRBExtendedFile file = new SRBExtendedFile(fs, account.getHomeDirectory() + "/example.txt");
		// Annotations and metadata rows attach to an existing data object, so the object must
		// exist before the loop below.
		file.createNewFile();
		for (int i = 1; i <= 2; i++) {
			SRBAnnotation annotation = new SRBAnnotation();
			annotation.setComment("note " + i);
			annotation.setPosition("line " + i);
			file.addAnnotation(annotation);
		}
		// User name, domain and timestamp were never set above; they come back filled from the
		// logged-in account and the time of writing.
		for (Iterator i = file.getAnnotations().iterator(); i.hasNext();) {
			SRBAnnotation a = (SRBAnnotation)i.next();
			System.out.println("Annotation by " + a.getUsername() + "@" + a.getUserdomain() + " at " + a.getTimestamp()
				+ ", " + a.getPosition() + ": " + a.getComment());
		}
		// Plain key/value rows with no type row; the template container below reads whatever rows
		// the file holds.
		file.addUserMetaData(new MetaDataEntry("director", "Kubrick"));
		file.addUserMetaData(new MetaDataEntry("year", "1968"));
		System.out.println("User metadata: " + file.getUserMetaData());

		// The template is read relative to the working directory, so the example must run where
		// test-metadata.xml lies.
		SRBUserMetaDataContainer container = new SRBUserMetaDataContainer(new FileInputStream("test-metadata.xml"));
		container.loadFromSRB(file);
		System.out.println("In the template's scheme " + container.getType() + ": " + container.getElements());

		// One record per replica, read by field name rather than by column position.
		MetaDataRecordList[] replicas = SRBFunctions.GetReplicas(file);
		for (int i = 0; i < replicas.length; i++)
			System.out.println("Replica " + replicas[i].getValue("file replication enum") + " on "
				+ replicas[i].getValue("physical resource name"));

		GeneralFile[] files = new SRBExtendedFile(fs, account.getHomeDirectory()).listFiles();
		for (int i = 0; i < files.length; i++) {
			// The cast relies on listFiles of an SRBExtendedFile giving SRBExtendedFile entries.
			SRBExtendedFile f = (SRBExtendedFile)files[i];
			System.out.println(f.getName() + "\t" + f.getFormattedLength() + "\t" + f.getLastModified());
		}
		// delete reports success as a boolean instead of throwing.
		System.out.println("Deleted " + file.getName() + ": " + file.delete());
	}
}
