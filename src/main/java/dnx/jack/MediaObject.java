package dnx.jack;

import java.net.URL;

// STUB
public class MediaObject extends Property {
	public static final Class PROP_TYPE = MediaObject.class;
	public void setValues(String base, String source, String extension) {}
	public void setNumFiles(int n) {}
	public String getBase() { return null; }
	public String getSource() { return null; }
	public String getExtension() { return null; }
	public URL getURL() { return null; }
	public URL getURL(int i) { return null; }
}
