import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Stand-in for a browser's applet viewer, the host this JDK no longer has. It shows CTennis in a
 * frame whose inside is 800 x 500, is the applet's stub and context, calls init() and start(),
 * and stop() and destroy() when the window is closed. Start: java -cp target/classes AppletViewer
 */
public class AppletViewer extends Frame implements AppletStub, AppletContext {

public CTennis applet = new CTennis();

public static void main(String[] args) {
		new AppletViewer();
}

public AppletViewer() {
		super("CTennis");
		applet.setStub(this);
		applet.setPreferredSize(new Dimension(800, 500));
		add(applet);
		addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
						applet.stop();
						applet.destroy();
						System.exit(0);
				}
		});
		// pack() gives the applet its peer, so createImage works in init(); the window shows after
		// init(), so that no paint comes before the offscreen image is made.
		pack();
		applet.init();
		setVisible(true);
		applet.start();
}

/**
 * The folder (or jar) that holds CTennis.class; the build puts the sound clips there.
 */
public URL getCodeBase() {
		return CTennis.class.getProtectionDomain().getCodeSource().getLocation();
}

public AppletContext getAppletContext() {
		return this;
}

public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
}

// The applet calls none of these.
public boolean isActive() { return false; }
public URL getDocumentBase() { return null; }
public String getParameter(String name) { return null; }
public void appletResize(int width, int height) {}
public Image getImage(URL url) { return null; }
public Applet getApplet(String name) { return null; }
public Enumeration<Applet> getApplets() { return null; }
public void showDocument(URL url) {}
public void showDocument(URL url, String target) {}
public void showStatus(String status) {}
public void setStream(String key, InputStream stream) {}
public InputStream getStream(String key) { return null; }
public Iterator<String> getStreamKeys() { return null; }

}
