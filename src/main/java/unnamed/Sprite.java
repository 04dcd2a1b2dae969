/*
 * Draws one animation frame from a larger image and tests box overlap with other sprites.
 * frameOrder maps the step frameIndex to a row of frameOffsets, and that row's x and y are
 * subtracted from the position so the wanted frame falls inside a clip of frame size at posX,
 * posY. The hit box is relative to the position and defaults to the whole frame.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
	public int frameIndex;
	public Image image;
	private int offsetX;
	private int offsetY;
	private int width;
	private int height;
	public int[] frameOrder;
	public int posX;
	public int posY;
	public int hitX;
	public int hitY;
	public int hitWidth;
	public int hitHeight;
	public byte[][] frameOffsets;

	public Sprite( final Image image, final int frameWidth, final int frameHeight, final Canvas c, final byte[][] frameOffsets ) {
		this.image = image;
		width = frameWidth;
		height = frameHeight;
		this.frameOffsets = frameOffsets;
		this.hitWidth = frameWidth;
		this.hitHeight = frameHeight;
		// The default order shows each frame row once, in row order; setFrameOrder replaces it and
		// restarts at step 0.
		frameOrder = new int[frameOffsets.length];
		for( int i = 0; i < frameOrder.length; i++ ) {
			frameOrder[i] = i;
		}

	}

	public final void setFrameOrder( final int[] frameOrder ) {
		this.frameOrder = frameOrder;
		this.frameIndex = 0;
	}

	public final void nextFrame() {
		frameIndex++;
		// Wraps to the first step: with three steps the index goes 0, 1, 2, 0.
		frameIndex %= frameOrder.length;
	}

	public void draw( final Graphics g ) {
		// The clip hides the rest of the image, so only the current frame shows; anchor 20 is
		// top-left.
		g.setClip( posX, posY, width, height );
		g.drawImage( this.image, this.posX - this.frameOffsets[this.frameOrder[frameIndex]][0], this.posY - this.frameOffsets[this.frameOrder[frameIndex]][1], 20 );
	}

	public final boolean collidesWith( final Sprite s ) {
		// On each axis the boxes overlap when one box's start lies within the other's span;
		// touching edges count as a collision.
		if( ( ( ( posX + hitX + hitWidth >= s.posX + s.hitX ) && ( posX + hitX <= s.posX + s.hitX ) ) ||
		( ( posX + hitX <= s.posX + s.hitX + s.hitWidth ) && ( posX + hitX >= s.posX + s.hitX ) ) ) &&
		( ( ( posY + hitY + hitHeight >= s.posY + s.hitY ) && ( posY + hitY <= s.posY + s.hitY ) ) ||
		( ( posY + hitY <= s.posY + s.hitY + s.hitHeight ) && ( posY + hitY >= s.posY + s.hitY ) ) ) ) { return true; }
		return false;

	}

	public final void setHitBox( final int x, final int y, final int width, final int height ) {
		hitX = x;
		hitY = y;
		hitWidth = width;
		hitHeight = height;
	}

	public final void setOffset( final int x, final int y ) {
		offsetX = x;
		offsetY = y;
	}

	public final void setPositionFromOffset( final int referenceX, final int referenceY ) {
		// The stored offset is the point of the sprite that lands on the reference point.
		posX = referenceX - offsetX;
		posY = referenceY - offsetY;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final void setPosition( final int x, final int y ) {
		posX = x;
		posY = y;
	}

	public final void move( final int x, final int y ) {
		posX += x;
		posY += y;
	}

}
