package dnx.jack.vector;

import dnx.jack.JackException;
import dnx.jack.PropertyObserver;
import dnx.jack.ScanFile;

import java.awt.Color;
import java.awt.Graphics;

// STUB
public class CompoundPath {
	public static CompoundPath scan(ScanFile sf) throws JackException { return new CompoundPath(); }
	public void setOwner(PropertyObserver owner) {}
	public void render(Graphics g, int x, int y, Transform tfm, Color fill, Color line, double scale) {}
}
