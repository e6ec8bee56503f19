/*
 * Holds one speed factor, read optionally from the header, and maps times with it: filter
 * multiplies a time and filterNaturalDur divides a natural duration, both rounded to the nearest
 * int.
 */
package dnx.jack;

import java.applet.Applet;
import java.awt.Component;
import java.io.IOException;

/**
 * Scales a node's time by one speed factor: { speed 2.0 } plays twice as fast.
 */
public class TimeFilter {
	protected double speed = 1.0;

	public void scan(
		ScanFile sf,
		Applet applet,
		Component context,
		boolean fIncludeFooter,
		boolean fIncludeHeader,
		boolean fPreserveOldProps)
		throws JackException {
		try {
			if (fIncludeHeader) {
				sf.passChar('{');
				// Without the speed keyword the factor keeps its current value, which starts at
				// 1.0.
				if (sf.tryString("speed"))
					speed = sf.scanDbl();
			}
			if (fIncludeFooter)
				sf.passChar('}');
		} catch (IOException exIO) {
			throw new JackException("Bad scan for TimeFilter: " + exIO.getMessage());
		}
	}

	public int filter(int time) {
		return (int)Math.round(time * speed);
	}

	public int filterNaturalDur(int natdur) {
		// With speed 2.0, a natural duration of 1000 becomes 500.
		return (int)Math.round(natdur / speed);
	}

	public float rateAt(int time) {
		return (float)speed;
	}
}
