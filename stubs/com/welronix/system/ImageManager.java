// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.system;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.welronix.ui.Texture2D;

/** Images by file name from the assets' images folder, each read once; the size comes from the PNG header. */
public class ImageManager {
	static final String FOLDER = "images/";
	private static final HashMap<String, Texture2D> cache = new HashMap<String, Texture2D>();

	static void reset() { cache.clear(); }

	public static Texture2D getImage(String fileName) {
		Texture2D t = cache.get(fileName);
		if (t == null) {
			try (DataInputStream in = new DataInputStream(open(fileName))) {
				byte[] header = new byte[16];
				in.readFully(header);
				if (header[1] != 'P' || header[2] != 'N' || header[3] != 'G' || header[12] != 'I' || header[13] != 'H')
					throw new IllegalArgumentException(fileName + " is not a PNG image");
				t = new Texture2D(in.readInt(), in.readInt());
			} catch (IOException e) {
				throw new IllegalArgumentException("No image named " + fileName, e);
			}
			cache.put(fileName, t);
		}
		return t;
	}

	/** The lines of a text file in the images folder (an atlas). */
	public static List<String> readLines(String fileName) {
		List<String> lines = new ArrayList<String>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(open(fileName), "UTF-8"))) {
			for (String l; (l = r.readLine()) != null;)
				lines.add(l);
		} catch (IOException e) {
			throw new IllegalArgumentException("No file named " + fileName, e);
		}
		return lines;
	}

	private static InputStream open(String fileName) throws IOException {
		return ConcreteApplication.getConcreteApplication().getAssets().open(FOLDER + fileName);
	}
}
