package dnx.jack;

import java.applet.Applet;

// STUB
public class LMAnimation extends Applet {
	public void processTimelineDone() {}
}
