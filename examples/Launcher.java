// Launcher - stands in for a browser's applet host. It gives LMAnimation what a page would: its
// parameters (the name=value arguments), a document base (the scene file's folder) and a status
// line (standard output), shows it in a window, then inits and starts it; closing the window stops it.
//
//	java -cp target/classes examples/Launcher.java scene=examples/demo.jck [width=400 height=300]

import dnx.jack.LMAnimation;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

@SuppressWarnings({"removal", "unchecked"})
public class Launcher implements AppletStub, AppletContext {
	private Hashtable params = new Hashtable();
	private URL documentBase;
	private Applet applet;

	public static void main(String[] args) throws Exception {
		Launcher host = new Launcher();
		for (int i = 0; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			if (eq > 0) {
				host.params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
			}
		}
		String scene = host.getParameter("scene");
		if (scene == null) {
			System.out.println("usage: java -cp target/classes examples/Launcher.java scene=FILE [name=value ...]");
			System.exit(2);
		}
		File file = new File(scene).getAbsoluteFile();
		host.params.put("scene", file.getName());
		host.documentBase = file.getParentFile().toURI().toURL();

		final LMAnimation anim = new LMAnimation();
		host.applet = anim;
		anim.setStub(host);
		anim.setPreferredSize(new Dimension(host.size("width", 400), host.size("height", 300)));
		final Frame frame = new Frame(file.getName());
		frame.add("Center", anim);
		frame.pack();
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				anim.stop();
				anim.destroy();
				frame.dispose();
				System.exit(0);
			}
		});
		// the applet's area is shown while it loads, as on a page
		frame.setVisible(true);
		anim.init();
		anim.start();
	}

	private int size(String name, int dflt) {
		String value = getParameter(name);
		return (value != null) ? Integer.parseInt(value) : dflt;
	}

	// AppletStub
	public boolean isActive() {
		return true;
	}
	public URL getDocumentBase() {
		return documentBase;
	}
	public URL getCodeBase() {
		return documentBase;
	}
	public String getParameter(String name) {
		return (String)params.get(name);
	}
	public AppletContext getAppletContext() {
		return this;
	}
	public void appletResize(int width, int height) {
	}

	// AppletContext
	public void showStatus(String status) {
		System.out.println(status);
	}
	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}
	public AudioClip getAudioClip(URL url) {
		return null;
	}
	public Applet getApplet(String name) {
		return null;
	}
	public Enumeration getApplets() {
		Vector v = new Vector();
		v.addElement(applet);
		return v.elements();
	}
	public void showDocument(URL url) {
	}
	public void showDocument(URL url, String target) {
	}
	public void setStream(String key, InputStream stream) {
	}
	public InputStream getStream(String key) {
		return null;
	}
	public Iterator getStreamKeys() {
		return Collections.emptyIterator();
	}
}
