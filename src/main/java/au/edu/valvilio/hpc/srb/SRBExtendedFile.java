package au.edu.valvilio.hpc.srb;

import au.edu.valvilio.hpc.srb.beans.MetaDataEntry;
import au.edu.valvilio.hpc.srb.beans.SRBAnnotation;
import au.edu.valvilio.hpc.srb.beans.SRBUserMetaData;

import edu.sdsc.grid.io.GeneralFile;
import edu.sdsc.grid.io.MetaDataCondition;
import edu.sdsc.grid.io.MetaDataRecordList;
import edu.sdsc.grid.io.MetaDataSelect;
import edu.sdsc.grid.io.MetaDataSet;
import edu.sdsc.grid.io.MetaDataTable;
import edu.sdsc.grid.io.srb.SRBFile;
import edu.sdsc.grid.io.srb.SRBFileSystem;
import edu.sdsc.grid.io.srb.SRBMetaDataRecordList;
import edu.sdsc.grid.io.srb.SRBMetaDataSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This SRBFile extension provides the methods and attributes required to display the
 * information contained within the SRB, along with annotation and user metadata handling.
 */

public class SRBExtendedFile extends SRBFile {
	public SRBExtendedFile(SRBFileSystem fs, String path) {
		super(fs, path);
	}

	public SRBExtendedFile(SRBFile file, String path) {
		super(file, path);
	}

	public SRBExtendedFile(SRBFile f) {
		super((SRBFileSystem)f.getFileSystem(), f.getAbsolutePath());
	}

	/**
	 * This method will add an annotation to this object
	 */
	public void addAnnotation(SRBAnnotation annotation) throws IOException {
		// The comment, position and optional timestamp go out in one record list, so
		// modifyMetaData is called once per annotation.
		MetaDataRecordList recordList = new SRBMetaDataRecordList(SRBMetaDataSet.getField("file annotation"), annotation.getComment());
		recordList.addRecord(SRBMetaDataSet.getField("file annotation position"), annotation.getPosition());

		// If there is a timestamp we will add it as well.
		if (annotation.getTimestamp() != null) recordList.addRecord(SRBMetaDataSet.getField("file annotation timestamp"), annotation.getTimestamp());

		modifyMetaData(recordList);
	}

	/**
	 * This method will return the annotations on this object
	 */
	public List getAnnotations() throws NullPointerException, IOException {
		SRBFileSystem system = (SRBFileSystem)getFileSystem();

		// The object is matched by its parent directory plus its own name, so getParent() must
		// give "/" for entries directly under the root.
		MetaDataCondition[] conditions = { MetaDataSet.newCondition("directory name", MetaDataCondition.EQUAL, this.getParent()), MetaDataSet.newCondition("file name", MetaDataCondition.EQUAL, this.getName()) };
		MetaDataSelect[] selects = { MetaDataSet.newSelection("file name"), MetaDataSet.newSelection("file annotation"), MetaDataSet.newSelection("file annotation position"), MetaDataSet.newSelection("file annotation userdomain"), MetaDataSet.newSelection("file annotation username"), MetaDataSet.newSelection("file annotation timestamp") };

		// Only the records returned by this one query call are read. No further result pages are
		// fetched.
		MetaDataRecordList[] records = system.query(conditions, selects);

		List annotations = new ArrayList();

		// A null result gives an empty list, not null.
		if (records != null) {
			for (int i = 0; i < records.length; i++) {
				SRBAnnotation annotation = new SRBAnnotation();
				// Values are looked up by field name, so the order of the selects above does not
				// matter.
				annotation.setUsername(records[i].getStringValue(records[i].getFieldIndex("file annotation username")));
				annotation.setUserdomain(records[i].getStringValue(records[i].getFieldIndex("file annotation userdomain")));
				annotation.setComment(records[i].getStringValue(records[i].getFieldIndex("file annotation")));
				annotation.setPosition(records[i].getStringValue(records[i].getFieldIndex("file annotation position")));
				annotation.setTimestamp(records[i].getStringValue(records[i].getFieldIndex("file annotation timestamp")));
				annotations.add(annotation);
			}
		}

		return annotations;
	}

	/**
	 * This method will clear all of the annotations from this object
	 */
	public void clearAnnotations() throws IOException {
		// A null annotation text with no timestamp asks for every annotation to be removed.
		MetaDataRecordList recordList = new SRBMetaDataRecordList(SRBMetaDataSet.getField("file annotation"), (String)null);

		modifyMetaData(recordList);
	}

	/**
	 * This method will return the user defined metadata on this object
	 */
	public List getUserMetaData() {
		List metaData = null;

		try {
			// Returns null if this query throws IOException, and an empty list when the query finds
			// no record or the definable metadata field is absent from the result.
			MetaDataRecordList[] actualMetaData = this.query(new String[] { "definable metadata for files" });
			int metaDataIndex = actualMetaData == null ? -1 : actualMetaData[0].getFieldIndex("definable metadata for files");
			if (metaDataIndex != -1)
				metaData = loadFromSRB(actualMetaData[0].getTableValue(metaDataIndex), true);
			else
				metaData = new ArrayList();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return metaData;
	}

	private List loadFromSRB(MetaDataTable table, boolean addMissing) {
		List metaData = new ArrayList();

		try {
			// Column 0 is read as the name and column 1 as the value, matching the key/value row
			// built in addUserMetaData. If a row fails, the rows read before it are still
			// returned.
			for (int i = 0; i < table.getRowCount(); i++) {
				String name = table.getStringValue(i, 0);
				String value = table.getStringValue(i, 1);
				metaData.add(new SRBUserMetaData(name, value));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return metaData;
	}

	/**
	 * This method will add metadata to this object
	 */
	public void addUserMetaData(MetaDataEntry entry) throws IOException {
		// User Metadata will be added in key/value pairs
		String[][] definableMetaDataValues = new String[1][2];
		// This holds one operator, left at its default value, for the single key/value row.
		int[] operators = new int[1];

		definableMetaDataValues[0][0] = entry.getKey();
		definableMetaDataValues[0][1] = entry.getValue();

		MetaDataTable metaDataTable = new MetaDataTable(operators, definableMetaDataValues);
		MetaDataRecordList recordList = new SRBMetaDataRecordList(SRBMetaDataSet.getField("definable metadata for files"), metaDataTable);

		modifyMetaData(recordList);
	}

	/**
	 * This method will clear all of the user defined metadata from this object
	 */
	public void clearUserMetaData() throws IOException {
		// The definable metadata field is written with a null table, which the doc comment above
		// relies on to drop every pair.
		MetaDataRecordList recordList = new SRBMetaDataRecordList(SRBMetaDataSet.getField("definable metadata for files"), (MetaDataTable)null);

		modifyMetaData(recordList);
	}

	/**
	 * Lists all the files under this directory, wrapped as SRBExtendedFile
	 */
	public GeneralFile[] listFiles() {
		// The listing is done through a plain SRBFile for the same path. Each entry is then
		// replaced in place, so callers get SRBExtendedFile methods on every element.
		SRBFile proxy = new SRBFile((SRBFileSystem)getFileSystem(), getAbsolutePath());

		GeneralFile[] files = proxy.listFiles();
		for (int i = 0; i < files.length; i++)
			files[i] = new SRBExtendedFile((SRBFile)files[i]);

		return files;
	}

	public GeneralFile getAbsoluteFile() {
		return new SRBExtendedFile((SRBFile)super.getAbsoluteFile());
	}

	public GeneralFile getCanonicalFile() throws IOException {
		return new SRBExtendedFile((SRBFile)super.getCanonicalFile());
	}

	public GeneralFile getParentFile() {
		// This goes through the overridden getParent(), so an entry directly under the root gets
		// "/" as its parent.
		return new SRBExtendedFile(this.srbFileSystem, getParent());
	}

	public String getParent() {
		String parent = super.getParent();
		// For a root-level path such as "/home", the superclass returns "" as the parent. That
		// case is mapped to "/". Null and other values pass through unchanged.
		if (parent != null && parent.length() == 0 && getAbsolutePath().lastIndexOf('/') == 0) return "/";

		return parent;
	}

	/**
	 * This method is called from the table displays and simply wraps the super class method
	 * length()
	 */
	public long getLength() {
		return length();
	}

	/**
	 * This method is called from the table displays and simply wraps the super class method
	 * lastModified()
	 */
	public Date getLastModified() {
		return new Date(lastModified());
	}

	/**
	 * This method is called from the table displays and is used to display the length of this
	 * file/folder in a human readable format.
	 */
	public String getFormattedLength() {
		long size = length();

		String result;

		// Integer division truncates, not rounds. For example, 1536 gives "1kB" and 1048575 gives
		// "1023kB". Every bound fits in an int, because 1024*1024*1024 is 1073741824.
		if (size < 1024) result = size + "B";
		else if (size < 1024 * 1024) result = size / 1024 + "kB";
		else if (size < 1024 * 1024 * 1024) result = size / 1024 / 1024 + "MB";
		else result = size / 1024 / 1024 / 1024 + "GB";

		return result;
	}
}
