/*
 * Reads one config resource at construction, takes the game id and versions from it with
 * HexSheet.extractValue, and builds a name-keyed table of image sheets, one per font block.
 * getSheet looks sheets up by font name.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class GameConfig2 {

	private String name;
	private String basePath;
	private String gameId;
	private String coreVersion;
	private String gameVersion;
	private String jbfVersion;

	
	private Hashtable sheets = new Hashtable();

	/** Creates a new instance of GameConfig2 */
	public GameConfig2(final String name, final String basePath) {
		this.name = name;
		this.basePath = basePath;

		loadConfig();
	}

	private void loadConfig() {
		try {
			final String config = TextUtil.readDecryptedResource("/res/config.enc");

			// Get the game id, resolution, versions.
			gameId = HexSheet.extractValue(config, "game_id");
			HexSheet.extractValue(config, "resolution");
			jbfVersion = HexSheet.extractValue(config, "jbf_version");
			coreVersion = HexSheet.extractValue(config, "core_version");
			gameVersion = HexSheet.extractValue(config, "game_version");

			// Get the font files.
			String fonts = config;
			// Each pass takes the first font block through its closing tag, then drops text up to
			// that tag; a repeated font name replaces the earlier sheet.
			while (fonts.indexOf("</font>") != -1) {
				final String font = fonts.substring(fonts.indexOf("<font>"), fonts.indexOf("</font>")+"</font>".length());

				final String fontName = HexSheet.extractValue(font, "name");
				final String fontType = HexSheet.extractValue(font, "type");
				final String fontPng = HexSheet.extractValue(font, "png_file");
				final String fontIdx = HexSheet.extractValue(font, "index_file");
				// Type HEX, in any letter case, gives a HexSheet; any other type gives a
				// SpriteSheet.
				if (fontType.equalsIgnoreCase("HEX"))
					sheets.put(fontName, new HexSheet(fontPng, fontIdx));
				else
					sheets.put(fontName, new SpriteSheet(fontPng, fontIdx));
				fonts = fonts.substring(fonts.indexOf("</font>")+"</font>".length());
			}
		} catch (Exception e) {
			// Failures are only printed, so construction still succeeds with the fields read so
			// far and the rest left null.
			e.printStackTrace();
		}
	}

	//<editor-fold defaultstate="collapsed" desc="Getters">
	public final String getName() { return name; }
	public final String getBasePath() { return basePath; }
	public final String getGameId() { return gameId; }
	public final String getCoreVersion() { return coreVersion; }
	public final String getGameVersion() { return gameVersion; }
	public final String getJbfVersion() { return jbfVersion; }
	//</editor-fold>

	public final ImageProvider getSheet(final String id) {
		ImageProvider sheet = (ImageProvider) sheets.get(id);
		// An unknown id falls back to the first sheet the enumeration yields; with no sheets
		// loaded, nextElement throws NoSuchElementException.
		if (sheet == null) {
			final Enumeration e = sheets.elements();
			sheet = (ImageProvider) e.nextElement();
		}
		return sheet;
	}

}
