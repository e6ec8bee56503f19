/*
 * Checks that a SplinePath behavior moves its actor along the curve. It writes a 4 x 4 red PNG and
 * a 120 x 120 scene whose one image actor carries a degree-3 spline over five control points,
 * prepares it with SceneTest.start, updates to 750 ms and renders onto white. The bounding box of
 * the red pixels then gives the drawn width and centre.
 */
package dnx.jack;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SplinePathTest {
	@TempDir
	Path dir;

	@Test
	void actorIsDrawnWhereTheSplinePutsIt() throws Exception {
		BufferedImage red = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		Graphics rg = red.getGraphics();
		rg.setColor(Color.red);
		rg.fillRect(0, 0, 4, 4);
		ImageIO.write(red, "png", dir.resolve("red.png").toFile());
		Path f = dir.resolve("scene.txt");
		Files.writeString(f, "//JACK V1.00 scene description\n"
			+ "dnx.jack.Scene { { name \"s\" tyTiming 0 properties 1 name \"LocalExtent\" type 0 flags 9"
			+ " val { x 0 y 0 z 0 w 120 h 120 d 0 } }\nactors { count 1\n"
			+ "dnx.jack.ImageSequence { { name \"img\" tyTiming 0 } nFrames 1 useURLBase false seqType 0"
			+ " fps 5 base \"\" source \"red\" extension \"png\"\nbehaviors { count 1\n"
			+ "dnx.jack.behaviors.SplinePath { { name \"sp\" tyTiming 0 } duration 1000 z 0 curveSize 20"
			+ " n 3 knots 7 0 0 0 1 2 2 2 cvs 5 { x 10 y 10 } { x 10 y 90 } { x 50 y 90 } { x 90 y 90 }"
			+ " { x 90 y 10 } }\n} } } }\n");
		Scene s = SceneTest.start(f);
		// time 750 of 1000 is u = 1.5 of the domain [0, 2], in the second span: the point (77.5, 80)
		s.update(750, 1f, null);
		BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(Color.white);
		s.render(new RenderContext(g, 0, 1f, 120, 120), s.clipArea);
		// Minimums start above and maximums below any pixel index, so the first red pixel sets all
		// four; if none is found, maxX - minX is -1000 and the width assert fails.
		int minX = 999, minY = 999, maxX = -1, maxY = -1;
		for (int y = 0; y < 120; y++)
			for (int x = 0; x < 120; x++)
				if (img.getRGB(x, y) == Color.red.getRGB()) {
					minX = Math.min(minX, x); maxX = Math.max(maxX, x);
					minY = Math.min(minY, y); maxY = Math.max(maxY, y);
				}
		// A span of 3 between the extreme columns means 4 pixels, the image drawn unscaled.
		assertEquals(3, maxX - minX);
		// Adding 1 to the maximum before halving gives the centre of the covered span: columns
		// 76..79 give 156 / 2 = 78, within 1 of 77.5.
		assertEquals(77.5, (minX + maxX + 1) / 2.0, 1.0);
		assertEquals(80, (minY + maxY + 1) / 2.0, 1.0);
	}
}
