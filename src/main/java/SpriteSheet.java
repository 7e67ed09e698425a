/*
 * Wraps one image holding equal-sized frames in a grid, numbered row by row from the top left, and
 * draws any frame by copying its cell with drawRegion. A sheet comes either from an image built
 * elsewhere or from a resource read by readEncodedImage, which rebuilds a complete image file
 * around the packed resource bytes before decoding it. The constructor rejects any image whose
 * size or frame count does not fit the grid.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 精灵表
 */
public final class SpriteSheet {

	private final Image image;
	private final short frameCount;
	private final short frameWidth;
	private final short frameHeight;
	private final short columns;

	private SpriteSheet(Image image, int frameCount, int frameWidth, int frameHeight) {
		// Both dimensions must divide evenly, and columns times rows must equal frameCount. For
		// example, a 64×32 image of 16×16 frames has 4 columns and 2 rows, so it needs frameCount
		// 8.
		if (image.getWidth() % frameWidth != 0) {
			System.out.println("[Width not match] Frame: " + frameWidth + " TOTAL: " + image.getWidth());
			throw new IllegalArgumentException();
		}
		if (image.getHeight() % frameHeight != 0) {
			System.out.println("[Height not match] Frame: " + frameHeight + " TOTAL: " + image.getHeight());
			throw new IllegalArgumentException();
		}
		int columns = image.getWidth() / frameWidth;
		int cols = image.getHeight() / frameHeight;
		if (columns * cols != frameCount) {
			System.out.println("Illeagal frame Number.");
			throw new IllegalArgumentException();
		}
		this.image = image;
		this.frameCount = (short) frameCount;
		this.frameWidth = (short) frameWidth;
		this.frameHeight = (short) frameHeight;
		this.columns = (short) columns;

	}
	
	public static SpriteSheet fromImage(Image image, int frameCount, int frameWidth, int frameHeight){
		
		return new SpriteSheet(image, frameCount, frameWidth, frameHeight);
		
	}

	public static SpriteSheet load(String name, int frameCount, int frameWidth, int frameHeight) {
		Image image = readEncodedImage(name);
		return new SpriteSheet(image, frameCount, frameWidth, frameHeight);
	}

	private static byte[] xorKey = "2645".getBytes();

	public static Image readEncodedImage(String res) {
		Image image = null;
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(new Object().getClass().getResourceAsStream(res));
			int p = 12;
			// The stream holds a length s, then four masked bytes, then s bytes that are copied
			// unchanged. The buffer adds 24 bytes before this payload and 12 after it.
			short s = dis.readShort();
			byte[] buffer = new byte[s + 36];
			// Each masked byte is XORed with its key byte and stored at offset 18, 19, 22 or 23.
			// All other header and trailer bytes are fixed below, and any byte never written stays
			// zero.
			buffer[18] = (byte) (dis.readByte() ^ xorKey[0]);
			buffer[19] = (byte) (dis.readByte() ^ xorKey[1]);
			buffer[22] = (byte) (dis.readByte() ^ xorKey[2]);
			buffer[23] = (byte) (dis.readByte() ^ xorKey[3]);
			// 解密start
			buffer[0] = (byte) 0x89;
			buffer[1] = (byte) 0x50;
			buffer[2] = (byte) 0x4E;
			buffer[3] = (byte) 0x47;

			buffer[4] = (byte) 0x0D;
			buffer[5] = (byte) 0x0A;
			buffer[6] = (byte) 0x1A;
			buffer[7] = (byte) 0x0A;
			
			// IHDR chunk length: 13
			buffer[11] = (byte) 13;
			buffer[p++] = (byte) 0x49;
			buffer[p++] = (byte) 0x48;
			buffer[p++] = (byte) 0x44;
			buffer[p++] = (byte) 0x52;
			
			buffer[buffer.length - 8] = (byte) 0x49;
			buffer[buffer.length - 7] = (byte) 0x45;
			buffer[buffer.length - 6] = (byte) 0x4E;
			
			buffer[buffer.length - 5] = (byte) 0x44;
			buffer[buffer.length - 4] = (byte) 0xAE;
			buffer[buffer.length - 3] = (byte) 0x42;
			buffer[buffer.length - 2] = (byte) 0x60;
			buffer[buffer.length - 1] = (byte) 0x82;

			// The payload fills offsets 24 to 23 + s. For example, with s = 1000 the buffer is
			// 1036 bytes long, the payload ends at 1023, and the fixed trailer takes 1028 to 1035.
			dis.readFully(buffer, 24, s);
			image = Image.createImage(buffer,0,buffer.length);
		} catch (Exception e) {
			System.out.println("File :" + res + " Password or Path is false.");
		} finally {
			try {
				dis.close();
			} catch (Exception e) {}
		}
		return image;
	}

	public final void drawFrame(Graphics graphics, int frameId, int x, int y) {
		// The source cell for frame n is column n % columns and row n / columns. In a 4-column
		// sheet of 16×16 frames, frame 5 is copied from (16, 16).
		graphics.drawRegion(
				image, frameId % columns * frameWidth, frameId / columns * frameHeight, frameWidth, frameHeight, 0,
				x, y, Graphics.LEFT | Graphics.TOP);
	}

	public final short getFrameDimension(byte component) {
		// Selector 0 gives frameCount, 1 gives frameWidth, 2 gives frameHeight, and any other
		// value gives 0.
		switch (component) {
			default:
				return 0;
			case 0:
				return frameCount;
			case 1:
				return frameWidth;
			case 2:
				return frameHeight;
		}
	}
}
