// Replacement of the maker's framework class, written from the game's call sites.
package com.welronix.system.layout;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import com.welronix.system.ConcreteApplication;
import com.welronix.util.Size;

/**
 * The layout data shipped in assets/layout, one properties file per screen size ("480x320.properties"),
 * and the build data fixed when the app is built (build.properties beside the classes).
 */
public class Layout {
	static final String FOLDER = "layout";
	private static Layout defaultLayout;
	private static LayoutDictionary properties, build;

	public static void reset() {
		defaultLayout = null;
		properties = build = null;
	}

	public static Layout getDefaultLayout() {
		if (defaultLayout == null)
			defaultLayout = new Layout();
		return defaultLayout;
	}

	/** Picks the data made for this screen size, or else for the nearest one. */
	public void selectLayoutForScreenSize(Size size) {
		try {
			String best = null;
			int bestDistance = Integer.MAX_VALUE;
			for (String f : ConcreteApplication.getConcreteApplication().getAssets().list(FOLDER)) {
				String[] wh = f.replace(".properties", "").split("x");
				int d = Math.abs(Integer.parseInt(wh[0]) - size.getWidth()) + Math.abs(Integer.parseInt(wh[1]) - size.getHeight());
				if (d < bestDistance) {
					bestDistance = d;
					best = f;
				}
			}
			properties = new LayoutDictionary(load(ConcreteApplication.getConcreteApplication().getAssets().open(FOLDER + "/" + best)), "");
		} catch (IOException | NullPointerException e) {
			throw new IllegalStateException("No layout data for " + size.getWidth() + "x" + size.getHeight(), e);
		}
	}

	public static LayoutDictionary getDefaultProperties() { return properties; }

	public static LayoutDictionary getBuild() {
		if (build == null)
			build = new LayoutDictionary(load(Layout.class.getClassLoader().getResourceAsStream("build.properties")), "");
		return build;
	}

	/** The build variant, or the default when the build data names none. */
	public static String getBuildName(String defaultName) {
		String name = getBuild().getString("buildname", "");
		return name.isEmpty() ? defaultName : name;
	}

	private static Properties load(InputStream in) {
		Properties p = new Properties();
		if (in != null) {
			try (InputStream s = in) {
				p.load(s);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return p;
	}
}
