package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RegionSprite extends Sprite {

	public int speed;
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
	 * Moves the first item that touches this sprite into placed,
	 * if it is of type 8 and also touches a target not yet hit,
	 * or else into trail.
	 */
	public final boolean resolveContacts( final Vector items, final Vector trail, final Vector targets, final Vector placed ) {
		for( int i = 0; i < items.size(); i++ ) {
			if( collidesWith( (Mover)items.elementAt( i ) ) ) {
				for( int j = 0; j < targets.size(); j++ ) {
					if( ( (Mover)items.elementAt( i ) ).collidesWith( (Mover)targets.elementAt( j ) ) ) {
						// skip targets that were already hit
						if( ( (Mover)targets.elementAt( j ) ).hit ) { continue; }
						if( ( (Mover)items.elementAt( i ) ).type == 8 ) {
							// save target index and move the item to the placed items
							( (Mover)items.elementAt( i ) ).hitIndex = j;
							placed.addElement( items.elementAt( i ) );
							items.removeElementAt( i );
							// mark the target as hit
							( (Mover)targets.elementAt( j ) ).hit = true;
							( (Mover)targets.elementAt( j ) ).setFrameOrder( new int[1] );
							return true;
						}
					}
				}
				trail.addElement( items.elementAt( i ) );
				items.removeElementAt( i );
				return true;
			}
		}
		return false;

	}

}
