package dnx.jack;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A property that names one media file, or a numbered set of them: source and extension are
 * resolved against base. File i of a set is source, the number i (from 0), then the
 * extension: "frame" with extension "gif" gives frame0.gif, frame1.gif, ...
 */
public class MediaObject extends Property {

	public static final Class PROP_TYPE = MediaObject.class;

	protected String base;
	protected String source;
	protected String extension;
	protected int numFiles = 1;

	public void setValues(String base, String source, String extension) {
		this.base = base;
		this.source = source;
		this.extension = extension;
		notify(ORIG_CHANGE);
	}

	public void setNumFiles(int numFiles) {
		this.numFiles = numFiles;
	}

	public String getBase() {
		return base;
	}

	public String getSource() {
		return source;
	}

	public String getExtension() {
		return extension;
	}

	public URL getURL() {
		return resolve(source);
	}

	public URL getURL(int i) {
		return resolve((source == null) ? null : source + i);
	}

	private URL resolve(String name) {
		if (base == null || name == null)
			return null;
		if (extension != null)
			name += "." + extension;
		try {
			return new URL(new URL(base), name);
		} catch (MalformedURLException exMURL) {
			return null;
		}
	}

	/**
	 * Property form: { source "name" [extension "gif"] }, relative to the scene file.
	 */
	protected void scanMe(ScanFile sf) throws IOException {
		super.scanMe(sf);
		sf.passChar('{');
		String newSource = sf.matchString("source");
		String newExtension = sf.tryString("extension") ? sf.scanString() : null;
		sf.passChar('}');
		setValues(sf.getDocumentBase().toString(), newSource, newExtension);
	}
}
