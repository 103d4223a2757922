/*
 * Stand-in for an SRB server (an SRB master with its MCAT catalogue), so that the library can be
 * tried and tested where no SRB server can be had. It is not SRB: it speaks only the part of the
 * SRB wire protocol that Jargon 1.4.25 uses for the library's calls, on 127.0.0.1, and answers
 * from an in-memory catalogue read at start from a seed file (catalogue.txt beside it):
 * - log-in with PASSWD_AUTH, checked against the user's password in the catalogue;
 * - srbGetSvrVersion (1051);
 * - general queries (2155), evaluated over the catalogue, all rows in one page;
 * - srbObjCreate (2000) and srbObjClose (2002);
 * - srbModifyDataset (2103): add (147) and remove (63) user metadata rows, add (40) and remove
 *   (39) annotations, delete the file (174).
 * Every other function is refused with -1. Changes last until the program stops.
 *
 * Run from the project's root: java stubs/srb/SRBServer.java [port, 5544] [seed catalogue file]
 */

import java.io.*;
import java.net.*;
import java.nio.*;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Pattern;

public class SRBServer {
	/** Reply table and attribute of each field id, by which Jargon maps a column to its field. */
	static final Map<Integer, String[]> COLUMNS = new HashMap<>();

	static {
		String names = "1 MDAS_ADC_REPL repl_enum,2 MDAS_AD_REPL data_name,3 MDAS_CD_PAR_USER user_name,"
			+ "4 MDAS_TD_DATA_TYP data_typ_name,5 MDAS_TD_USER_TYP user_typ_name,6 MDAS_AU_INFO user_address,"
			+ "7 MDAS_CD_USER user_name,9 MDAS_TD_DOMN domain_desc,10 MDAS_ADC_REPL path_name,"
			+ "11 MDAS_AR_REPL rsrc_name,12 MDAS_TD_LOCN netprefix,13 MDAS_TD_RSRC_TYP rsrc_typ_name,"
			+ "14 MDAS_AD_REPL modify_timestamp,15 MDAS_TD_DATA_GRP data_grp_name,16 MDAS_AU_INFO user_phone,"
			+ "17 MDAS_AU_INFO user_email,18 MDAS_AD_REPL data_size,21 MDAS_AD_REPL d_comment,"
			+ "27 MDAS_AR_REPL default_path,29 MDAS_AR_PHYSICAL phy_rsrc_name,54 MDAS_TD_DATA_GRP parent_grp_name,"
			+ "67 MDAS_AU_AUTH_MAP distin_name,68 MDAS_TD_AUTH_SCHM auth_scheme,72 MDAS_CD_ANNO_USER user_name,"
			+ "73 MDAS_TD_ANNO_DOMN domain_desc,74 MDAS_AD_ANNOTATION annotations,75 MDAS_AD_ANNOTATION anno_date,"
			+ "78 MDAS_AD_ANNOTATION anno_position,116 MDAS_AD_MDATA metadatanum,"
			+ "313 MDAS_TD_RSRC_ACCS access_privilege,317 MDAS_CD_PAR_USER user_modify_date,"
			+ "318 MDAS_CD_PAR_USER zone_id,319 MDAS_TD_PAR_DOMN domain_desc,341 MDAS_CD_RSAC_USER user_name,"
			+ "342 MDAS_TD_RSAC_DOMN domain_desc,343 MDAS_CD_RSAC_USER zone_id";
		for (String column : names.split(",")) {
			String[] p = column.split(" ");
			COLUMNS.put(Integer.valueOf(p[0]), new String[] { p[1], p[2] });
		}
		for (int i = 0; i < 10; i++)
			COLUMNS.put(117 + i, new String[] { "MDAS_AD_MDATA", "userdef_metastr" + i });
	}

	static final int[] METADATA = { 117, 118, 119, 120, 121, 122, 123, 124, 125, 126 };

	/** A data object: its replicas' resources, user metadata rows and annotations. */
	static class DataObject {
		String collection, name, size, date, comment;
		List<String> resources = new ArrayList<>();
		List<String[]> metadata = new ArrayList<>(); // UDSMD0..9
		List<String[]> annotations = new ArrayList<>(); // text, position, user, domain, timestamp
	}

	static String zone;
	static final Set<String> domains = new LinkedHashSet<>(), collections = new LinkedHashSet<>();
	// user: name, domain, type, address, phone, email, password, modify date
	static final List<String[]> users = new ArrayList<>(), members = new ArrayList<>(), auths = new ArrayList<>(),
		resources = new ArrayList<>(), access = new ArrayList<>();
	static final List<DataObject> objects = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		load(args.length > 1 ? args[1] : "stubs/srb/catalogue.txt");
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 5544;
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("SRB stand-in listening on 127.0.0.1:" + port);
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> serve(socket)).start();
		}
	}

	static void load(String file) throws IOException {
		for (String line : Files.readAllLines(Paths.get(file))) {
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] p = line.split("\\|", -1), f = Arrays.copyOfRange(p, 1, p.length);
			switch (p[0]) {
			case "zone": zone = f[0]; break;
			case "domain": domains.add(f[0]); break;
			case "user": users.add(f); domains.add(f[1]); break;
			case "member": members.add(f); break;
			case "auth": auths.add(f); break;
			case "resource": resources.add(f); break;
			case "access": access.add(f); break;
			case "collection": addCollection(f[0]); break;
			case "file":
				DataObject o = new DataObject();
				o.collection = parent(f[0]);
				o.name = f[0].substring(f[0].lastIndexOf('/') + 1);
				o.size = f[1];
				o.date = f[2];
				o.resources.addAll(Arrays.asList(f[3].split(",")));
				o.comment = f[4];
				addCollection(o.collection);
				objects.add(o);
			}
		}
	}

	static void addCollection(String path) {
		while (collections.add(path) && !path.equals("/"))
			path = parent(path);
	}

	static String parent(String path) {
		int cut = path.lastIndexOf('/');
		return path.equals("/") ? "" : cut == 0 ? "/" : path.substring(0, cut);
	}

	static String[] find(List<String[]> records, String name, String domain) {
		for (String[] r : records)
			if (r[0].equals(name) && (domain == null || r[1].equals(domain))) return r;
		return null;
	}

	static DataObject find(String collection, String name) {
		for (DataObject o : objects)
			if (o.collection.equals(collection) && o.name.equals(name)) return o;
		return null;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss").format(new Date());
	}

	static void serve(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			OutputStream out = s.getOutputStream();
			in.readFully(new byte[10]); // "START SRB\0"
			out.write(new byte[8]); // stay on this socket
			byte[] info = new byte[464];
			in.readFully(info);
			String user = text(info, 104, 32), domain = text(info, 136, 32);
			out.write(bigEndian(0));
			// The password comes in one write, with no length: read until it is whole or the client waits.
			String[] account = find(users, user, domain);
			byte[] want = (account == null ? "" : account[6]).getBytes("ISO-8859-1"), got = new byte[1024];
			int n = 0;
			s.setSoTimeout(300);
			try {
				do {
					int k = in.read(got, n, got.length - n);
					if (k < 0) return;
					n += k;
				} while (n < want.length);
			} catch (SocketTimeoutException e) {
			}
			s.setSoTimeout(0);
			boolean ok = want.length > 0 && Arrays.equals(want, Arrays.copyOf(got, n)) && in.available() == 0;
			out.write(bigEndian(ok ? 0 : -1004));
			while (ok && in.read() == 'F') { // 'X' or the end of the stream closes
				in.readFully(new byte[2]);
				int function = littleEndian(in), count = littleEndian(in);
				byte[][] a = new byte[count][];
				for (int i = 0; i < count; i++) {
					a[i] = new byte[littleEndian(in)];
					in.readFully(a[i]);
				}
				out.write(call(function, a, user, domain));
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	static synchronized byte[] call(int function, byte[][] a, String user, String domain) throws IOException {
		switch (function) {
		case 1051:
			return reply("\0\0\0\0SRB-3.4.2&G\0".getBytes("ISO-8859-1")); // 4 bytes skipped, then the version
		case 2155:
			return query(a[2]);
		case 2000:
			String collection = string(a[4]), name = string(a[1]);
			if (!collections.contains(collection) || find(collection, name) != null
				|| find(resources, string(a[3]), null) == null) return integer(-1);
			DataObject o = new DataObject();
			o.collection = collection;
			o.name = name;
			o.size = "0";
			o.date = now();
			o.comment = "";
			o.resources.add(string(a[3]));
			objects.add(o);
			return integer(objects.size());
		case 2002:
			return integer(0);
		case 2103:
			return integer(modify(find(string(a[2]), string(a[1])), string(a[5]), string(a[6]),
				ByteBuffer.wrap(a[7]).order(ByteOrder.LITTLE_ENDIAN).getInt(), user, domain));
		default:
			return integer(-1);
		}
	}

	static int modify(DataObject o, String value1, String value2, int type, String user, String domain) {
		if (o == null) return -1;
		switch (type) {
		case 147: // one row, its cells joined by value2
			String[] row = new String[10], cells = value1.split(Pattern.quote(value2), -1);
			Arrays.fill(row, "");
			System.arraycopy(cells, 0, row, 0, Math.min(10, cells.length));
			o.metadata.add(row);
			return 0;
		case 63:
			if (!"-1".equals(value1)) return -1;
			o.metadata.clear();
			return 0;
		case 40:
			o.annotations.add(new String[] { value1, value2, user, domain, now() });
			return 0;
		case 39: // "" removes them all, a timestamp the ones made then
			o.annotations.removeIf(n -> value1.isEmpty() || n[4].equals(value1));
			return 0;
		case 174:
			objects.remove(o);
			return 0;
		default:
			return -1;
		}
	}

	/** Adds a row set to the list and gives its rows to fill: one value a field, in field order. */
	static List<String[]> rowSet(List<Object[]> sets, int... fields) {
		List<String[]> rows = new ArrayList<>();
		sets.add(new Object[] { fields, rows });
		return rows;
	}

	static String[] cat(String[] a, String[] b) {
		String[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/** The catalogue as row sets; a query runs over the first one that holds all its fields. */
	static List<Object[]> rowSets() {
		List<Object[]> sets = new ArrayList<>();
		List<String[]> rows = rowSet(sets, 9);
		for (String d : domains) rows.add(new String[] { d });
		rows = rowSet(sets, 5);
		for (String[] u : users) rows.add(new String[] { u[2] });
		rows = rowSet(sets, 7, 9, 5, 6, 16, 17);
		for (String[] u : users) rows.add(Arrays.copyOf(u, 6));
		rows = rowSet(sets, 3, 319, 317, 318);
		for (String[] u : users)
			if (u[1].equals("groups")) rows.add(new String[] { u[0], u[1], u[7], zone });
		rows = rowSet(sets, 3, 319, 317, 318, 7, 9);
		for (String[] m : members) {
			String[] g = find(users, m[0], "groups");
			rows.add(new String[] { g[0], g[1], g[7], zone, m[1], m[2] });
		}
		rows = rowSet(sets, 7, 9, 68, 67);
		rows.addAll(auths);
		rows = rowSet(sets, 11, 13, 12, 27, 29, 341, 342, 313, 343);
		for (String[] a : access)
			rows.add(cat(find(resources, a[0], null), new String[] { a[1], a[2], a[3], zone }));
		rows = rowSet(sets, 15, 54);
		for (String c : collections) rows.add(new String[] { c, parent(c) });
		rows = rowSet(sets, 2, 15, 21, 14, 18, 4, 1, 11, 29, 10);
		for (DataObject o : objects)
			for (int i = 0; i < o.resources.size(); i++) {
				String[] r = find(resources, o.resources.get(i), null);
				rows.add(new String[] { o.name, o.collection, o.comment, o.date, o.size, "generic", "" + i, r[0], r[4],
					r[3] + o.collection + "/" + o.name });
			}
		rows = rowSet(sets, 2, 15, 21, 74, 78, 72, 73, 75);
		for (DataObject o : objects)
			for (String[] n : o.annotations) rows.add(cat(new String[] { o.name, o.collection, o.comment }, n));
		rows = rowSet(sets, 2, 15, 21, 116, 117, 118, 119, 120, 121, 122, 123, 124, 125, 126);
		String[] none = new String[10];
		Arrays.fill(none, "");
		for (DataObject o : objects)
			for (String[] m : o.metadata.isEmpty() ? Collections.singletonList(none) : o.metadata)
				rows.add(cat(new String[] { o.name, o.collection, o.comment, "" + o.metadata.size() }, m));
		return sets;
	}

	/** Runs a general query; rows are distinct over the selected columns, but for metadata rows. */
	@SuppressWarnings("unchecked")
	static byte[] query(byte[] buffer) throws IOException {
		DataInputStream q = new DataInputStream(new ByteArrayInputStream(buffer));
		q.readInt();
		int[] selects = new int[q.readInt()], fields = new int[q.readInt()];
		for (int i = 0; i < selects.length; i++) selects[i] = q.readInt();
		q.skipBytes(4 * selects.length); // select operators
		for (int i = 0; i < fields.length; i++) fields[i] = q.readInt();
		String[] conditions = new String[fields.length];
		for (int i = 0; i < fields.length; i++) {
			if (fields[i] == 385) continue; // order by: rows of one file already stand together
			ByteArrayOutputStream t = new ByteArrayOutputStream();
			for (int b; (b = q.read()) > 0;) t.write(b);
			conditions[i] = t.toString("ISO-8859-1");
		}
		boolean metadata = false;
		for (int s : selects) metadata |= s >= 117 && s <= 126;
		for (Object[] set : rowSets()) {
			List<Integer> columns = new ArrayList<>();
			for (int f : (int[])set[0]) columns.add(f);
			boolean holds = true;
			for (int s : selects) holds &= columns.contains(s);
			for (int f : fields) holds &= f == 385 || columns.contains(f);
			if (!holds) continue;
			Collection<List<String>> result = metadata ? new ArrayList<>() : new LinkedHashSet<>();
			rows:
			for (String[] row : (List<String[]>)set[1]) {
				for (int i = 0; i < fields.length; i++)
					if (conditions[i] != null && !matches(row[columns.indexOf(fields[i])], conditions[i])) continue rows;
				List<String> picked = new ArrayList<>();
				for (int s : selects) picked.add(row[columns.indexOf(s)]);
				result.add(picked);
			}
			return result.isEmpty() ? reply(bigEndian(-3005)) : records(selects, new ArrayList<>(result));
		}
		return reply(bigEndian(-3005));
	}

	/** Tests a value against a condition's text, such as " = 'x'", " <> ' '" or " like '%x%'". */
	static boolean matches(String value, String condition) {
		String c = condition.trim(), op = c.startsWith("not like") ? "not like" : c.substring(0, c.indexOf(' '));
		String v = c.substring(op.length()).trim();
		if (v.length() > 1 && v.startsWith("'") && v.endsWith("'")) v = v.substring(1, v.length() - 1);
		boolean numbers = value.matches("-?\\d+") && v.matches("-?\\d+");
		int order = numbers ? Long.compare(Long.parseLong(value), Long.parseLong(v)) : value.compareTo(v);
		switch (op) {
		case "=": return order == 0;
		case "<>": return order != 0;
		case "<": return order < 0;
		case ">": return order > 0;
		case "<=": return order <= 0;
		case ">=": return order >= 0;
		case "like": return like(value, v);
		case "not like": return !like(value, v);
		default: return false;
		}
	}

	static boolean like(String value, String pattern) {
		StringBuilder regex = new StringBuilder();
		for (char ch : pattern.toCharArray())
			regex.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote("" + ch));
		return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(value).matches();
	}

	static byte[] records(int[] selects, List<List<String>> rows) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(0);
		out.writeInt(selects.length);
		out.writeInt(rows.size());
		for (int i = 0; i < selects.length; i++) {
			String[] column = COLUMNS.get(selects[i]);
			out.write((column[0] + "\0" + column[1] + "\0").getBytes("ISO-8859-1"));
			for (List<String> row : rows) out.write((row.get(i) + "\0").getBytes("ISO-8859-1"));
		}
		out.writeInt(-1); // complete: no more pages
		return reply(bytes.toByteArray());
	}

	/** 'V' 'G', the body's length, the body and the status byte, to be written at once. */
	static byte[] reply(byte[] body) {
		ByteBuffer b = ByteBuffer.allocate(body.length + 7).order(ByteOrder.LITTLE_ENDIAN);
		return b.put((byte)'V').put((byte)'G').putInt(body.length).put(body).put((byte)'0').array();
	}

	static byte[] integer(int value) {
		return reply(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array());
	}

	static byte[] bigEndian(int value) {
		return ByteBuffer.allocate(4).putInt(value).array();
	}

	static int littleEndian(DataInputStream in) throws IOException {
		return Integer.reverseBytes(in.readInt());
	}

	static String string(byte[] arg) throws IOException {
		return new String(arg, "ISO-8859-1");
	}

	static String text(byte[] buffer, int offset, int size) throws IOException {
		String s = new String(buffer, offset, size, "ISO-8859-1");
		return s.indexOf('\0') < 0 ? s : s.substring(0, s.indexOf('\0'));
	}
}
