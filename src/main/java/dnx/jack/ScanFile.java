package dnx.jack;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.net.URL;

/**
 * Reads one scene file. The first line is the header; the rest is read as tokens: words (which
 * run through dots, so a class name is one token), numbers and "quoted strings". Files whose
 * header version is below 2.0 hold nodes in the keyword form that each scan() method reads,
 * later ones in the property form that Node.scanNode reads.
 */
public class ScanFile {
	public StreamTokenizer st;
	protected URL documentBase;
	protected Applet applet;
	protected Component target;
	protected double version;

	public ScanFile(URL url, Applet applet, Component target) throws IOException, JackException {
		this.applet = applet;
		this.target = target;
		documentBase = new URL(url, ".");
		BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), "ISO-8859-1"));
		String header = in.readLine();
		version = -1.0;
		try {
			if (header != null)
				version = AWTPlayer.matchHeaderString(header);
		} catch (NumberFormatException exNF) {
		}
		if (version < 0) {
			in.close();
			throw new JackException(url + " is not a scene file");
		}
		st = new StreamTokenizer(in);
		st.wordChars('_', '_');
	}

	public URL getDocumentBase() {
		return documentBase;
	}

	private IOException error(String expected) {
		String found;
		switch (st.ttype) {
		case StreamTokenizer.TT_EOF :
			found = "end of file";
			break;
		case StreamTokenizer.TT_NUMBER :
			found = "" + st.nval;
			break;
		case StreamTokenizer.TT_WORD :
		case '"' :
			found = "\"" + st.sval + "\"";
			break;
		default :
			found = "'" + (char)st.ttype + "'";
		}
		// the header line is not seen by the tokenizer
		return new IOException("expected " + expected + " but found " + found
			+ " at line " + (st.lineno() + 1));
	}

	public boolean tryChar(char c) throws IOException {
		if (st.nextToken() == c)
			return true;
		st.pushBack();
		return false;
	}

	public void passChar(char c) throws IOException {
		if (st.nextToken() != c)
			throw error("'" + c + "'");
	}

	public boolean tryString(String s) throws IOException {
		if (st.nextToken() == StreamTokenizer.TT_WORD && st.sval.equals(s))
			return true;
		st.pushBack();
		return false;
	}

	public void passString(String s) throws IOException {
		if (st.nextToken() != StreamTokenizer.TT_WORD || !st.sval.equals(s))
			throw error("\"" + s + "\"");
	}

	public String scanString() throws IOException {
		if (st.nextToken() != StreamTokenizer.TT_WORD && st.ttype != '"')
			throw error("a string");
		return st.sval;
	}

	public String peekString() throws IOException {
		String s = scanString();
		st.pushBack();
		return s;
	}

	private double scanNumber() throws IOException {
		if (st.nextToken() != StreamTokenizer.TT_NUMBER)
			throw error("a number");
		return st.nval;
	}

	public int scanInt() throws IOException {
		return (int)scanNumber();
	}

	public long scanLong() throws IOException {
		return (long)scanNumber();
	}

	public float scanFloat() throws IOException {
		return (float)scanNumber();
	}

	public double scanDbl() throws IOException {
		return scanNumber();
	}

	public boolean scanBoolean() throws IOException {
		if (tryString("true"))
			return true;
		if (tryString("false"))
			return false;
		st.nextToken();
		throw error("true or false");
	}

	/**
	 * A colour is { red green blue }, each 0 to 255.
	 */
	public Color scanColor() throws IOException {
		passChar('{');
		int r = scanInt();
		int g = scanInt();
		int b = scanInt();
		passChar('}');
		return new Color(r, g, b);
	}

	public int matchInt(String name) throws IOException {
		passString(name);
		return scanInt();
	}

	public long matchLong(String name) throws IOException {
		passString(name);
		return scanLong();
	}

	public float matchFloat(String name) throws IOException {
		passString(name);
		return scanFloat();
	}

	public double matchDbl(String name) throws IOException {
		passString(name);
		return scanDbl();
	}

	public String matchString(String name) throws IOException {
		passString(name);
		return scanString();
	}

	public boolean matchBoolean(String name) throws IOException {
		passString(name);
		return scanBoolean();
	}

	public Class scanClass() throws IOException, ClassNotFoundException {
		return Class.forName(scanString());
	}

	/**
	 * A class name, made into a new instance of that class.
	 */
	public Object scanObject() throws IOException {
		String name = peekString();
		try {
			return scanClass().newInstance();
		} catch (ClassNotFoundException exCNF) {
			throw new IOException("unknown class " + name + " at line " + (st.lineno() + 1));
		} catch (InstantiationException | IllegalAccessException exInst) {
			throw new IOException("cannot make a " + name + " at line " + (st.lineno() + 1));
		}
	}

	/**
	 * A class name and the node's block, in the file's form.
	 */
	public Node scanNode() throws IOException {
		Node node = (Node)scanObject();
		if (version < 2.0) {
			passChar('{');
			try {
				node.scan(this, applet, target, true, true, true);
			} catch (JackException exJack) {
				throw new IOException(exJack.getMessage());
			}
		} else
			node.scanNode(this);
		return node;
	}
}
