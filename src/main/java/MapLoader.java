/*
 * Loads a map's tile images, tile layer and bound layer from resource files. selectMap turns a map
 * id into a file path and a section index held in two static fields, and each public loader calls
 * it first. A map file is read as a run of sections, each a UTF tag followed by an int width, an
 * int height and width times height shorts. The readers skip whole sections until the tag is "Map"
 * or "Bound" plus the index, or "Sequence". Tiles are cut as 16 by 16 images from a vertical strip
 * chosen by the file.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MapLoader{
	/////////////////////////////////////////////////
	//                地图状态                     //
	////////////////////////////////////////////////
	private static String mapPath = "/tile1.mlm";
	private static int    mapIndex = 0;
	
	/**
	 * Ids 1 to 16 each pick one of three files and a section number in it; for example, id 5 gives
	 * "/map/02.mlm" and index 3, with the "/map" prefix added after the switch.
	 */
	private static void selectMap(int mapId){
		switch(mapId){
		case 1: mapPath = "/01.mlm"; mapIndex = 4; break;
		case 2: mapPath = "/01.mlm"; mapIndex = 1; break;
		case 3: mapPath = "/01.mlm"; mapIndex = 2; break;

		case 4: mapPath = "/02.mlm"; mapIndex = 1; break;
		case 5: mapPath = "/02.mlm"; mapIndex = 3; break;
		case 6: mapPath = "/02.mlm"; mapIndex = 2; break;
		case 7: mapPath = "/02.mlm"; mapIndex = 4; break;

		case 8: mapPath = "/03.mlm"; mapIndex = 1; break;
		case 9: mapPath = "/03.mlm"; mapIndex = 2; break;
		case 10:mapPath = "/03.mlm"; mapIndex = 5; break;
		case 11:mapPath = "/03.mlm"; mapIndex = 4; break;
		case 12:mapPath = "/03.mlm"; mapIndex = 6; break;
		case 13:mapPath = "/03.mlm"; mapIndex = 3; break;
		
		case 14:mapPath = "/02.mlm"; mapIndex = 5; break;
		case 15:mapPath = "/02.mlm"; mapIndex = 6; break;

		case 16:mapPath = "/01.mlm"; mapIndex = 3; break;
		default:break;
		}
		mapPath = "/map" + mapPath ;
	}
	
	/**
	 * File 01 uses cached image 0 and 42 tiles, file 02 uses image 1 and 45 tiles, and any other
	 * path uses image 2 and 52 tiles.
	 */
	public static Image[] loadTiles(int mapId) {
		selectMap(mapId);
		Image tileSheet;
		Image[] tiles;
		Graphics g;
		int tileCount = 0;
		if(mapPath.equals("/map/01.mlm")) { tileSheet = ImageCache.getImage(0); tileCount = 42;}
		else if(mapPath.equals("/map/02.mlm")) {tileSheet = ImageCache.getImage(1); tileCount = 45;}
		else {tileSheet = ImageCache.getImage(2); tileCount = 52;}
		
		
		tiles= new Image[tileCount];
		for (int i = 0; i < tiles.length; i ++) {
			tiles[i] = Image.createImage(16, 16);
			g = tiles[i].getGraphics();
			// Drawing the strip at y = -16 * i into a 16 by 16 image keeps only strip rows 16i to
			// 16i + 15; for example, tile 3 copies rows 48 to 63.
			g.drawImage(tileSheet, 0, -16 * i, Graphics.TOP | Graphics.LEFT);
		}
		return tiles;
	}

        public static short[][] loadMap(int mapId){
	    selectMap(mapId);
	    return readMapData(mapIndex);
	}

	public static short[][] loadBounds(int boundId){
		selectMap(boundId);
		return readBoundData(mapIndex);
	}

	private static short[][] readMapData(int mapId){
			Object fileObject = new Object();
			InputStream tlmSource = fileObject.getClass().getResourceAsStream(mapPath);
			DataInputStream source = new DataInputStream(tlmSource);
			short[][] data  = null;
		try {
			String flag = source.readUTF();

			// Each unwanted section is skipped as 2 * w * h bytes, one short per cell; reaching
			// the "Sequence" tag ends the search, and null is returned.
			while(!flag.equals("Map" + mapId)){
				int w = source.readInt();
				int h = source.readInt();
				source.skipBytes(2 * w * h);
				flag = source.readUTF();
				if (flag.equals("Sequence")) break;
			}
			if (flag.equals("Map" + mapId)){
				int w = source.readInt();
				int h = source.readInt();
				data = new short[w][h];
				for(int i = 0; i < w; i ++){
					for(int j = 0; j < h; j++){
						// The outer index runs over width, so data[x][y] addresses a cell, and
						// each stored value is reduced by 1, so a stored 0 becomes -1.
						data[i][j] = (short) (source.readShort() - 1);
					}
				}
				flag = source.readUTF();
			}
		} catch (EOFException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				source.close();
			} catch (IOException e) {}
		}
		// Null is returned when the section is absent or reading fails; the stream is closed
		// either way.
		return data;
	}

	private static short[][] readBoundData(int boundId){
		Object fileObject = new Object();
		InputStream tlmSource = fileObject.getClass().getResourceAsStream(mapPath);
		DataInputStream source = new DataInputStream(tlmSource);
		short[][] data  = null;
		try {
			String flag = source.readUTF();

			// This is the same section walk as readMapData, for the "Bound" tag and without the
			// minus 1; running off the end prints a message and leaves the result null.
			while(!flag.equals("Bound" + boundId)){
				int w = source.readInt();
				int h = source.readInt();
				source.skipBytes(2 * w * h);
				flag = source.readUTF();
				if (flag.equals("Sequence")) {
					System.out.println("OK");
					break;
				}
			}
			if (flag.equals("Bound" + boundId)){
				int w = source.readInt();
				int h = source.readInt();
				data = new short[w][h];
				for(int i = 0; i < w; i ++){
					for(int j = 0; j < h; j++){
						data[i][j] = source.readShort();
					}
				}
				flag = source.readUTF();
			}
		} catch (EOFException e) {
			System.out.println("Illeagal MapID");
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				source.close();
			} catch (IOException e) {}
		}
		return data;
	}
}
