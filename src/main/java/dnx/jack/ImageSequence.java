package dnx.jack;

import dnx.jack.property.Cube;
import dnx.jack.property.Dimension;
import dnx.jack.property.Position;
import dnx.jack.property.TransformMatrix;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Vector;

/////////////////////////////////////////////////////////////////////////////
// ImageSequence
//
// An actor that displays a sequence of images, either from separate
// files or from a single vertical or horizontal strip image.
/////////////////////////////////////////////////////////////////////////////
public class ImageSequence extends Actor implements ImageObserver,
                                                    PropertyObserver,
                                                    Cloneable
{
    static final String
	    _mscr = "Copyright 1996-97 Example Vendor";
    
    /** Value of seqType indicating that sequence is in separate files.
     */
    public static final int SEPARATE_FILES = 0;

    /** Value of seqType indicating that sequence is in a vertical 
     * strip image.
     */
    public static final int VERTICAL_STRIP = 1;

    /** Value of seqType indicating that sequence is in a horizontal
     * strip image.
     */
    public static final int HORIZONTAL_STRIP = 2;

    /** Fixed-point scale factor.
     */
    public static final int SCALEBITS = 1<<16;

    /** Drawing linkage to the current drawing context */
    private Component drawTarget;

    /** Media node to represent source URI.*/
    public MediaObject imageObject;

    /** The media management object for loading underlying images.*/
    protected MediaManager manager;

    /** List of frames/images used by imageSequence. */
    protected Vector images;

    /** Flags associated with the state of the underlying images. */
    protected int [] imageFlags;

    /** The index of the currently displayed image. */
    protected int currentImageIndex = -1;

    /** Are we currently blocked on media? */
    protected boolean fBlockedOnMedia = false;
    
    /** Did we have an error in media? */
    protected boolean fErrorInMedia = false;

    /** Are we updating the currentImageIndex automatically?  */
    protected boolean fCycleIndex = true;

    /** Sequence typing (separate files vs. vertical or horizontal strip -
     * cf. SEPARATE_FILES, VERTICAL_STRIP and HORIZONTAL_STRIP parameters.
     */
    protected Property seqTypeProp;

    /** Frames per 1000 milliseconds.  Negative value indicates that events
     * are to occur in reverse sequence order (currentFrameIndex decreasing
     * with increasing time).
     */
    protected Property fpsProp;

    /** period - milliseconds between images.  Derived from "fpsProp" */
    protected int period;

    /** Number of frames/images in sequence. */
    protected Property nFramesProp;

    /** Time to display all frames, given frame rate...*/
    protected int mediaDuration;

    private int nFramesPacked;
    
    /** Maximum original dimensions of all images.
     */
    private Dimension maxDims = new Dimension(0.0, 0.0, 1.0);

    /** Maximum scaled dimensions of all images. 
     */
    private Dimension scaledDims = new Dimension(0.0, 0.0, 1.0);

    /** Do we have the dimensions of all images?
     */
    private boolean fHaveAllDims = false;

    /** Saved width attribute of the actor.*/
    private Property savedWidth;

    /** Saved height attribute of the actor.*/
    private Property savedHeight;

    /** Real height of image file.  Derived from imageUpdate(). */
    private int realHeight = -1;

    /** The current player for the scene.*/
    public static Player player;

    /** Flag indicating that previously loaded images are flushed
     * when new images are set up.
     */
    public boolean fFlushImages = false;

    /** Time (in millisecs) to wait for images while blocked on media.
     */
    public int waitTimeout = 600000; // 10 minutes

    private boolean fInitialized = false;
    
    /**
     * Scratch objects that render overwrites on each call. No state is kept in them between calls.
     */
    Rectangle currExt = new Rectangle();
    Rectangle clipTest = new Rectangle();
    Rectangle drawRect = new Rectangle();
    Position pt = new Position();
    
    /////////////////////////////////////////////////////////////////////////
    // Constructor
    /////////////////////////////////////////////////////////////////////////
    public ImageSequence() {
   	fUseFullURL = true;
	images = new Vector();
	seqTypeProp.setOrigValue(0L);
	fpsProp.setOrigValue(5.0);
	period = 200;
	nFramesProp.setOrigValue(1L);
	savedWidth.setOrigValue(-1L);
	savedHeight.setOrigValue(-1L);
    }

    /////////////////////////////////////////////////////////////////////////
    // registerBoundProperties
    /////////////////////////////////////////////////////////////////////////
    public void registerBoundProperties(int index) {
	super.registerBoundProperties(index);

	imageObject = (MediaObject)registerBoundProperty(index,"ImageFile",
						 true, 
						 MediaObject.PROP_TYPE);

	nFramesProp = registerBoundProperty(index,"NumFrames",
					    true, Property.LONG_PROP, 0);
	
	seqTypeProp = registerBoundProperty(index,"FileStructure",
					    true, Property.LONG_PROP, 0);
	
	fpsProp = registerBoundProperty(index,"FrameRate",
					true, Property.DBL_PROP, 0);

	savedWidth = registerBoundProperty(index,"SavedWidth",
					   false, Property.LONG_PROP, 0);

	savedHeight = registerBoundProperty(index,"SavedHeight",
					    false, Property.LONG_PROP, 0);

    }

    /////////////////////////////////////////////////////////////////////////
    // setupImages -- actually get images, given numFrames.
    /////////////////////////////////////////////////////////////////////////
    protected synchronized void setupImages(int nFrames) 
	throws FileNotFoundException, JackException
    {
	// With no URL the sequence is left empty and the frame flags are not rebuilt.
	if( imageObject.getURL() == null ) {
	    images = new Vector();
	    return;
	}
	
	if( fFlushImages ) {
		for(int i = 0; i < images.size(); i++) {
			Image image = (Image)images.elementAt(i);
			image.flush();
		}
	}
		
	nFramesProp.setOrigValue(nFrames);
	imageFlags = new int[nFrames];
	for(int i = 0; i < nFrames; i++)
	    imageFlags[i] = 0;
	
	// A single frame is always loaded as one file, whatever seqType says.
	if( nFrames == 1) {
		images = new Vector(1);
		images.addElement(manager.getImage(imageObject.getURL(), 2));
	}
	else {
	    // check seqType:  if separate files, must loop through them.
	    if( (int)seqTypeProp.getOrigLong() == SEPARATE_FILES ) {
		images = new Vector((nFrames > 0)? nFrames : 1);
		for(int i = 1; i <= nFrames; i++) {
		    images.addElement(manager.getImage(imageObject.getURL(i-1), 2));
		}
	    }
	    else {
		// strip image: split into frames
		int width =  (int)savedWidth.getOrigLong();
		int height = (int)savedHeight.getOrigLong();
		images = manager.getImageSequence(imageObject.getURL(),
						  nFrames,
						  ((int)seqTypeProp.getOrigLong() == VERTICAL_STRIP),
						  width,
						  height,
						  2);
	    }
	}
	// An empty image list turns this into -1, meaning no frame is drawn.
	setCurrentFrame(0);
    }

    /////////////////////////////////////////////////////////////////////////
    // init -- wait for images (if necessary)
    //
    /////////////////////////////////////////////////////////////////////////
    public synchronized void init() throws JackException
    {
	// Runs once. Later calls return at once, even if the first call threw.
	if(fInitialized)
	    return;

	fInitialized = true;
	
	updateMediaDur();

	boolean fReady = checkMediaReady(1, false);		

	// "set" maxDims so that we have correct extents...
	setMaxDims();

	// if not loaded and behavior is indefinite wait, then wait...
	if( ! fErrorInMedia )
	    if( ! fReady ) {
		if( loadBehavior == 0 )
		    waitForMedia(1);
	    }
	// On error, every failed image is flushed and its flags are reduced to ERROR alone before the
	// exception is thrown.
	if( fErrorInMedia ) {
	    for(int i = 0; i < images.size(); i++) {
		if( (imageFlags[i] & ImageObserver.ERROR) != 0) {
		    Image image = (Image)images.elementAt(i);
		    if( image != null ) {
			image.flush(); // get rid of image...
			imageFlags[i] = ImageObserver.ERROR;
		    }
		}
	    }
	    throw new JackException("ImageSequence[" + imageObject.getURL() +
				    "] encountered some error while loading.");
	}
    }
    /////////////////////////////////////////////////////////////////////////
    // setMaxDims -- get local max width/height of images
    /////////////////////////////////////////////////////////////////////////
    protected void setMaxDims() {
	
	Scene scene = null;

	synchronized(this) {
	    fHaveAllDims = true;
	    int numImages = images.size();
	
	    Image image;
	    int curWidth, curHeight;
	    // The maxima start at 1, so the derived extents are never zero, even before any image
	    // reports its size.
	    int maxWidth = 1, maxHeight = 1;

	    for(int imIndex = 0; imIndex < numImages; imIndex++) {
		image = (Image)images.elementAt(imIndex);
		curWidth = image.getWidth(null);
		curHeight = image.getHeight(null);
		if( (curWidth > 0) && (curHeight > 0) ) {
		    if( curWidth > maxWidth ) maxWidth = curWidth;
		    if( curHeight > maxHeight ) maxHeight = curHeight;
		}
		else {
		    // A width or height that is not yet known (-1) means the maxima are incomplete.
		    // imageUpdate and checkOrPrepare call this method again until every size is known.
		    fHaveAllDims = false;
		}
	    }
	    if( Node.oldTrans() ) {
		if( (maxDims.getWidth() != maxWidth) ||
		    (maxDims.getHeight() != maxHeight) ) {
		    maxDims.set(maxWidth, maxHeight, 0.0);
		    scaledDims.set(Math.round(maxDims.getWidth()*getXScaleOrig()),
			Math.round(maxDims.getHeight()*getYScaleOrig()),
			maxDims.getDepth());
		    scene = (Scene)getParent();
		}
	    }
	    else {
		if( (localExtent.getWidth() != maxWidth) ||
		    (localExtent.getHeight() != maxHeight) ) {
		    localExtent.reshape(-((double)maxWidth)/2.0,
					-((double)maxHeight)/2.0, 0.0,
					maxWidth, maxHeight, 0.0);
		    scene = (Scene)getParent();
		}
	    }
	}

	// The scene is captured under the lock but called only after the lock is released.
	if( scene != null )
	    scene.setConstraintsFor(this);
    }
    
    ///////////////////////////////////////////////////////////////////////
    // setScaleOriginal -- check resulting scaling, given max dims
    ///////////////////////////////////////////////////////////////////////
    public void setScaleOriginal(float scaleX, float scaleY){
	super.setScaleOriginal(scaleX, scaleY);
	int newScaledWidth = (int)Math.round(maxDims.getWidth()*getXScaleOrig());
	int newScaledHeight = (int)Math.round(maxDims.getHeight()*getYScaleOrig());
	if( (scaledDims.getWidth() != newScaledWidth) ||
	    (scaledDims.getHeight() != newScaledHeight) ) {
		scaledDims.set(newScaledWidth, newScaledHeight, scaledDims.getDepth());
	    }
    }

    ///////////////////////////////////////////////////////////////////////
    // waitForMedia
    //
    // If fBlockedOnMedia, then we don't force checks on all
    // images, since we're already waiting...
    ///////////////////////////////////////////////////////////////////////
    public synchronized boolean waitForMedia(int requestedState)
    {

	if( fErrorInMedia )
	    return false;

	// While already blocked, the readiness check is skipped and this call just waits on the same
	// monitor.
	if( ! fBlockedOnMedia ) {
	    boolean fReady = checkMediaReady(requestedState, false);
	    // Under load behavior 1, a request below state 2 blocks only when a pending enable was
	    // asked for, whatever the images' readiness.
	    if( (loadBehavior == 1) && (requestedState != 2)){
		fBlockedOnMedia = fEnablePendingOnMedia;
	    }
	    else {
		fBlockedOnMedia = ! fReady;
	    }
	}

	if( fBlockedOnMedia ) {
	    try {
		// Waits at most waitTimeout ms, 600000 by default. imageUpdate wakes this thread with
		// notifyAll once enough images are ready.
		wait(waitTimeout);
		fBlockedOnMedia = false;
		// After waking, for any reason, readiness is checked again with state 0, which only
		// inspects flags and prepares nothing.
		if( ! checkMediaReady(0, false) )
		    return false;
	    }
	    catch(InterruptedException e) {
		return false;
	    }
	}

	if( fErrorInMedia )
	    return false;

	return true;
    }

    /////////////////////////////////////////////////////////////////////////
    // CheckOrPrepare media for a given image
    /////////////////////////////////////////////////////////////////////////
    private boolean checkOrPrepare(int index,
				   boolean fPrepareMedia)
    {
	boolean fReady = false;
	Image image = (Image)images.elementAt(index);

	int curWidth = image.getWidth(this);
	int curHeight = image.getHeight(this);

	boolean isScaling = isScaling();

	// A width or height of -1 means the size is not known yet. Such an image falls through to the
	// unscaled check even when scaling is on.
	if( isScaling && (curWidth != -1) && (curHeight !=-1) ) {

	    int width, height;
	    if( Node.oldTrans() ) {
		width = Math.round(curWidth * getXScale());
		height =  Math.round(curHeight *  getYScale());
	    }
	    else {
		Position scale = new Position(curWidth, curHeight, 0.0);
		scaleShear.getOrig().transform(scale);
		width = (int)Math.round(scale.getX());
		height = (int)Math.round(scale.getY());
	    }

	    if(fPrepareMedia) {
		fReady = drawTarget.prepareImage(image, width, height, this);
	    }
	    else {
		int flags = drawTarget.checkImage(image, width, height, this);
		imageFlags[index] |= flags;
		fReady = (flags & ImageObserver.ALLBITS) != 0;
	    }
	    if( fReady ) {
		// Keep track separately for scaled images...
		imageFlags[index] |= 0x10000 | ImageObserver.ALLBITS;
	    }
	}
	else {
	    if(fPrepareMedia) {
		fReady = drawTarget.prepareImage(image, this);
		if( fReady )
		   imageFlags[index] |= ImageObserver.ALLBITS;
	    }
	    else {
		int flags = drawTarget.checkImage(image, this);
		imageFlags[index] |= flags;
		fReady = (flags & ImageObserver.ALLBITS) != 0;
	    }
	    // Dimensions are now known, so the recursive call takes the scaled branch and prepares the
	    // scaled copy. It recurses at most once, because the scaled branch never recurses.
	    if( fReady && isScaling ) {
		// Image has been loaded, but can we prepare it?
		return checkOrPrepare(index, fPrepareMedia);
	    }
	}

	if( fReady && ! fHaveAllDims ) {
	    setMaxDims();
	}
	
	return fReady;
    }
    
    
    /////////////////////////////////////////////////////////////////////////
    // isScaling
    /////////////////////////////////////////////////////////////////////////
    private boolean isScaling() {
	// In the older transform mode, only an exact 1.0 on both axes counts as unscaled.
	if( Node.oldTrans() ) {
	    if( (getXScale() == 1.0) && (getYScale() == 1.0) )
		return false;
	    return true;
	}
	else {
	    return !scaleShear.getOrig().isLengthPreserving();
	}
    }

    /////////////////////////////////////////////////////////////////////////
    // Pending Bits - are the media bits for scaled/unscaled pending?
    /////////////////////////////////////////////////////////////////////////
    private boolean pendbits(int index, boolean isScaling) {
	if( isScaling ) {
	    // 0x10000 is a private bit, outside the ImageObserver flag range. It records that the
	    // scaled copy is prepared, which is tracked apart from ALLBITS for the unscaled image.
	    if( (imageFlags[index] & 0x10000) != 0 )
		    return false;
	    return true;
	}
	else {
	    if( (imageFlags[index] & ImageObserver.ALLBITS) != 0 )
		    return false;
	    return true;
	}
    }
    
    /////////////////////////////////////////////////////////////////////////
    // checkMediaReady
    //
    // Determine whether media represented by this node is ready to render,
    // and define aspects of media required before rendering.
    /////////////////////////////////////////////////////////////////////////
    public synchronized boolean checkMediaReady(int requestedState,
						boolean fEnablePending) {

	
	if( fErrorInMedia )
	    return false;

	int numImages = images.size();
	// An empty sequence counts as ready.
	if( numImages <= 0 )
	    return true;

	// try to prepare media, in the case where there's a scale transform, and
	// we don't already have the scaled image
	if( requestedState != 0 ) {
	    boolean fAllReady = true, fPrepareMedia;
	    for(int loop = 0; loop < numImages; loop++) {
		fPrepareMedia = true;
		// for load behaviors 2 and 3 only check, without preparing,
		// unless state 2 is requested
		if( requestedState != 2 )
		    if( (loadBehavior == 2) ||
			(loadBehavior == 3) ) {
			fPrepareMedia = false;
		    }
		if( ! checkOrPrepare(loop, fPrepareMedia) )
		    fAllReady = false;
	    }
	    if( fAllReady )
		return true;
	}

	//  Now check how far along we are...
	boolean isScaling = isScaling();
	int index;
	boolean fReady = true;
	boolean fForceMediaServicing = false;
	
	// Behaviors 0 and 1 report not ready for any nonzero state unless the first pass found
	// everything ready. Behavior 2 needs frame 0 only. Behavior 3 is ready at once unless state 2
	// is requested.
	switch(loadBehavior) {
	case 0:
	case 1:
	    if( requestedState != 0 ) {
		fReady = false;
	    }
	    else {
		fForceMediaServicing = true;
	    }
	    break;
	    
	case 2:
	    if( requestedState == 2 ) {
		fForceMediaServicing = true;
		break;
	    }
	    else if( isScaling ) {
		if( (imageFlags[0] & 0x10000) == 0 )
		    fReady = false;
	    }
	    else {
		if( (imageFlags[0] & ImageObserver.ALLBITS) == 0 )
		    fReady = false;
	    }
	    break;
	    
	case 3:
	    if( requestedState == 2 )
		fForceMediaServicing = true;
	    break;
	}

	// Forced servicing requires every image, scaled or unscaled as appropriate, to have its bits.
	if( fForceMediaServicing ) {
	    for(index = 0; index < numImages; index++) {
		if( pendbits(index, isScaling) ) {
		    fReady = false;
		    break;
		}
	    }
	}
	if( fEnablePending & ! fReady ) 
	    fEnablePendingOnMedia = true;
	return fReady;
    }
    
    /////////////////////////////////////////////////////////////////////////
    // imageUpdate -- update the state of a given image.
    // Returns false once all images are loaded (or an error occurred),
    // true while more updates are needed.
    //
    // Note that the image *may request* but not *force* paints of the
    // currentImageIndex.
    //
    /////////////////////////////////////////////////////////////////////////
    public boolean imageUpdate(Image image, int infoflags,
			       int x, int y, int width, int height) {


	// realHeight is recorded when the height arrives. Later SOMEBITS updates report progress to
	// the player as rows delivered (y + height) out of realHeight.
	if((infoflags & ImageObserver.HEIGHT) != 0) {
	    realHeight = height;
	} else if( ((infoflags & ImageObserver.SOMEBITS) != 0) &&
		   (realHeight > 0) && (player != null) ) {
	    player.setFileStatus(name, image, y + height, realHeight);
	}

	boolean fDone = true;

	synchronized(this) {
	    int index;
	    Image imageI;
	    int nImages = images.size();

	    boolean fEnable = true;
	    // Once all sizes are known, the per-image size probing below is skipped.
	    if( fHaveAllDims ) // already have all dims
		fEnable = false;
	    boolean isScaling = isScaling();
	    boolean readyForNotify = true;

	    for(index = 0; index < nImages; index++ ) {
		imageI = (Image)images.elementAt(index);
		if( image == imageI ) {
		    // Keep track separately for scaled images:
		    if( ((imageFlags[index] & ImageObserver.ALLBITS) != 0) &&
			isScaling && ((infoflags & ImageObserver.ALLBITS) != 0) )
			imageFlags[index] |= 0x10000;
		    imageFlags[index] |= infoflags;
		    if( (infoflags & ImageObserver.ALLBITS) != 0 )
			imageFlags[index] |= ImageObserver.SOMEBITS;
		    if( isScaling && ((imageFlags[index] & 0x10000) == 0) &&
			((infoflags & ImageObserver.ALLBITS) != 0) &&
			(imageFlags[index] & (ImageObserver.WIDTH |
					      ImageObserver.HEIGHT)) ==
						(ImageObserver.WIDTH |
						 ImageObserver.HEIGHT))  {
			// Just loaded the image and need to prepare it:
			int scaledWidth, scaledHeight;
			if( Node.oldTrans() ) {
			    scaledWidth = Math.round(image.getWidth(this)*getXScale());
			    scaledHeight = Math.round(image.getHeight(this)*getYScale());
			}
			else {
			    Position scale = new Position(image.getWidth(this),
							  image.getHeight(this),0.0);
			    scaleShear.getOrig().transform(scale);
			    scaledWidth = (int)Math.round(scale.getX());
			    scaledHeight = (int)Math.round(scale.getY());
			}
			if( drawTarget.prepareImage(image, scaledWidth,
					  scaledHeight, this) ) {
			    imageFlags[index] |= 0x10000;
			}
		    }
		}
		/***
		 ** Now determine overall state.
		 **/
		if( (imageFlags[index] & ImageObserver.ERROR) != 0 ) {
		    // early out in case of images having errors.
		    fDone = true;
		    fErrorInMedia = true;
		    break;
		}
		if( isScaling ) {
		    if( (imageFlags[index] & 0x10000) == 0 )
			fDone = false;
		}
		else {
		    if( (imageFlags[index] & ImageObserver.ALLBITS) == 0 )
			fDone = false;
		}
		
		if( fEnable && ((imageFlags[index] & (ImageObserver.WIDTH |
				       ImageObserver.HEIGHT)) !=
		    (ImageObserver.WIDTH |
		     ImageObserver.HEIGHT)) ) {
		    checkOrPrepare(index, false);
		    if( (imageFlags[index] & (ImageObserver.WIDTH |
					      ImageObserver.HEIGHT)) !=
			        (ImageObserver.WIDTH |
				 ImageObserver.HEIGHT) ) {
			// Probing stops at the first image whose size is still unknown.
			fEnable = false;
		    }
		}
	    }

	    // While still loading, only notify for load behavior 2
	    // once the first frame is ready.
	    if( ! fDone ) {
		readyForNotify = false;
		if( loadBehavior == 2 ) {
		    if( isScaling ) {
			if( (imageFlags[0] & 0x10000) != 0 )
			    readyForNotify = true;
		    }
		    else {
			if( (imageFlags[0] & ImageObserver.ALLBITS) != 0 )
			    readyForNotify = true;
		    }
		}
	    }
	    if( readyForNotify ) {
		synchronized(this) {
		    if( fBlockedOnMedia )
			notifyAll();
		    else if( fEnablePendingOnMedia )
			enable();
		}
	    }
	}

	// we always have maxDims checked as we exit...
	if( ! fHaveAllDims )
	    setMaxDims();
       
	// Returning false tells AWT that this observer needs no more updates.
	if( fDone ) 
	    return false;
	return true;
    }

    /////////////////////////////////////////////////////////////////////////
    public void setLoadBehavior(int newLoadBehavior) {
	loadBehavior = newLoadBehavior;
    }

    public void setAutoCycle(boolean fAutoCycle) {
	fCycleIndex = fAutoCycle;
    }
    
    public synchronized void setCurrentFrame(int newCurrentIndex) {
	currentImageIndex = newCurrentIndex;
	// Any index past the end becomes -1, which render and getExtent treat as "nothing to draw".
	if( currentImageIndex >= images.size() )
	    currentImageIndex = -1;
    }

    public int getCurrentFrame() {
	return currentImageIndex;
    }
    
    public int getMediaDuration() {
	return mediaDuration;
    }

    public String getBase() {
	return imageObject.getBase();
    }
    
    public String getSource() {
	return imageObject.getSource();
    }

    public String getExtension() {
	return imageObject.getExtension();
    }

    public int getNFrames() {
	return images.size();
    }

    public int getSequenceType() {
	return (int)seqTypeProp.getOrigLong();
    }
    
    public int getPeriod() {
	return period;
    }

    public float getFrameRate() {
	return (float)fpsProp.getOrigDouble();
    }

    public synchronized void setFrameRate(float newFrameRate) {
	fpsProp.setOrigValue(newFrameRate);
	float absRate = Math.abs(newFrameRate);
	// A rate of 0 sets period to 1, so the division currTime/period in update() never divides by
	// zero.
	if( newFrameRate == 0.0f )
	    period = 1;
	else
	    period = (int)((1000.0f/absRate) + 0.5);
	updateMediaDur();
    }
    
    private void updateMediaDur() {
	int nImages = images.size();
	// A single image or none has no duration.
	if( nImages <= 1)
	    mediaDuration = 0;
	else
	    mediaDuration = (int)(nImages * 1000.0F/Math.abs((float)fpsProp.getOrigDouble()) + 0.5);
	resetTimes();
    }
    
    /////////////////////////////////////////////////////////////////////////
    // getMaxDimensions
    // Returns the scaled maximum dimensions of the images.
    /////////////////////////////////////////////////////////////////////////
    public Dimension getMaxDimensions(Dimension maxDimensions){
	maxDimensions.set(scaledDims);
	return maxDimensions;
    }

    ///////////////////////////////////////////////////////////////////////
    // getExtent
    ///////////////////////////////////////////////////////////////////////
    public Rectangle getExtent(Rectangle rect) {
	
	// With no current frame, rect becomes a zero-size box at the motion point, and null is
	// returned.
	if( currentImageIndex < 0 ) {
	    rect.reshape((int)getMotionPtX(),(int)getMotionPtY(), 0, 0);
	    return null;
	}
	
	Image image = (Image)images.elementAt(currentImageIndex);
	int width = (int)(image.getWidth(null)*getXScale());
	int height = (int)(image.getHeight(null)*getYScale());
	// width >> 1 halves the width, so the image is centred on the motion point. For example, a
	// width of 31 gives an offset of 15.
	if( centerPos ) {
	    rect.x = (int)getMotionPtX() - (width >> 1);
	    rect.y = (int)getMotionPtY() - (height >> 1);
	}
	else {
	    rect.x = (int)getMotionPtX() + bbox.x;
	    rect.y = (int)getMotionPtY() + bbox.y;
	}
	rect.width = width;
	rect.height = height;
	return rect;
    }
    
    public void setExtent(int x, int y, int width, int height) {
	// Non-positive sizes are ignored entirely, so no scale of zero or below is derived.
	if( (width <= 0) || (height <= 0) )
	    return;
	super.setExtent(x, y, width, height);
	if( currentImageIndex < 0 )
	    return;
	Image image = (Image)images.elementAt(currentImageIndex);
	// The scale is the requested size divided by the current frame's natural size. For example,
	// 200 / 100 gives 2.0. While that size is not yet known (-1) the scale is left as it is.
	if( (image.getWidth(null) <= 0) || (image.getHeight(null) <= 0) )
	    return;
	setScaleOriginal(width/(float)image.getWidth(null),
			 height/(float)image.getHeight(null));
    }
    
    ///////////////////////////////////////////////////////////////////////
    // Update
    //
    // Description:  Update the current frame index, given the current time.
    // Note image flags actually get set in imageUpdate.
    ///////////////////////////////////////////////////////////////////////
    public synchronized boolean update(int uFlags, float time, Vector timedActions) {

	if( (! fInitialized) || fErrorInMedia )
	    return false;

	boolean needsUpdate = super.update(uFlags, time, timedActions );

	if( fCycleIndex ) {
	    int nImages = images.size();
	    if( nImages == 0 )
		    return needsUpdate;
	    else {
		int loadedIndex;
		if( nImages == 1 )
		    loadedIndex = 0;
		else {
		    int currTime = this.time;
		    if( fMediaLoops )
			currTime = currTime % mediaDuration;
		    // Worked example: time 2300 ms, period 200, 10 frames, looping over a duration of 2000
		    // ms. 2300 % 2000 = 300, and 300 / 200 gives frame 1. A negative rate turns this into
		    // frame 10 - 1 - 1 = 8.
		    loadedIndex = currTime/period;
		    // Without looping, the time can run past the last frame, so the index is held at the
		    // final frame.
		    if( loadedIndex >= nImages )
			loadedIndex = nImages - 1;
		    if( ((float)fpsProp.getOrigDouble()) < 0.0f )
			loadedIndex = nImages - 1 - loadedIndex;

		    // If the frame isn't ready yet, show the nearest ready frame...
		    if( (loadBehavior == 2) &&
			! (( isScaling() && ((imageFlags[loadedIndex] & 0x10000) != 0))  ||
			   ( ((imageFlags[loadedIndex] & ImageObserver.ALLBITS) != 0) && 
			     ! isScaling() )) ) {
			boolean isScaling = isScaling();
			int index;
			// Searches outward from the wanted frame at growing distance, checking below before
			// above at each step. It stops at a distance equal to loadedIndex, so when loadedIndex
			// is 0 no other frame is tried and the unready frame stays selected.
			for(int i = 1; i <= loadedIndex; i++ ) {
			    index = loadedIndex - i;
			    if( index >= 0 ) {
				// Keep track separately for scaled images...
				if( isScaling ) {
				    if( ((imageFlags[index] & 0x10000) != 0)) {
					loadedIndex = index;
					break;
				    }
				}
				else if((imageFlags[index] & ImageObserver.ALLBITS) != 0) {
				    loadedIndex = index;
				    break;
				}
			    }
			    index = loadedIndex + i;
			    if( index < nImages ) {
				// Keep track separately for scaled images...
				if( isScaling ) {
				    if((imageFlags[index] & 0x10000) != 0) {
					loadedIndex = index;
					break;
				    }
				}
				else if((imageFlags[index] & ImageObserver.ALLBITS) != 0) {
				    loadedIndex = index;
				    break;
				}
			    }
			}
		    }
		}

		// A change of frame returns true so the caller repaints.
		if( loadedIndex != currentImageIndex ) {
		    currentImageIndex = loadedIndex;
		    return true;
		}
		else if( (imageFlags[loadedIndex] & (ImageObserver.ALLBITS | ImageObserver.SOMEBITS)) == ImageObserver.SOMEBITS ) {
		    // New bits arrived for the current frame: clear the
		    // flag and request a repaint.
		    imageFlags[loadedIndex] &= ~ ImageObserver.SOMEBITS;
		    return true;
		}
	    }
	}
	return needsUpdate;
    }
    
    
    ///////////////////////////////////////////////////////////////////////
    // render
    //
    /////////////////////////////////////////////////////////////////////////
    public void render(RenderContext rc, Vector clippingRectangles) {
	// don't render if there are local exceptions
	if( (! fInitialized) || fErrorInMedia )
	    return;

	// don't render if we have an invalid current image index...
	if( currentImageIndex < 0 )
	    return;
	
	Image image;
	try {
	    image = (Image)images.elementAt(currentImageIndex);
	}
	catch(ArrayIndexOutOfBoundsException ex) {
	    return;
	}

	float scaleX = 0.0f;
	float scaleY = 0.0f;

	if( Node.oldTrans() ) {
	    scaleX = getXScale();
	    scaleY = getYScale();
	    getExtent(currExt);
	}
	else {
	    Position scaling = new Position(1.0, 1.0, 1.0);
	    scaleShear.getCurr().transform(scaling);
	    scaleX = (float)scaling.getX();
	    scaleY = (float)scaling.getY();
	}

	Node absParent = (Node)getAbsParent();
	
	// With clipping rectangles, the union of their overlaps with this actor's box becomes the clip
	// of a copy of the graphics context. rc.gc itself is left unclipped.
	if( clippingRectangles != null) {
	    // Clip test should include search over all test
	    // rectangles...
	    int nRects = clippingRectangles.size();
	    boolean isFirst = true;
	    
	    if( Node.oldTrans() ) {
		pt.move(0.0, 0.0, 0.0);
		localToAncestorPos(pt, absParent);
		clipTest.reshape((int)pt.getX(),(int)pt.getY(),
			 currExt.width, currExt.height);
	    }
	    else {
		Cube ext = new Cube(localExtent);
		TransformMatrix m = new TransformMatrix();
		localToPixelMap(m);
		m.transform(ext);
		clipTest.reshape((int)(ext.getX() - absParent.localExtent.getX()),
				 (int)(ext.getY() - absParent.localExtent.getY()),
				 (int)ext.getWidth(), (int)ext.getHeight());
	    }
	    Rectangle rect;
	    for(int loop = 0; loop < nRects; loop++) {
		try {
		    rect = (Rectangle)clippingRectangles.elementAt(loop);
		}
		catch(ArrayIndexOutOfBoundsException ex) {
		    return;
		}
		if( rect.intersects(clipTest) ) {
		    if( isFirst ) {
			isFirst = false;
			Rectangle overlap = rect.intersection(clipTest);
			drawRect.reshape(overlap.x, overlap.y, overlap.width,
				     overlap.height);
		    }
		    else {
			drawRect.add(rect.intersection(clipTest));
		    }
		}
	    }
	    // With no clip area over this actor's box there is nothing to draw.
	    if( isFirst )
		return;
	    
	    Graphics graf = rc.gc.create();


	    if( Node.oldTrans() ) {
		pt.move(drawRect.x, drawRect.y, 0.0);
		((Actor)getParent()).ancestorToLocalPos(pt, absParent);
		graf.clipRect((int)pt.getX(), (int)pt.getY(),
			      drawRect.width, drawRect.height);
	    }
	    else {
		graf.clipRect(drawRect.x, drawRect.y,
			      drawRect.width, drawRect.height);
	    }

	    int width, height;
	    if( ((scaleX == 1.0) && (scaleY == 1.0)) ||
		((width = image.getWidth(null)) == -1) ||
		((height =  image.getHeight(null)) == -1) ) {
		if( Node.oldTrans() ) {
		    graf.drawImage(image, currExt.x, currExt.y, null);
		}
		else {
		    Cube ext = new Cube(localExtent);
		    TransformMatrix m = new TransformMatrix();
		    localToPixelMap(m);
		    m.transform(ext);
		    graf.drawImage(image, (int)(ext.getX() - absParent.localExtent.getX()),
				   (int)(ext.getY() - absParent.localExtent.getY()), null);
		}
	    }
	    else {
		if( Node.oldTrans() ) {
		    graf.drawImage(image, currExt.x, currExt.y,
				   Math.round(width*scaleX),
				   Math.round(height*scaleY), null);
		}
		else {
		    Cube ext = new Cube(localExtent);
		    TransformMatrix m = new TransformMatrix();
		    localToPixelMap(m);
		    m.transform(ext);
		    graf.drawImage(image, (int)(ext.getX() - absParent.localExtent.getX()),
				   (int)(ext.getY() - absParent.localExtent.getY()),
				   (int)ext.getWidth(), (int)ext.getHeight(), null);
		}
	    }
	    // Releases the copy made by create(). rc.gc keeps its own state.
	    graf.dispose();
	}
	else {
	    int width, height;
	    if( ((scaleX == 1.0) && (scaleY == 1.0)) ||
		((width = image.getWidth(null)) == -1) ||
		((height =  image.getHeight(null)) == -1) ) {
		if( Node.oldTrans() ) {
		    rc.gc.drawImage(image, currExt.x, currExt.y, null);
		}
		else {
		    Cube ext = new Cube(localExtent);
		    TransformMatrix m = new TransformMatrix();
		    localToPixelMap(m);
		    m.transform(ext);
		    rc.gc.drawImage(image, (int)(ext.getX() - absParent.localExtent.getX()),
				   (int)(ext.getY() - absParent.localExtent.getY()), null);
		}
	    }
	    else {
		if( Node.oldTrans() ) {
		    rc.gc.drawImage(image, currExt.x, currExt.y,
				Math.round(width*scaleX),
				Math.round(height*scaleY), null);
		}
		else {
		    Cube ext = new Cube(localExtent);
		    TransformMatrix m = new TransformMatrix();
		    localToPixelMap(m);
		    m.transform(ext);
		    rc.gc.drawImage(image, (int)(ext.getX() - absParent.localExtent.getX()),
				   (int)(ext.getY() - absParent.localExtent.getY()),
				   (int)ext.getWidth(), (int)ext.getHeight(), null);
		}
	    }
	}
    }
    /////////////////////////////////////////////////////////////////////////
    // postScan
    //  -- create and initialize MediaManager for a given new actor/imageseq
    /////////////////////////////////////////////////////////////////////////
    public void postScan(Applet base, Component scanTarget) {
	super.postScan(base, scanTarget);
	manager = new MediaManager(scanTarget);
	drawTarget = scanTarget;
	// Setup failures are not reported here. The actor then keeps whatever image list it already
	// had.
	try {
	    setupImages((int)nFramesProp.getOrigLong());
	}
	catch(Exception ex) {
	    // setup failures are ignored here
	}
	// Reapplied after setup so that period and mediaDuration reflect the image count just loaded.
	setFrameRate((float)fpsProp.getOrigDouble());
    
    }
    
    /////////////////////////////////////////////////////////////////////////
    // scan
    /////////////////////////////////////////////////////////////////////////
    public void scan(ScanFile scanFile,
		     Applet base, 
		     Component scanTarget,
		     boolean fScanClosingParen,
		     boolean fScanProperties,
		     boolean fScanNodeOnly) 
	throws MalformedURLException, FileNotFoundException, JackException
    {
	try {
	    boolean fUseURLBase = false;
	    String absoluteURLBase = null;
	    String relativeURLBase = null;
	    String extension = null;
	    float frameRate = 0.0f;
	    
	    if( fScanProperties ) {
		super.scan(scanFile, base, scanTarget, false, 
		    true, false);
		
		if( scanFile.tryString("nFrames") ) {
		    nFramesProp.setOrigValue(scanFile.scanInt());
		    
		    fUseURLBase = scanFile.matchBoolean("useURLBase");
		    seqTypeProp.setOrigValue(scanFile.matchInt("seqType"));
		    // One frame or fewer is always treated as separate files, so no strip split is
		    // attempted.
		    if( (int)nFramesProp.getOrigLong() <= 1) // safeties...
			seqTypeProp.setOrigValue((long)SEPARATE_FILES);
		    
		    if( scanFile.tryString("width") )
			savedWidth.setOrigValue(scanFile.scanInt());
		    if( scanFile.tryString("height") )
			savedHeight.setOrigValue(scanFile.scanInt());
		    // The value is read only to move the scanner past it. loadBehavior itself is not
		    // changed.
		    if( scanFile.tryString("loadBehavior") )
			scanFile.scanInt(); // value is ignored
		    frameRate = scanFile.matchFloat("fps");
		    fpsProp.setOrigValue(frameRate);
		    if( frameRate == 0.0f )
			period = 1;
		    else
			period = (int)((1000.0f/Math.abs(frameRate)) + 0.5);

		    absoluteURLBase = scanFile.matchString("base");
		    relativeURLBase = scanFile.matchString("source");
		    
		    if( scanFile.tryString("extension") ) {
			extension = scanFile.scanString();
			// The literal text "null" in the file stands for no extension.
			if( extension.equals("null") )
			    extension = null;
		    }

		    // manage/set Frames properties
		    if( (base == null) && fUseURLBase ) {
			imageObject.setValues(absoluteURLBase,
					      relativeURLBase, extension);
		    }
		    else {
			imageObject.setValues(scanFile.getDocumentBase().toString(),
					      relativeURLBase, extension);
		    }
		    // A strip is a single file, so the file count is 1 whatever the frame count.
		    imageObject.setNumFiles(((int)seqTypeProp.getOrigLong() == 
					      SEPARATE_FILES)?
					   (int)nFramesProp.getOrigLong(): 1);

		    // Know it here, since we know NFrames...
		    manager = new MediaManager(scanTarget);
		    drawTarget = scanTarget;
		    setupImages((int)nFramesProp.getOrigLong());
		}
	    }
	    if( fScanNodeOnly )
		super.scan(scanFile, base, scanTarget, false, false, true );
	    if( ! fScanClosingParen )
		return;
	    scanFile.passChar('}');
	}
	catch(IOException e) {
	    // The message is printed and the same message is rethrown as a JackException.
	    System.out.println("Bad scan for ImageSequence: " + e.getMessage());
	    throw new JackException("Bad scan for ImageSequence: " +
				    e.getMessage());
	}
    }
}
