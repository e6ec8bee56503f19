package dnx.jack.property;

import dnx.jack.Property;
import dnx.jack.ScanFile;

import java.io.IOException;

/**
 * A 3-D affine matrix, the value behind the Transform property. A point (x, y, z) goes to
 * x' = m[0][0] x + m[0][1] y + m[0][2] z + m[0][3], and likewise for y' (row 1) and z' (row 2).
 * A matrix made with an owner tells that property of each change, with the kind it was given.
 * Its text form is the twelve numbers row by row: { 1 0 0 tx  0 1 0 ty  0 0 1 tz }.
 */
public class TransformMatrix
{

    private double m[][] = new double[3][4];
    private Property owner;
    private int kind;

    public TransformMatrix ()
    {
        identity();
    }

    public TransformMatrix (Property owner, int kind)
    {
        identity();
        this.owner = owner;
        this.kind = kind;
    }

    /**
     * A copy without an owner; a null matrix gives the identity.
     */
    public TransformMatrix (TransformMatrix tm)
    {
        if (tm == null)
            identity();
        else
            copy(tm);
    }

    private void copy (TransformMatrix tm)
    {
        for (int i = 0; i < 3; i++)
            System.arraycopy(tm.m[i], 0, m[i], 0, 4);
    }

    private void changed ()
    {
        if (owner != null)
            owner.notify(kind);
    }

    public void set (TransformMatrix tm)
    {
        copy(tm);
        changed();
    }

    public void identity ()
    {
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 4; j++)
                m[i][j] = (i == j) ? 1.0 : 0.0;
        changed();
    }

    public boolean equals (TransformMatrix tm)
    {
        if (tm == null)
            return false;
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 4; j++)
                if (m[i][j] != tm.m[i][j])
                    return false;
        return true;
    }

    /**
     * this = this followed by a
     */
    private void after (double a[][])
    {
        double r[][] = new double[3][4];
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 4; j++)
            {
                r[i][j] = a[i][0] * m[0][j] + a[i][1] * m[1][j] + a[i][2] * m[2][j];
                if (j == 3)
                    r[i][j] += a[i][3];
            }
        m = r;
        changed();
    }

    /**
     * Apply tm after what this matrix does.
     */
    public void concat (TransformMatrix tm)
    {
        after(tm.m);
    }

    /**
     * Apply tm before what this matrix does.
     */
    public void preConcat (TransformMatrix tm)
    {
        double mine[][] = m;
        m = new double[3][4];
        copy(tm);
        after(mine);
    }

    public void translate (double x, double y, double z)
    {
        after(new double[][] {{1, 0, 0, x}, {0, 1, 0, y}, {0, 0, 1, z}});
    }

    /**
     * Turn about the z axis by angle radians, counterclockwise on the screen (whose y runs
     * down): (1, 0) goes to (cos, -sin).
     */
    public void zrotate (double angle)
    {
        double c = Math.cos(angle), s = Math.sin(angle);
        after(new double[][] {{c, s, 0, 0}, {-s, c, 0, 0}, {0, 0, 1, 0}});
    }

    public void scale (double factor)
    {
        scale(factor, factor, factor);
    }

    public void scale (double sx, double sy, double sz)
    {
        after(new double[][] {{sx, 0, 0, 0}, {0, sy, 0, 0}, {0, 0, sz, 0}});
    }

    public void invert ()
    {
        double a[][] = m;
        double det = a[0][0] * (a[1][1] * a[2][2] - a[1][2] * a[2][1])
                   - a[0][1] * (a[1][0] * a[2][2] - a[1][2] * a[2][0])
                   + a[0][2] * (a[1][0] * a[2][1] - a[1][1] * a[2][0]);
        double r[][] = new double[3][4];
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++)
            {
                // cofactor of a[j][i], over the determinant
                int r0 = (j + 1) % 3, r1 = (j + 2) % 3, c0 = (i + 1) % 3, c1 = (i + 2) % 3;
                r[i][j] = (a[r0][c0] * a[r1][c1] - a[r0][c1] * a[r1][c0]) / det;
            }
        for (int i = 0; i < 3; i++)
            r[i][3] = -(r[i][0] * a[0][3] + r[i][1] * a[1][3] + r[i][2] * a[2][3]);
        m = r;
        changed();
    }

    public void transform (Position p)
    {
        double x = p.getX(), y = p.getY(), z = p.getZ();
        p.move(m[0][0] * x + m[0][1] * y + m[0][2] * z + m[0][3],
               m[1][0] * x + m[1][1] * y + m[1][2] * z + m[1][3],
               m[2][0] * x + m[2][1] * y + m[2][2] * z + m[2][3]);
    }

    /**
     * The cube becomes the box that holds its eight transformed corners.
     */
    public void transform (Cube c)
    {
        double lo[] = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
        double hi[] = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        Position p = new Position();
        for (int corner = 0; corner < 8; corner++)
        {
            p.move(c.getX() + (((corner & 1) != 0) ? c.getWidth() : 0),
                   c.getY() + (((corner & 2) != 0) ? c.getHeight() : 0),
                   c.getZ() + (((corner & 4) != 0) ? c.getDepth() : 0));
            transform(p);
            double v[] = {p.getX(), p.getY(), p.getZ()};
            for (int i = 0; i < 3; i++)
            {
                lo[i] = Math.min(lo[i], v[i]);
                hi[i] = Math.max(hi[i], v[i]);
            }
        }
        c.reshape(lo[0], lo[1], lo[2], hi[0] - lo[0], hi[1] - lo[1], hi[2] - lo[2]);
    }

    /**
     * True when the matrix keeps lengths: a turn or a mirror, with any translation.
     */
    public boolean isLengthPreserving ()
    {
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++)
            {
                double dot = m[0][i] * m[0][j] + m[1][i] * m[1][j] + m[2][i] * m[2][j];
                if (Math.abs(dot - ((i == j) ? 1.0 : 0.0)) > 1e-9)
                    return false;
            }
        return true;
    }

    public String toString ()
    {
        StringBuffer s = new StringBuffer("{");
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 4; j++)
                s.append(" ").append(m[i][j]);
        return s.append(" }").toString();
    }

    public void scan (ScanFile scanFile) throws IOException
    {
        scanFile.passChar('{');
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 4; j++)
                m[i][j] = scanFile.scanDbl();
        scanFile.passChar('}');
        changed();
    }
}
