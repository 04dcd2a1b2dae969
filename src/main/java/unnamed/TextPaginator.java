/*
 * Loads a block of text from a resource, splits it into lines and pages that fit a pixel area, and
 * draws one page or a scrolling view of all lines. Calls must come in order: loadText fills text
 * and textLength, layout (which throws NullPointerException without text) fills the line and page
 * arrays and counts, and paint or paintAligned reads them. Line and page numbers are 1-based:
 * pageStarts holds the number of each page's first line, and line n spans lineStarts[n - 1] up to,
 * but not including, lineEnds[n - 1]. A backslash followed by n or p in the text forces a new line
 * or a new page.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPaginator {
	/**
	 * Token letters chosen by loadText's type argument; the loaded section is the text between two
	 * closing tags spelled with this token.
	 */
	public static final char[][] tagNames = { {
		'H'
	}, {
		'A'
	}, {
		'S'
	}, {
		'P'
	}, {
		'E'
	}, {
		'D'
	} };

	/**
	 * Second character of the two-character markers backslash-n (new line) and backslash-p (new
	 * page) recognised by layout.
	 */
	public static final char[] breakChars = { 'n', 'p' };

	public int pageCount;
	private int lineCount;
	private char[] text;
	
	private int areaWidth;
	private int areaHeight;
	private int totalHeight;
	private int lineSpacing;
	private int alignMode;
	private int textLength;

	private int[] lineStarts;
	private int[] lineEnds;
	private int[] pageStarts;
	private int[] pageBreaks;

	private int scrollPos;
	private int wrapMode;

	public TextPaginator( final int lineSpacing, final int wrapMode ) {
		// Stored as the given spacing plus 3; layout starts each page's height count at the given
		// value and then adds this full spacing per line.
		this.lineSpacing = lineSpacing + 3;
		this.wrapMode = wrapMode;
	}

	public final void reset() {
		this.textLength = 0;
		this.text = null;
		this.lineStarts = null;
		this.pageStarts = null;
		// -1 makes the next scrolling paint start over at lineSpacing.
		this.scrollPos = -1;
	}

	public final void paintAligned( final Graphics g, final int page, final int x, final int y, final int alignment ) {
		this.alignMode = alignment;
		this.paint( g, page, x, y );
	}

	public final void paint( final Graphics g, final int page, final int x, final int y ) {
		int ypos = y;
		final int xpos = x;
		int startLine;
		int endLine;
		int center;
		final char[] pageText = this.text;
		startLine = this.pageStarts[page - 1];
		endLine = page < this.pageCount ? this.pageStarts[page] - 1 : this.lineCount;
		final Font f = g.getFont();
		int start, width;

		switch( this.alignMode ) {
			case 3:	// centered
				// The do-while draws startLine through endLine inclusive, since the test uses the
				// value before the increment; empty lines only advance ypos.
				do {
					start = this.lineStarts[startLine - 1];
					if( ( width = this.lineEnds[startLine - 1] - start ) != 0 ) {
						// Centres the line in areaWidth: a 60-pixel line in a 100-pixel area
						// starts at x + 20.
						center = xpos + ( this.areaWidth - f.charsWidth( pageText, start, width ) ) / 2;
						g.drawChars( pageText, start, width, center, ypos, 20 );
					}
					ypos += this.lineSpacing;
				}
				while( startLine++ < endLine );
				return;

			case 4: {	// centered, scrolling up through all lines
				int line = this.pageStarts[0];
				final int lastLine = this.lineCount;
				final int bottom = y + this.areaHeight;
				int nextPos;
				// scrollPos grows by one pixel per paint; once it passes totalHeight + areaHeight,
				// or after reset, it restarts at lineSpacing.
				if( this.scrollPos >= 0 && this.scrollPos <= this.totalHeight + this.areaHeight ) {
					this.scrollPos = nextPos = this.scrollPos + 1;
				}
				else {
					nextPos = this.lineSpacing;
				}
				this.scrollPos = nextPos;
				int scrollY = bottom - this.scrollPos;
				g.setClip( xpos, y, this.areaWidth, this.areaHeight );
				do {
					start = this.lineStarts[line - 1];
					// Only lines at least partly inside the clip area are drawn.
					if( ( width = this.lineEnds[line - 1] - start ) != 0 && scrollY > y - this.lineSpacing && scrollY < bottom ) {
						center = xpos + ( this.areaWidth - f.charsWidth( pageText, start, width ) ) / 2;
						g.drawChars( pageText, start, width, center, scrollY, 20 );
					}
					scrollY += this.lineSpacing;
				}
				while( line++ < lastLine );
				return;
			}

			default:
				do {
					start = this.lineStarts[startLine - 1];
					if( ( width = this.lineEnds[startLine - 1] - start ) != 0 ) {
						g.drawChars( pageText, start, width, xpos, ypos, 20 );
					}
					ypos += this.lineSpacing;
				}
				while( startLine++ < endLine );
				return;
		}
	}

	public final void layout( final Font f, final int alignment, final int width, final int height ) {
		if( this.text == null ) { throw new NullPointerException(); }

		this.areaWidth = width;
		this.areaHeight = height;
		final char[] rawtext = this.text;
		final int align = this.alignMode = alignment;

		// Fixed work capacity of 100 lines and 30 pages; longer text indexes past these arrays and
		// throws ArrayIndexOutOfBoundsException.
		int[] tempstarts = new int[100];
		int[] tempEnds = new int[100];
		int[] temppagestarts = new int[30];
		int[] temppagebreaks = new int[100];

		int t2 = 0;
		int x = 0;
		int end = 0;
		int pagebreakindex = 0;
		int y = height;		// force initial page break
		final int len = this.textLength;
		boolean breakfound = false;
		boolean insertpage = true;
		final int breakx = width;

		switch( align ) {
			case 2:
				if( this.wrapMode == 0 ) {
					while( end < len ) {
						tempstarts[t2++] = end;
						// Enough room for another line?
						if( y >= height ) {
							// Stores the 1-based number of the line just started as the page's
							// first line, and restarts the height count at the spacing given to
							// the constructor.
							temppagestarts[x++] = t2;
							y = lineSpacing - 3;
							if( insertpage ) {
								// pageBreaks records the page numbers opened for the first page or
								// by a backslash-p marker, not those opened because the area
								// filled.
								temppagebreaks[pagebreakindex++] = x;
								insertpage = false;
							}
						}
						// Character wrap: characters are taken until the summed width reaches
						// breakx or the text ends, so a line may split a word.
						for( int linewidth = f.charWidth( rawtext[end] ); linewidth < breakx && end < len; linewidth += f.charWidth( rawtext[end
							< len ? end : len - 1] ) ) {
							// Line (\n) and page (\p) breaks written into the text,
							// the break characters themselves are not printed.
							if( rawtext[end++] == '\\' ) {
								final char next = rawtext[end];
								if( next == breakChars[0] ) {
									end++;
									breakfound = true;
									break;
								}
								if( next == breakChars[1] ) {
									end++;
									breakfound = true;
									y = height;
									insertpage = true;
									break;
								}
							}
						}

						// After a marker, end is past its letter, so end - 2 is the backslash and
						// the marker stays out of the line. Example: in a, b, backslash, n, c the
						// line covers indices 0-1 and the next line starts at 4.
						tempEnds[t2 - 1] = ( breakfound ) ? end - 2 : end;
						breakfound = false;
						y += lineSpacing;
					}
				}
				else {
					// Word wrap: start is where the next line will begin and lineEnd where the
					// current one ends; both move at each space, so the line breaks at the last
					// space that fits.
					int start = 0;
					int lineEnd = 0;
					int wordwidth = 0;
					while( end < len ) {
						tempstarts[t2++] = start;
						// Enough room for another line?
						if( y >= height ) {
							temppagestarts[x++] = t2;
							y = lineSpacing - 3;
							if( insertpage ) {
								temppagebreaks[pagebreakindex++] = x;
								insertpage = false;
							}
						}
						int linewidth = 0;
						while( end < len ) {
							final char c = rawtext[end++];
							if( c == ' ' ) {
								// word doesn't fit
								if( linewidth + wordwidth > breakx ) {
									break;
								}
								linewidth += wordwidth;
								wordwidth = 0;
								start = end;
								lineEnd = end - 1;
							}
							else if( c == '\\' ) {
								final char next = rawtext[end];
								if( next == breakChars[0] ) {
									end++;
									breakfound = true;
									start = end;
									lineEnd = end - 2;
									wordwidth = 0;
									break;
								}
								if( next == breakChars[1] ) {
									end++;
									y = height;
									breakfound = true;
									insertpage = true;
									start = end;
									lineEnd = end - 2;
									wordwidth = 0;
									break;
								}
							}
							wordwidth += f.charWidth( rawtext[end < len ? end : len - 1] );
						}
						// Text that ends without a marker closes the line at len, keeping the last
						// word even when no space follows it.
						if( end >= len && !breakfound ) {
							lineEnd = len;
						}
						breakfound = false;
						tempEnds[t2 - 1] = lineEnd;
						y += lineSpacing;
					}
				}

				this.lineStarts = new int[t2];
				System.arraycopy( tempstarts, 0, this.lineStarts, 0, t2 );

				this.lineEnds = new int[t2];
				System.arraycopy( tempEnds, 0, this.lineEnds, 0, t2 );

				this.pageStarts = new int[x];
				System.arraycopy( temppagestarts, 0, this.pageStarts, 0, x );

				this.pageBreaks = new int[pagebreakindex];
				System.arraycopy( temppagebreaks, 0, this.pageBreaks, 0, pagebreakindex );

				this.lineCount = t2;
				this.pageCount = x;
				// Height of all lines plus 10, the distance scrolling mode travels before it
				// restarts.
				this.totalHeight = ( lineSpacing * this.lineCount ) + 10;
				return;

			default:
				// Same passes as case 2, except that no pageBreaks are recorded.
				if( this.wrapMode == 0 ) {
					while( end < len ) {
						tempstarts[t2++] = end;
						// Enough room for another line?
						if( y >= height ) {
							temppagestarts[x++] = t2;
							y = lineSpacing - 3;
						}
						for( int linewidth = f.charWidth( rawtext[end] ); linewidth < breakx && end < len; linewidth += f.charWidth( rawtext[end
							< len ? end : len - 1] ) ) {
							if( rawtext[end++] == '\\' ) {
								final char next = rawtext[end];
								if( next == breakChars[0] ) {
									end++;
									breakfound = true;
									break;
								}
								if( next == breakChars[1] ) {
									end++;
									breakfound = true;
									y = height;
									break;
								}
							}
						}

						tempEnds[t2 - 1] = ( breakfound ) ? end - 2 : end;
						breakfound = false;
						y += lineSpacing;
					}
				}
				else {
					int start = 0;
					int lineEnd = 0;
					int wordwidth = 0;
					while( end < len ) {
						tempstarts[t2++] = start;
						// Enough room for another line?
						if( y >= height ) {
							temppagestarts[x++] = t2;
							y = lineSpacing - 3;
						}
						int linewidth = 0;
						while( end < len ) {
							final char c = rawtext[end++];
							if( c == ' ' ) {
								// word doesn't fit
								if( linewidth + wordwidth > breakx ) {
									break;
								}
								linewidth += wordwidth;
								wordwidth = 0;
								start = end;
								lineEnd = end - 1;
							}
							else if( c == '\\' ) {
								final char next = rawtext[end];
								if( next == breakChars[0] ) {
									end++;
									breakfound = true;
									start = end;
									lineEnd = end - 2;
									wordwidth = 0;
									break;
								}
								if( next == breakChars[1] ) {
									end++;
									y = height;
									breakfound = true;
									start = end;
									lineEnd = end - 2;
									wordwidth = 0;
									break;
								}
							}
							wordwidth += f.charWidth( rawtext[end < len ? end : len - 1] );
						}
						if( end >= len && !breakfound ) {
							lineEnd = len;
						}
						breakfound = false;
						tempEnds[t2 - 1] = lineEnd;
						y += lineSpacing;
					}
				}

				this.lineStarts = new int[t2];
				System.arraycopy( tempstarts, 0, this.lineStarts, 0, t2 );

				this.lineEnds = new int[t2];
				System.arraycopy( tempEnds, 0, this.lineEnds, 0, t2 );

				this.pageStarts = new int[x];
				System.arraycopy( temppagestarts, 0, this.pageStarts, 0, x );

				this.lineCount = t2;
				this.pageCount = x;
				this.totalHeight = ( lineSpacing * this.lineCount ) + 10;
				return;
		}
	}

	public final void loadText( final String resName, final int type, final String extra ) {
		try{
			final DataInputStream is = new DataInputStream( getClass().getResourceAsStream( resName ) );
			// type indexes tagNames; for type 5 the extra string is appended to the letter,
			// forming a longer token.
			int tempLength = tagNames[type].length;
			char[] token = null;
			if( type == 5 ) {
				final int srcLength = tempLength;
				tempLength += extra.length();
				token = new char[tempLength];
				System.arraycopy( tagNames[type], 0, token, 0, srcLength );
				System.arraycopy( extra.toCharArray(), 0, token, srcLength, extra.length() );
			}
			else {
				token = new char[tempLength];
				System.arraycopy( tagNames[type], 0, token, 0, tempLength );
			}
			int tLen = 0;
			boolean within_tag = false;
			boolean after_tag = false;

			// A closing tag may hold at most 10 characters including the '>', and the kept text at
			// most 1024 characters.
			final char[] chunk = new char[10];
			final char[] text = new char[1024];

			int chunkLen = 0;
			int strLen = 0;
			char c;

			// the first character is skipped
			readChar( is );

			try {
				while( true ) {
					c = readChar( is );
					// Line breaks in the resource are dropped; only the backslash markers break
					// lines in layout.
					if( c == '\n' || c == '\r' ) {
						continue;
					}
					if( c == '<' ) {
						if( ( c = readChar( is ) ) == '/' ) {
							do {
								chunk[chunkLen++] = readChar( is );
							}
							while( chunk[chunkLen - 1] != '>' );
							// The decrement drops the '>' before comparing; a closing tag equal to
							// the token opens the section the first time and ends it the second
							// time.
							if( --chunkLen == token.length ) {
								for( int i = 0; i < chunkLen; i++ ) {
									if( chunk[i] != token[i] ) {
										chunkLen = 0;
										break;

									}
								}

								if( chunkLen != 0 ) {
									if( within_tag ) {
										after_tag = true;
									}
									else {
										within_tag = true;
									}

								}
							}
							chunkLen = 0;
						}

					}
					else if( within_tag ) {
						// tLen becomes 1 only at the first ordinary character after the opening
						// tag, so the characters of the tag itself are not kept.
						tLen = 1;
					}
					if( !within_tag || tLen == 0 ) {
						continue;
					}
					if( after_tag ) {
						break;
					}
					text[strLen++] = c;

				}
			}
			catch( final EOFException e ) {
			}

			is.close();
			this.text = null;
			final char[] temp;
			// Copies the collected characters into an array of exact length; reaching the end of
			// the resource before a second closing tag keeps whatever was collected.
			this.textLength = strLen;
			temp = new char[textLength];
			System.arraycopy( text, 0, temp, 0, textLength );
			this.text = temp;
			System.gc();
			}
		catch( final IOException e ) {
			// I/O failures surface as IllegalArgumentException.
			throw new IllegalArgumentException();
			
		}

	}

	public static final char readChar( final DataInputStream in )
			throws IOException {
		// Two bytes per character, low byte first: bytes 0x41, 0x00 give 'A'. A -1 from either
		// read means end of stream.
		final int ch1 = in.read();
		final int ch2 = in.read();
		if( ( ch1 | ch2 ) < 0 ) { throw new EOFException(); }
		return (char)( ( ch2 << 8 ) + ( ch1 << 0 ) );
	}

}
