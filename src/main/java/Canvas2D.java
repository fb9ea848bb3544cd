import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * A sprite: frames made of flat coloured rectangles placed around an anchor, animations made of
 * frames with delays, palettes that recolour the rectangles, and layers. The font is a sprite
 * too: each glyph is a frame whose rectangle carries a 1-bit mask. Also the static Graphics
 * helpers the screens draw with.
 *
 * Sprite bytes, as load reads them (every number big-endian signed 16-bit; only the mask bits
 * and the r, g, b bytes are single bytes):
 *   modules:  count; per module w, h, hasMask (0 solid; 1: the mask bits follow, h rows of
 *             (w + 7) / 8 bytes, high bit = leftmost pixel, 1 = drawn)
 *   frames:   count; per frame the part count; per part module, dx, dy, colour: the module's
 *             rectangle with its top-left corner at anchor + (dx, dy), in colour `colour` of the
 *             current palette
 *   anims:    count; per animation the frame count; per animation frame its frame and its
 *             delay in ticks (0 holds the frame)
 *   palettes: count, colours per palette; then per palette per colour 3 bytes r, g, b
 *             (setPalette(p) past the last palette uses palette p % count)
 *   layers:   count (slotCount)
 * Draw flags: bit 0 mirrors around the anchor horizontally, bit 1 vertically.
 */
public class Canvas2D {
	// Flag values for the draw calls: plain, mirrored, flipped, both.
	public static final int[] drawModes = {0, 1, 2, 3};

	// Pixel buffers (size x size) that translucent or masked rectangles are drawn through;
	// sprite id picks store id % count.
	private static int[][] stores;
	private static int[] storeSizes;

	private int id;
	private int[] moduleW;
	private int[] moduleH;
	private byte[][] masks;
	// Frame f is made of parts glyphIndex[f] .. glyphIndex[f + 1] - 1; part p is
	// glyphMetrics[4p .. 4p + 3] = module, dx, dy, colour.
	public int[] glyphIndex;
	public int[] glyphMetrics;
	private int[][] animFrames;
	private int[][] animDelays;
	private int[][] palettes;
	private int palette;
	public int alpha = 255;
	// Draws every frame mirrored horizontally.
	public boolean reversed;
	private boolean animated = true;
	public int slotCount;
	// Per layer the three values setLayer gave it; coordFromParent caches per layer the
	// coordinates found for it (none are for the flat frames).
	private int[][] layers;
	public int[][] coordFromParent;

	public Canvas2D(int id) {
		this.id = id;
	}

	private static int s16(byte[] b, int p) {
		return (short) (((b[p] & 0xFF) << 8) | (b[p + 1] & 0xFF));
	}

	// Reads a sprite at offset; palette is the palette selected after loading, layerCount the
	// number of layers (-1: the count in the bytes).
	public void load(byte[] data, int offset, int palette, int layerCount) {
		int p = offset;
		int n = s16(data, p);
		p += 2;
		moduleW = new int[n];
		moduleH = new int[n];
		masks = new byte[n][];
		for (int i = 0; i < n; i++) {
			moduleW[i] = s16(data, p);
			moduleH[i] = s16(data, p + 2);
			p += 6;
			if (data[p - 1] != 0) {
				masks[i] = new byte[moduleH[i] * ((moduleW[i] + 7) >> 3)];
				System.arraycopy(data, p, masks[i], 0, masks[i].length);
				p += masks[i].length;
			}
		}
		n = s16(data, p);
		p += 2;
		glyphIndex = new int[n + 1];
		int parts = 0;
		for (int f = 0, q = p; f < n; f++) {
			glyphIndex[f] = parts;
			parts += s16(data, q);
			q += 2 + 8 * s16(data, q);
		}
		glyphIndex[n] = parts;
		glyphMetrics = new int[parts * 4];
		for (int f = 0; f < n; f++) {
			p += 2;
			for (int i = glyphIndex[f] * 4; i < glyphIndex[f + 1] * 4; i++, p += 2) {
				glyphMetrics[i] = s16(data, p);
			}
		}
		n = s16(data, p);
		p += 2;
		animFrames = new int[n][];
		animDelays = new int[n][];
		for (int a = 0; a < n; a++) {
			int count = s16(data, p);
			p += 2;
			animFrames[a] = new int[count];
			animDelays[a] = new int[count];
			for (int i = 0; i < count; i++, p += 4) {
				animFrames[a][i] = s16(data, p);
				animDelays[a][i] = s16(data, p + 2);
			}
		}
		n = s16(data, p);
		int colours = s16(data, p + 2);
		p += 4;
		palettes = new int[n][colours];
		for (int i = 0; i < n; i++) {
			for (int c = 0; c < colours; c++, p += 3) {
				palettes[i][c] = ((data[p] & 0xFF) << 16) | ((data[p + 1] & 0xFF) << 8) | (data[p + 2] & 0xFF);
			}
		}
		slotCount = layerCount < 0 ? s16(data, p) : layerCount;
		layers = new int[slotCount][];
		this.palette = palette;
	}

	// Draws frame at x, y (the anchor) with the draw flags, in the current palette and alpha.
	public void paint(Graphics g, int frame, int x, int y, int flags) {
		if (reversed)
			flags ^= 1;
		int[] colours = palettes[palette % palettes.length];
		for (int p = glyphIndex[frame] * 4; p < glyphIndex[frame + 1] * 4; p += 4) {
			int m = glyphMetrics[p];
			int w = moduleW[m];
			int h = moduleH[m];
			int px = (flags & 1) != 0 ? x - glyphMetrics[p + 1] - w : x + glyphMetrics[p + 1];
			int py = (flags & 2) != 0 ? y - glyphMetrics[p + 2] - h : y + glyphMetrics[p + 2];
			int rgb = colours[glyphMetrics[p + 3]];
			if (masks[m] == null && alpha >= 255) {
				g.setColor(rgb);
				g.fillRect(px, py, w, h);
				continue;
			}
			// Through the store's buffer, one size x size tile at a time.
			int s = id % stores.length;
			if (stores[s] == null)
				initStore(s);
			int[] buf = stores[s];
			int size = storeSizes[s];
			int argb = (alpha << 24) | rgb;
			for (int ty = 0; ty < h; ty += size) {
				for (int tx = 0; tx < w; tx += size) {
					int tw = Math.min(size, w - tx);
					int th = Math.min(size, h - ty);
					for (int j = 0; j < th; j++) {
						int my = (flags & 2) != 0 ? h - 1 - ty - j : ty + j;
						for (int i = 0; i < tw; i++) {
							int mx = (flags & 1) != 0 ? w - 1 - tx - i : tx + i;
							buf[j * tw + i] = masks[m] == null
									|| (masks[m][my * ((w + 7) >> 3) + (mx >> 3)] & (0x80 >> (mx & 7))) != 0 ? argb : 0;
						}
					}
					g.drawImage(Image.createRGBImage(buf, tw, th, true), px + tx, py + ty, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}

	// Draws a frame that getFrame gave for animation anim.
	public void draw(Graphics g, int anim, int frame, int x, int y, int flags) {
		paint(g, frame, x, y, flags);
	}

	// Draws frame index (0 .. getFrameCount(anim) - 1) of animation anim.
	public void drawAnimFrame(Graphics g, int anim, int index, int x, int y, int flags) {
		paint(g, animFrames[anim][index], x, y, flags);
	}

	public int getFrameCount(int anim) {
		return animFrames[anim].length;
	}

	// The frame shown at index i of animation anim.
	public int getFrame(int anim, int i) {
		return animFrames[anim][i];
	}

	// Ticks that index i of animation anim stays; 0 holds it, as do all frames of a sprite that is
	// not animated.
	public int getFrameDelay(int anim, int i) {
		return animated ? animDelays[anim][i] : 0;
	}

	// Palettes past the last repeat from the first.
	public void setPalette(int palette) {
		this.palette = palette;
	}

	// 0 transparent .. 255 opaque.
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void setAnimated(boolean animated) {
		this.animated = animated;
	}

	public void setLayer(int layer, int a, int b, int c) {
		layers[layer] = new int[] {a, b, c};
	}

	public void clearLayer(int layer) {
		if (coordFromParent != null)
			coordFromParent[layer] = null;
	}

	// Width of the box around the anchor and the frame's rectangles.
	public int glyphWidth(int frame) {
		int left = 0, right = 0;
		for (int p = glyphIndex[frame] * 4; p < glyphIndex[frame + 1] * 4; p += 4) {
			left = Math.min(left, glyphMetrics[p + 1]);
			right = Math.max(right, glyphMetrics[p + 1] + moduleW[glyphMetrics[p]]);
		}
		return right - left;
	}

	public static void initStores(int count) {
		stores = new int[count][];
		storeSizes = new int[count];
	}

	public static void loadStore(int store, int size) {
		storeSizes[store] = size;
	}

	public static void initStore(int store) {
		stores[store] = new int[storeSizes[store] * storeSizes[store]];
	}

	public static void release(int store) {
		stores[store] = null;
	}

	public static void setColor(Graphics g, int color) {
		g.setColor(color);
	}

	public static void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}

	public static void fillRect(Graphics g, int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	public static void drawRect(Graphics g, int x, int y, int w, int h) {
		g.drawRect(x, y, w, h);
	}

	public static void drawString(Graphics g, String s, int x, int y, int anchor) {
		g.drawString(s, x, y, anchor);
	}

	public static void drawRoundRect(Graphics g, int x, int y, int w, int h, int arcW, int arcH) {
		g.drawRoundRect(x, y, w, h, arcW, arcH);
	}

	public static void fillRoundRect(Graphics g, int x, int y, int w, int h, int arcW, int arcH) {
		g.fillRoundRect(x, y, w, h, arcW, arcH);
	}

	public static void setClip(Graphics g, int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}
}
