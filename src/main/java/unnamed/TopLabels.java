/*
 * Thread that sends the player's name and best score to a list of servers in turn and stops at the
 * first that answers. The reply is split into top-list entries stored in `gameSettings` as
 * "score:top1", "score:top2" and so on. The result screen's rules are then filtered to
 * "top:success", or to "top:error" if no server answered or storing failed.
 */
package unnamed;

import com.rennolix.jbf.GameStore;

public final class TopLabels extends Thread {
	public static String deviceId = "";
	public static String deviceModel = "";
	public static String deviceOs = "";
	public static String deviceLocale = "";
	public static String protocolVersion = "3";
	public static String topTitle = "TOP SCORES";
	public static String lastScoreLabel = "Last score";
	public static String topScoreLabel = "Best score";
	public static String errorText = "No answer from the server";



	/**
	 * Tried in order; `GameStore` replaces this list with a single server when the JAD names one.
	 */
	public static String[] serverUrls = {
		"http://203.0.113.1/",
		"http://203.0.113.2/",
		"http://203.0.113.3/" };

	private final MenuItem resultScreen;

	public TopLabels(final MenuItem resultScreen) {
		this.resultScreen = resultScreen;
	}

	/**
	 * Null or empty input becomes "NA". The encrypted bytes are written as signed decimals joined
	 * by ':', e.g. bytes {5, -3} become "5:-3".
	 */
	private static String encodeParams(String p) {
		if ((p == null) || p.equals("")) {
			p = "NA";
		}

		final KeyedCipher c = new KeyedCipher("ENCRYPTION_KEY_PLACEHOLDER".getBytes());
		final byte[] encrypted = c.encrypt(p.getBytes());

		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < encrypted.length; i++) {
			final byte b = encrypted[i];
			sb.append(b);
			if (i != encrypted.length - 1) {
				sb.append(":");
			}
		}

		return sb.toString();
	}

	public final void run() {
		// Submit the score and read the top list from the first server that answers

		final GameConfig2 appConfig = GameStore.getInstance()
				.getAppConfig();

		String result = null;
		for (int i = 0; i < serverUrls.length; i++) {
			// The fields are joined with ':'; a missing name or score appears as "null".
			String gameParams = appConfig.getGameId() + ":" + protocolVersion
					+ ":"
					+ GameStore.getInstance().gameSettings.get("score:myname")
					+ ":"
					+ GameStore.getInstance().gameSettings.get("score:mytop")
					+ ":" + appConfig.getBasePath() + ":"
					+ appConfig.getJbfVersion() + ":"
					+ appConfig.getCoreVersion() + ":"
					+ appConfig.getGameVersion() + ":" + appConfig.getName();

			final String addr = new StringBuffer(serverUrls[i]).append("submit_en.jsp?en=")
					.append(encodeParams(gameParams)).toString();

			try {
				// Any exception leaves `result` null, and the loop moves on to the next server.
				result = TextUtil.fetchText(addr).trim();
			} catch (Exception e) {
			}

			if (result != null) {
				break;
			}
		}

		if (result == null) {
			resultScreen.filterRules("top" + ':' + "error");
			return;
		}

		// For example, a reply "a@b" stores score:top1 = "a" and score:top2 = "b". It uses `put`
		// without `save`, so nothing is persisted here.
		final String[] s = TextUtil.split(result, '@');

		try {
			for (int i=0; i < s.length; i++) {
				GameStore.getInstance().gameSettings.put("score:top" + (i+1), s[i]);
			}
						
			resultScreen.filterRules("top" + ':' + "success");
		} catch (Exception e1) {
			resultScreen.filterRules("top" + ':' + "error");
			e1.printStackTrace();
		}
	}
}
