/*
 * Keeps an XML template of metadata schemes alongside the name/value metadata entries of one SRB
 * file, which the container itself holds as a list of MetaDataEntry objects. The template has a
 * root "pgl" element with "scheme" children, each holding "element" children that describe fields.
 * setType selects a scheme, and getElements, setElements, addElement and clearElements read or
 * edit that scheme. loadFromSRB fills the list from a file and checks each name against the
 * selected scheme. apply writes the list back to the file, with a leading "type" row naming the
 * scheme.
 */
package au.edu.valvilio.hpc.srb;

import au.edu.valvilio.hpc.srb.beans.MetaDataEntry;
import au.edu.valvilio.hpc.srb.beans.SRBUserMetaData;

import edu.sdsc.grid.io.MetaDataRecordList;
import edu.sdsc.grid.io.MetaDataTable;
import edu.sdsc.grid.io.srb.SRBFile;
import edu.sdsc.grid.io.srb.SRBMetaDataRecordList;
import edu.sdsc.grid.io.srb.SRBMetaDataSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * @description to handle get and set all metadata functions
 */
@SuppressWarnings("unchecked")
public class SRBUserMetaDataContainer extends ArrayList {

    /**
     * Name reported by getTypes for an unnamed scheme; setType treats it as a request for that
     * unnamed scheme.
     */
    public static final String TYPE_DEFAULT = "Default";

    /**
     * Metadata row name under which apply stores the scheme name and which loadFromSRB reads to
     * pick the scheme.
     */
    private static final String TYPE_KEY = "type";

    static Logger logger = Logger.getLogger (SRBUserMetaDataContainer.class);

    /**
     * Template document whose first child must be the "pgl" root; getTypes, setType and newType
     * throw otherwise.
     */
    private Document metadataDoc;

    /**
     * Requested scheme name, null for the unnamed default scheme.
     */
    private String type = null;

    /**
     * Selected "scheme" node; the element methods throw or return null while it is null.
     */
    private Node currentType = null;

    /**
     * Names loaded from the file that match no element of the selected scheme; getElements shows
     * them as extra text fields.
     */
    private List invalidTags = null;

    /**
     * True when the template came from a stream or an SRB file, and false for a new blank
     * template.
     */
    private boolean metaDataTemplateSaved;

    /**
     * Text of the file's "file comments" field, set by loadFromSRB.
     */
    public String comment;

   /*
    * Creates an empty container holding a single default scheme
    */
    public SRBUserMetaDataContainer () throws Exception {
        invalidTags = new ArrayList ();

        metadataDoc = new DocumentImpl ();
        metadataDoc.appendChild (metadataDoc.createElement ("pgl"));
        // newType adds the unnamed scheme without selecting it, so currentType stays null until
        // setType is called.
        newType (null);
        metaDataTemplateSaved = false;
    }

    /**
     * Parses a saved template; no scheme is selected until setType is called.
     */
    public SRBUserMetaDataContainer (InputStream in) throws ParserConfigurationException, FactoryConfigurationError, SAXException, IOException {
        invalidTags = new ArrayList ();

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance ();
        // do not resolve external entities or DTDs
        factory.setFeature ("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature ("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder b = factory.newDocumentBuilder ();
        metadataDoc = b.parse (in);
        metaDataTemplateSaved = true;
    }

    /**
     * currentType is set only if the query returns the definable metadata field, because only that
     * path calls setType.
     */
    public SRBUserMetaDataContainer (SRBFile f) throws Exception {
        invalidTags = new ArrayList ();

        metadataDoc = new DocumentImpl ();
        metadataDoc.appendChild (metadataDoc.createElement ("pgl"));
        newType (null);

        loadFromSRB(f);

        metaDataTemplateSaved = true;
    }

    /**
     * Lists scheme names in document order, giving TYPE_DEFAULT for an unnamed scheme; children
     * that are not "scheme" elements are skipped.
     */
    public List getTypes() throws Exception {
        List names = new ArrayList ();

        Node child = metadataDoc.getFirstChild ();
        if (!"pgl".equals(child.getNodeName ())) {
            throw new Exception ("Outer element should have been pgl");
        }
        child = child.getFirstChild ();

        while (child != null) {
            if ("scheme".equals (child.getNodeName ())) {
                Node n = child.getAttributes ().getNamedItem ("name");
                if (n != null) {
                    names.add (n.getNodeValue ());
                } else {
                    names.add (TYPE_DEFAULT);
                }
            }
            child = child.getNextSibling ();
        }
        return names;
    }

    /**
     * Returns null after the default scheme was requested, even when it was requested as
     * TYPE_DEFAULT.
     */
    public String getType() {
        return type;
    }

    // These only return PGL elements!

    /*
    * Get elements from metadata document
    */
    public List getElements() throws Exception {
        List ret = new ArrayList ();

        // Returns null rather than an empty list when no scheme is selected.
        if (currentType != null) {

            Node n = currentType.getFirstChild ();
            while (n != null) {
                if (n.getNodeType () == Node.ELEMENT_NODE) {
                    SRBUserMetaData md;

                    NamedNodeMap attrs = n.getAttributes ();
                    Node type = attrs.getNamedItem ("type");

                    // Should have a type.
                    if (type != null) {
                        // A "list" element carries "item" children, each with a value attribute
                        // and the display text as its first child node.
                        if ("list".equals (type.getNodeValue ())) {
                            md = new SRBUserMetaDataList ();

                            Node items = n.getFirstChild ();
                            while (items != null) {
                                if (items.getNodeType () == Node.ELEMENT_NODE && items.getNodeName ().equals ("item")) {
                                    SRBUserMetaDataList l = (SRBUserMetaDataList)md;
                                    l.addItem (items.getAttributes ().getNamedItem ("value").getNodeValue (), items.getFirstChild ().getNodeValue ());
                                }
                                items = items.getNextSibling ();
                            }
                        } else {
                            md = new SRBUserMetaData ();
                        }
                        md.setType (type.getNodeValue ());

                        if (attrs.getNamedItem ("name") != null) {
                            md.setName (attrs.getNamedItem ("name").getNodeValue ());
                        }

                        if (attrs.getNamedItem ("label") != null) {
                            md.setLabel (attrs.getNamedItem ("label").getNodeValue ());
                        }

                        if (attrs.getNamedItem ("required") != null) {
                            // Only the exact text "true" marks a field as required; any other
                            // value gives false.
                            md.setRequired ("true".equals (attrs.getNamedItem ("required").getNodeValue ()));
                        }

                        if (attrs.getNamedItem ("description") != null) {
                            md.setDescription (attrs.getNamedItem ("description").getNodeValue ());
                        }
                        if (attrs.getNamedItem ("value") != null) {
                            md.setValue (attrs.getNamedItem ("value").getNodeValue ());
                        }

                        ret.add (md);
                    } else {
                        // Elements without a type attribute are skipped rather than returned.
                        System.err.println ("Element node without a type!");
                    }
                }
                n = n.getNextSibling ();
            }
            // append the tags found on the file but missing from the template

            Iterator iter = invalidTags.iterator ();
            while (iter.hasNext ()) {
                String tag = (String)iter.next ();
                // A tag stored on the file but missing from the template becomes a text field
                // labelled with a leading "*", e.g. "notes" shows as "*notes".
                SRBUserMetaData md = new SRBUserMetaData ();
                md.setType ("text");
                md.setName (tag);
                md.setLabel ("*" + tag);
                md.setDescription ("Missing tag");
                ret.add (md);
            }

        } else {
            ret = null;
        }

        return ret;
    }

    /**
     * Replaces every element of the selected scheme with one element per bean in e, in list order.
     */
    public void setElements(List e) throws Exception {
        if (currentType != null) {
            // A null list clears the scheme and adds nothing.
            clearElements ();

            if (e != null) {
                Element node;

                for (int i = 0; i < e.size (); i++) {
                    SRBUserMetaData e1 = (SRBUserMetaData)e.get (i);

                    // Only name, label, description, value and type are written; list items and
                    // the required flag are not.
                    node = metadataDoc.createElement ("element");
                    node.setAttribute ("name", e1.getName ());
                    node.setAttribute ("label", e1.getLabel ());
                    node.setAttribute ("description", e1.getDescription ());
                    node.setAttribute ("value", e1.getValue ());
                    node.setAttribute ("type", e1.getType ());

                    currentType.appendChild (node);
                }
            }
        } else {
            throw new Exception ("There is no current type set");
        }
    }

    /**
     * Appends one field to the selected scheme without checking for an existing element of the
     * same name.
     */
    public void addElement(String name, String label, String desc, String value, String type) throws Exception {
        if (currentType != null) {
            Element node = metadataDoc.createElement ("element");
            node.setAttribute ("name", name);
            node.setAttribute ("label", label);
            node.setAttribute ("description", desc);
            node.setAttribute ("value", value);
            node.setAttribute ("type", type);

            currentType.appendChild (node);
        } else {
            throw new Exception ("There is no current type set");
        }
    }

    /**
     * Removes only element children, so text and comment nodes between them stay.
     */
    public void clearElements() throws Exception {
        if (currentType != null) {
            Node n = currentType.getFirstChild ();
            Node c;

            while (n != null) {
                c = n;
                n = n.getNextSibling (); // must get this before removing child!
                if (c.getNodeType () == Node.ELEMENT_NODE) {
                    currentType.removeChild (c);
                }
            }
        } else {
            throw new Exception ("There is no current type set");
        }
    }

    public void setType(String type) throws Exception {
        // TYPE_DEFAULT and null both select the scheme that has no name attribute.
        if (TYPE_DEFAULT.equals (type)) {
            type = null;
        }
        // The name is stored before the search, so getType reports it even when the scheme is not
        // found.
        this.type = type;

        Node child = metadataDoc.getFirstChild ();
        if (!"pgl".equals(child.getNodeName ())) {
            throw new Exception ("Outer element should have been pgl");
        }
        boolean found = false;

        child = child.getFirstChild ();
        while (child != null) {
            if ("scheme".equals (child.getNodeName ())) {
                Node n = child.getAttributes ().getNamedItem ("name");
                // The first matching scheme in document order wins, so a duplicate name added by
                // newType is never selected.
                if ((n == null && type == null) || (n != null && type != null && type.equals (n.getNodeValue ()))) {
                    currentType = child;
                    found = true;
                    break;
                }
            }
            child = child.getNextSibling ();
        }

        // On failure currentType keeps its previous scheme; the caller must reset it if needed.
        if (currentType == null || !found) {
            throw new SRBUserMetaDataContainer.TypeNotFoundException (this);
        }
    }

    // Load pgl metadata from SRB 

    public void loadFromSRB(SRBFile file) throws IOException {
        // Both the invalid tags and the loaded entries are cleared, so a null file leaves an empty
        // container.
        invalidTags.clear ();
        clear ();

        if (file != null) {
            // Asks for the definable metadata table and the file comments together; only the first
            // returned record is read.
            MetaDataRecordList[] actualMetaData = file.query (new String[] {"definable metadata for files", "file comments"});

            if (actualMetaData != null) {
                int metaDataIndex = actualMetaData[0].getFieldIndex ("definable metadata for files");
                if (metaDataIndex != -1) {
                    loadFromSRB (actualMetaData[0].getTableValue (metaDataIndex),true);
                }
                // The comment is read whenever a record comes back, even if the metadata field is
                // absent.
                setComment(actualMetaData[0].getStringValue (actualMetaData[0].getFieldIndex ("file comments")));
            }
        }
    }

    /*
    * Loads a list of meta data inputs into the container.
    * If addMissing is set, entries whose names are not in the
    * current template are kept as well and recorded as invalid tags.
    */
    public void loadFromSRB(MetaDataTable t, boolean addMissing) {
        // Rows are appended to the list without clearing it; only the SRBFile overload clears it
        // first.
        try {
            // Starts from the default scheme; if the template has none, the outer catch prints the
            // error and nothing is loaded.
            setType (null);
            invalidTags.clear ();

            // The type row is found first so that names are checked against the right scheme,
            // wherever that row sits in the table. An empty value means the default scheme, and
            // only the first type row counts. A scheme missing from the template selects none, so
            // every row is checked as a missing tag and getType still names the file's scheme.
            for (int i = 0; i < t.getRowCount (); i++) {
                String name = t.getStringValue (i, 0);
                String value = t.getStringValue (i, 1);
                if (TYPE_KEY.equals (name)) {
                    try {
                        setType ("".equals (value) ? null : value);
                    } catch (SRBUserMetaDataContainer.TypeNotFoundException e) {
                        // Clearing currentType here makes the second loop treat every row as
                        // unmatched.
                        currentType = null;
                    }
                    break;
                }
            }

            // Example: the scheme has "author" and the rows are type="", author=A, notes=B; with
            // addMissing true both entries are added and only "notes" becomes an invalid tag.
            for (int i = 0; i < t.getRowCount (); i++) {
                boolean tagOK = false;

                String name = t.getStringValue (i, 0);
                String value = t.getStringValue (i, 1);
                if (TYPE_KEY.equals (name)) {
                    continue; // handled above
                }

                // A name matches if any "element" child of the scheme has the same name attribute.
                if (currentType != null) {
                    Node n = currentType.getFirstChild ();
                    while (n != null) {
                        if ("element".equals (n.getNodeName ())) {
                            Node eName = n.getAttributes ().getNamedItem ("name");
                            if (eName != null && eName.getNodeValue ().equals (name)) {
                                tagOK = true;
                                break;
                            }
                        }
                        n = n.getNextSibling ();
                    }
                }

                // Rows with a null or empty name are dropped even when addMissing is set.
                if ((addMissing || tagOK) && name != null && !"".equals (name)) {
                    if (!tagOK) {
                        invalidTags.add (name);
                    }
                    add (new MetaDataEntry(name, value));
                }
            }

        } catch (Exception e) {
            // Any failure is printed and swallowed, leaving whatever entries were added before it.
            e.printStackTrace();
        }
    }

    /**
   * This action modifies the meta data of the selected file
   * @param selectedFile The file whose meta data will be
   *       modified
   * @exception NullPointerException if the selected file is null
   * @exception IOException if the meta data update operation fails
   */
    public void apply(SRBFile selectedFile) throws NullPointerException, IOException {
        if (selectedFile==null) {
            throw new NullPointerException("Selected file is null.");
        }

        //Obtain meta data values
        List insertList = new ArrayList();
        // Only entries with a non-empty key are written.
        Iterator keyIterator = iterator();
        while (keyIterator.hasNext()) {
            MetaDataEntry e = (MetaDataEntry) keyIterator.next();
            if (e.getKey() != null && !"".equals(e.getKey())) {
                insertList.add(e);
            }
        }

        // One extra row is kept at index 0 for the scheme name.
        String[][] definableMetaDataValues = new String[insertList.size() + 1][2];
		int[] operators = new int[definableMetaDataValues.length];
        int i=0;
        definableMetaDataValues[i][0] = TYPE_KEY;
        String type = getType();
        // The default scheme is stored as an empty value, which loadFromSRB reads back as null.
        definableMetaDataValues[i][1] = type == null ? "" : type;
        i++;

        // i advances in the loop header, so an entry with a null value still takes a row but
        // leaves both cells null.
        for (Iterator metaDataItr = insertList.iterator(); metaDataItr.hasNext(); i++) {
            MetaDataEntry e = (MetaDataEntry) metaDataItr.next();
            if (e.getValue() != null) { // don't save blank values
                definableMetaDataValues[i][0] = e.getKey();
                definableMetaDataValues[i][1] = e.getValue();
            }
        }

        insertList.clear();
        insertList = null;

        //Clear all meta data for the file.
        MetaDataRecordList rl;
        // A record with a null table is sent first to clear the file's existing definable metadata
        // before the new rows are written.
        rl = new SRBMetaDataRecordList(
                SRBMetaDataSet.getField("definable metadata for files"), (MetaDataTable) null);
        selectedFile.modifyMetaData(rl);

        if (definableMetaDataValues.length > 0) {

            //Create table of meta data values
            MetaDataTable metaDataTable = new MetaDataTable(operators, definableMetaDataValues);
            //Update files meta data
            rl = new SRBMetaDataRecordList(SRBMetaDataSet.getField(
            "definable metadata for files"), metaDataTable);
            // The second call writes the type row and the entry rows in list order.
            selectedFile.modifyMetaData(rl);
        }
    }

    /**
     * Writes the template document, not the metadata entries, to out.
     */
    public void getOutputStream(OutputStream out) throws IOException {
        XMLSerializer serialiser = new XMLSerializer ();
        serialiser.setOutputByteStream (out);

        serialiser.serialize (metadataDoc);
    }

    /**
     * Thrown by setType when no scheme matches; it keeps a reference to the container that threw
     * it.
     */
    public static class TypeNotFoundException extends Exception {
        private static final long serialVersionUID = -5945815837020474832L;

        final SRBUserMetaDataContainer container;

        public TypeNotFoundException(SRBUserMetaDataContainer container) {
            super ();

            this.container = container;
        }
    }

    /**
   * Add a new scheme node and optionally name it.
   * If the name is null the scheme gets no 'name' attribute
   * and stands for the default type.
   */
    public void newType(String newType) throws Exception {
        // The new scheme is not selected; call setType with the same name to edit it.
        Node pgl = metadataDoc.getFirstChild ();

        if (!"pgl".equals (pgl.getNodeName ())) {
            throw new Exception ("Outer element should have been pgl");
        }

        Element node = metadataDoc.createElement ("scheme");
        if (newType != null) {
            node.setAttribute ("name", newType);
        }
        pgl.appendChild (node);
    }

    /**
     * Reports whether the template was loaded from a stream or an SRB file rather than built
     * blank.
     */
    public boolean isMetaDataTemplateSaved() {
        return metaDataTemplateSaved;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
