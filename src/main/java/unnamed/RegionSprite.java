package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RegionSprite extends Sprite {

	public int index;
	public int width2;
	public int height2;
	public int mode;

	public RegionSprite( final Image i, final int w, final int h, final Canvas c, final byte[][] offsets ) {
		super( i, w, h, c, offsets );
		this.width2 = w;
		this.height2 = h;
	}

	public final void draw( final Graphics g ) {
		//normal
		if( mode == 0 ) {
			g.setClip( posX, posY, width2, height2 );
			g.drawImage( this.image, this.posX - this.frameOffsets[this.frameOrder[frameIndex]][0], this.posY - this.frameOffsets[this.frameOrder[frameIndex]][1], 20 );
		}
		//flipped horizontally
		else if( mode == 1 ) {
			g.drawRegion( image, frameOffsets[this.frameOrder[frameIndex]][0], this.frameOffsets[this.frameOrder[frameIndex]][1], width2, height2, 2, posX, posY, 20 );
		}
	}

	/*
	 * Moves the first sprite of group1 that touches this sprite into group4,
	 * if it is of type 8 and also touches a sprite of group3 not yet hit,
	 * or else into group2.
	 */
	public final boolean resolveContacts( final Vector group1, final Vector group2, final Vector group3, final Vector group4 ) {
		for( int i = 0; i < group1.size(); i++ ) {
			if( collidesWith( (Mover)group1.elementAt( i ) ) ) {
				for( int j = 0; j < group3.size(); j++ ) {
					if( ( (Mover)group1.elementAt( i ) ).collidesWith( (Mover)group3.elementAt( j ) ) ) {
						// skip targets that were already hit
						if( ( (Mover)group3.elementAt( j ) ).hit ) { continue; }
						if( ( (Mover)group1.elementAt( i ) ).type == 8 ) {
							// save target index and move the sprite to the hits vector
							( (Mover)group1.elementAt( i ) ).hitIndex = j;
							group4.addElement( group1.elementAt( i ) );
							group1.removeElementAt( i );
							// mark the target as hit
							( (Mover)group3.elementAt( j ) ).hit = true;
							( (Mover)group3.elementAt( j ) ).setFrameOrder( new int[1] );
							return true;
						}
					}
				}
				group2.addElement( group1.elementAt( i ) );
				group1.removeElementAt( i );
				return true;
			}
		}
		return false;

	}

}
