package dnx.jack.vector;

import dnx.jack.JackException;
import dnx.jack.ScanFile;

import java.io.IOException;

public final class Transform {
  static final String _mscr = "Copyright 1996-97 Example Corp.";
  public static final double RAD_PER_DEG = (Math.PI / 180);

  private double myA, myB, myC, myD, myTX, myTY;

  public Transform () {
    myA = 1.0;  myB = 0.0;  myC = 0.0;
    myD = 1.0;  myTX = 0.0; myTY = 0.0;
  }

  public Transform (double a, double b, double c, double d, double tx, double ty) { 
    myA = a;  myB = b;
    myC = c;  myD = d;
    myTX = tx;  myTY = ty;
  }

  public Transform (Transform tfm) {
    set(tfm);
  }

  public void set(Transform tfm) {
    myA = tfm.myA; myB = tfm.myB;
    myC = tfm.myC; myD = tfm.myD;
    myTX = tfm.myTX; myTY = tfm.myTY;
  }

  /** Make this transform the identity transform */
  public final void makeIdentityTfm() {
    myA = 1.0;  myB = 0.0;  myC = 0.0;
    myD = 1.0;  myTX = 0.0; myTY = 0.0;
  }

  /** Make this transform a translation tranform */
  public final void makeTranslationTfm(double x, double y) {
    myA = 1.0;  myB = 0.0;  myC = 0.0;
    myD = 1.0;  myTX = x;   myTY = y;
  }

  /** Make this transform the concatenation of transform A followed by
      transform B; i.e.  this = A x B */
  public final void makeComposedTfm(Transform tfmA, Transform tfmB) {
    double tmpA, tmpB, tmpC, tmpD, tmpTX, tmpTY;

    // Temporaries let this be tfmA or tfmB; the scale, rotation and shear makers pass this as both
    // an argument and the target. A applies first: x' = a*x + c*y + tx, y' = b*x + d*y + ty.
    tmpA = tfmA.myA * tfmB.myA + tfmA.myB * tfmB.myC;
    tmpB = tfmA.myA * tfmB.myB + tfmA.myB * tfmB.myD;
    tmpC = tfmA.myC * tfmB.myA + tfmA.myD * tfmB.myC;
    tmpD = tfmA.myC * tfmB.myB + tfmA.myD * tfmB.myD;
    tmpTX = tfmA.myTX * tfmB.myA + tfmA.myTY * tfmB.myC + tfmB.myTX;
    tmpTY = tfmA.myTX * tfmB.myB + tfmA.myTY * tfmB.myD + tfmB.myTY;

    myA = tmpA;  myB = tmpB;
    myC = tmpC;  myD = tmpD;
    myTX = tmpTX;             myTY = tmpTY;
  }

  /** Make this transform a scale transform */
  public final void makeScaleTfm(double sx, double sy, double ox, double oy) {
    myA = sx;    myB = 0.0;
    myC = 0.0;   myD = sy;
    myTX = 0.0;  myTY = 0.0;
    if (ox == 0.0  &&  oy == 0.0)
      return;  // optimization

    // concatenate with the translation matrices to change the origin
    synchronized(ourTempTfm) {
      // Shift the origin to (0,0), apply the matrix, then shift back. With sx = 2 about (10,0),
      // the point (11,0) maps to (12,0) and (10,0) stays fixed.
      ourTempTfm.makeTranslationTfm (-ox, -oy);
      makeComposedTfm (ourTempTfm, this);
      ourTempTfm.makeTranslationTfm (ox, oy);
      makeComposedTfm (this, ourTempTfm);
    }  // end synchronized block
  }

  /** Make this transform a rotation transform */
  public final void makeRotationTfm(double theta, double ox, double oy) { 
    // Theta is in radians (multiply degrees by RAD_PER_DEG). Theta = PI/2 maps (1,0) to (0,1).
    myA = Math.cos(theta);
    myB = Math.sin(theta);
    myC = -Math.sin(theta);
    myD = Math.cos(theta);
    myTX = 0.0;
    myTY = 0.0;
    if (ox == 0.0  &&  oy == 0.0)
      return;  // optimization

    // concatenate with the translation matrices to change the origin
    synchronized(ourTempTfm) {
      ourTempTfm.makeTranslationTfm (-ox, -oy);
      makeComposedTfm (ourTempTfm, this);
      ourTempTfm.makeTranslationTfm (ox, oy);
      makeComposedTfm (this, ourTempTfm);
    }  // end synchronized block
  }

  /** Make this transform a shear transform */
  public final void makeShearTfm(double thetaA, double thetaB, double ox, double oy) { 
    // The x axis tilts by thetaB, and the y axis sits at thetaA from the x axis. thetaA = PI/2 and
    // thetaB = 0 give a result close to the identity.
    myA = 1.0;  myB = Math.tan(thetaB);
    myC = Math.tan(Math.PI / 2 - thetaA);
    myD = 1.0;  myTX = 0.0;
    myTY = 0.0;
    if (ox == 0.0  &&  oy == 0.0)
      return;  // optimization

    // concatenate with the translation matrices to change the origin
    synchronized(ourTempTfm) {
      ourTempTfm.makeTranslationTfm (-ox, -oy);
      makeComposedTfm (ourTempTfm, this);
      ourTempTfm.makeTranslationTfm (ox, oy);
      makeComposedTfm (this, ourTempTfm);
    }  // end synchronized block
  }

  /** Make this transform the inverse of the transform passed to it. */
  public final boolean makeInverseTfm(Transform tfm) {
    // use the common formula for a matrix inverse.
    // Note that this transform does not include perspective and
    // so the fourth column is not needed.
    double tmpA, tmpB, tmpC, tmpD, tmpTX, tmpTY, det;

    // det holds the reciprocal of the determinant. A uniform scale of 2 gives det = 0.25, so the
    // inverse has a = d = 0.5. A transform with determinant 0 has no inverse: this one is left as
    // it is and false returned.
    det = tfm.myA * tfm.myD - tfm.myB * tfm.myC;
    if (det == 0.0)
      return false;
    det = 1/det;
    tmpA = tfm.myD * det;
    tmpB = -tfm.myB * det;
    tmpC = -tfm.myC * det;
    tmpD = tfm.myA * det;
    // The translation of the inverse is minus the original translation run through the inverse
    // matrix. A pure translation of (5,3) inverts to (-5,-3).
    tmpTX = (tfm.myC * tfm.myTY - tfm.myD * tfm.myTX) * det;
    tmpTY = (tfm.myB * tfm.myTX - tfm.myA * tfm.myTY) * det;

    myA = tmpA;   myB = tmpB;
    myC = tmpC;   myD = tmpD;
    myTX = tmpTX; myTY = tmpTY;

    return true;
  }

  /** Two transforms are equal if all floating point elements are identical */
  public final boolean equals(Transform tfm) {
    // Exact comparison, so a NaN entry makes two distinct objects unequal.
    if (this == tfm  ||
        (myA == tfm.myA  &&  myB == tfm.myB  &&
         myC == tfm.myC  &&  myD == tfm.myD  &&
         myTX == tfm.myTX   &&  myTY == tfm.myTY))
      return true;
    else
      return false;
  }

  /** Transform the x coordinate of a vector */
  public final double transformVectorX(double x, double y) {
    // only the linear transform applies to vectors
    return myA * x + myC * y;
  }
  /** Transform the y coordinate of a vector */
  public final double transformVectorY(double x, double y) {
    // only the linear transform applies to vectors
    return myB * x + myD * y;
  }
  /** Transform the x coordinate of a point */
  public final double transformPointX(double x, double y) {
    return myA * x + myC * y + myTX;
  }
  /** Transform the y coordinate of a point */
  public final double transformPointY(double x, double y) {
    return myB * x + myD * y + myTY;
  }
  /** Transform a path node */
  public final void transformPathNode(PathNode node) {
    double tmpX, tmpY;

    // transform incoming BCP
    tmpX = myA*node.incomingBCPX + myC*node.incomingBCPY + myTX;
    // Both coordinates are computed from the old values before either field is written. The
    // results are narrowed to float.
    tmpY = myB*node.incomingBCPX + myD*node.incomingBCPY + myTY;
    node.incomingBCPX = (float) tmpX;
    node.incomingBCPY = (float) tmpY;
    // transform anchor
    tmpX = myA*node.anchorX + myC*node.anchorY + myTX;
    tmpY = myB*node.anchorX + myD*node.anchorY + myTY;
    node.anchorX = (float) tmpX;
    node.anchorY = (float) tmpY;
    // transform outgoing BCP
    tmpX = myA*node.outgoingBCPX + myC*node.outgoingBCPY + myTX;
    tmpY = myB*node.outgoingBCPX + myD*node.outgoingBCPY + myTY;
    node.outgoingBCPX = (float) tmpX;
    node.outgoingBCPY = (float) tmpY;
  }

  /** Transform a Bezier curve. */
  public final void transformBezierCurve(BezierCurve bc) {
    double tmpX, tmpY;

    // All four control points get the full point transform, including the translation.
    tmpX = myA * bc.anchor1X + myC * bc.anchor1Y + myTX;
    tmpY = myB * bc.anchor1X + myD * bc.anchor1Y + myTY;
    bc.anchor1X = (float) tmpX;
    bc.anchor1Y = (float) tmpY;

    tmpX = myA * bc.outgoingBCP1X + myC * bc.outgoingBCP1Y + myTX;
    tmpY = myB * bc.outgoingBCP1X + myD * bc.outgoingBCP1Y + myTY;
    bc.outgoingBCP1X = (float) tmpX;
    bc.outgoingBCP1Y = (float) tmpY;

    tmpX = myA * bc.incomingBCP2X + myC * bc.incomingBCP2Y + myTX;
    tmpY = myB * bc.incomingBCP2X + myD * bc.incomingBCP2Y + myTY;
    bc.incomingBCP2X = (float) tmpX;
    bc.incomingBCP2Y = (float) tmpY;

    tmpX = myA * bc.anchor2X + myC * bc.anchor2Y + myTX;
    tmpY = myB * bc.anchor2X + myD * bc.anchor2Y + myTY;
    bc.anchor2X = (float) tmpX;
    bc.anchor2Y = (float) tmpY;
  }

  /** Scan transform object from stream */
  public static Transform scan(ScanFile sm) throws JackException {
    double a, b, c, d, tx, ty;
    try {
      // The fields are read in this fixed order between braces. Any IOException is printed and
      // rethrown as a JackException.
      sm.passChar('{');
      a = sm.matchFloat("a");
      b = sm.matchFloat("b");
      c = sm.matchFloat("c");
      d = sm.matchFloat("d");
      tx = sm.matchFloat("tx");
      ty = sm.matchFloat("ty");
      sm.passChar('}');
    } catch (IOException ex) {
      System.out.println("Bad scan for Transform object: " + ex);
      throw new JackException("Bad scan for Transform object: " + ex.getMessage());
    }
    return new Transform(a, b, c, d, tx, ty);
  }

  private static Transform ourTempTfm = new Transform();

}
