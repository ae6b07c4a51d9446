/*
 * Reads the three shipped bitmap fonts in the two ways the app does. PngLoader must give exactly
 * one colour per frame, and BitmapFont's widths and height must match the bytes of each font's
 * .dat file. Phone.install is needed first so the images and resources are served by the host.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The shipped bitmap fonts, as PngLoader and BitmapFont read them. */
public class FontTest {
	/**
	 * Each name has a .png image and a .dat metrics file.
	 */
	private static final String[] FONTS = {"/Small06_A1UBL", "/Arial08_A1UBL", "/Arial10_A1UBL"};

	/** The one colour that a frame's glyphs show on white. */
	private static int ink(Image frame) {
		// Drawing onto a white image turns transparent pixels white, so only glyph pixels differ
		// from 0xFFFFFF. It returns -1 if the frame has none.
		Image paper = Image.createImage(frame.getWidth(), frame.getHeight());
		paper.getGraphics().drawImage(frame, 0, 0, Graphics.LEFT | Graphics.TOP);
		int[] pixels = new int[frame.getWidth() * frame.getHeight()];
		paper.getRGB(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
		int ink = -1;
		for (int i = 0; i < pixels.length; i++) {
			int colour = pixels[i] & 0xFFFFFF;
			if (colour != 0xFFFFFF) {
				if (ink != -1 && ink != colour) {
					throw new AssertionError("two colours in one frame");
				}
				ink = colour;
			}
		}
		return ink;
	}

	@Test
	public void framesGiveTheFourLedgerColours() throws Exception {
		Phone.install();
		int[] colours = {0x000000, 0x7A7A7A, 0xCC0000, 0xF07070};
		for (int f = 0; f < FONTS.length; f++) {
			PngLoader loader = new PngLoader(FONTS[f] + ".png");
			// Frames -1 to 2 map to colours[0] to colours[3], and frame 3 does not exist.
			for (int frame = -1; frame < 3; frame++) {
				assertEquals(colours[frame + 1], ink(loader.getFrame(frame)));
			}
			assertNull(loader.getFrame(3));
		}
	}

	@Test
	public void widthsAreTheGlyphWidthsOfTheDataFile() throws Exception {
		Phone.install();
		String text = "Savings -1,234.56 3/15 {misc}~!";
		for (int f = 0; f < FONTS.length; f++) {
			InputStream in = getClass().getResourceAsStream(FONTS[f] + ".dat");
			// The header is 4 bytes (byte 0 is the space width, byte 1 the height), followed by 3
			// bytes for each of the 94 characters from '!' (33) to '~' (126).
			byte[] data = new byte[4 + 94 * 3];
			new DataInputStream(in).readFully(data);
			int expected = 0;
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				// The width is the third byte of a glyph's entry: for 'S' (83) that is data[4 + 3
				// * 50 + 2] = data[156].
				expected += c == ' ' ? data[0] : data[4 + 3 * (c - 33) + 2];
			}
			Object font = Phone.app("BitmapFont").getConstructor(Image.class, String.class)
					.newInstance(new PngLoader(FONTS[f] + ".png").getFrame(-1), FONTS[f] + ".dat");
			assertEquals(expected, font.getClass().getMethod("stringWidth", String.class).invoke(font, text));
			assertEquals(Integer.valueOf(data[1]), font.getClass().getMethod("getHeight").invoke(font));
			// A character outside the table, such as é, measures 4 pixels in every font.
			assertEquals(4, font.getClass().getMethod("stringWidth", String.class).invoke(font, "\u00e9"));
		}
	}
}
