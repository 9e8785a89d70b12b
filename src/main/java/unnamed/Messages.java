/*
 * Checks for a newer game version on its own thread. It builds a query from the app config's
 * version numbers, id, name and base path, and tries each server in order until one returns text.
 * The outcome goes to the menu item listener as a check code. The reply's fields are split on '@':
 * the first chooses the result, and the update version and info land in public static fields.
 */
package unnamed;

import com.rennolix.jbf.GameStore;

public final class Messages extends Thread {

    public static String notice = "";
    public static String title = "";
    public static String message = "";
    public static String extra = "";
    public static String status = "";
    /**
     * Empty until a check reply fills them. Y fills only updateVersion, while A fills both.
     */
    public static String updateVersion = "";
    public static String updateInfo = "";
    public static String checkStart = "Checking for a new version...";
    public static String checkSuccessA = "A new version is out;see what is new";
    public static String checkSuccessY = "A new version is out";
    public static String checkSuccessN = "You have the latest version";
    public static String checkError = "No answer from the server";
    /**
     * Tried in array order; the first server to answer is used.
     */
    public static String[] serverUrls = {"http://203.0.113.1/", "http://203.0.113.2/", "http://203.0.113.3/"};
    private final MenuItem listener;

    public Messages(MenuItem listener) {
        this.listener = listener;
    }

    public final void run() {

        GameConfig2 game = GameStore.getInstance().getAppConfig();
        // Null means no answer yet. An exception from fetching or trimming leaves it null, so the
        // next server is tried.
        String check = null;
        for (int i = 0; i < serverUrls.length; i++) {
            String url = serverUrls[i] + "checkversion.jsp?vj=" + game.getJbfVersion() + "&vc=" + game.getCoreVersion() + "&vg=" + game.getGameVersion()
                    + "&id=" + game.getGameId() + "&p=" + game.getName() + "&u=" + game.getBasePath();
            try {
                check = TextUtil.fetchText(url).trim();
            } catch (Exception e) {
            }

            if (check != null) {
                break;
            }
        }

        if (check == null) {
            listener.filterRules("check:error");
            return;
        }

        // For a reply such as "A@x@y", x becomes updateVersion and y becomes updateInfo.
        String[] checkData = TextUtil.split(check, '@');

        // A missing field throws inside this block and is reported as check:error.
        try {
            if (checkData[0].equalsIgnoreCase("A")) {
                listener.filterRules("check:success:A");
                updateVersion = checkData[1];
                updateInfo = checkData[2];

            } else if (checkData[0].equalsIgnoreCase("Y")) {
                listener.filterRules("check:success:Y");
                updateVersion = checkData[1];
            } else if (checkData[0].equalsIgnoreCase("N")) {
                listener.filterRules("check:success:N");
            }
        } catch (Exception e) {
            listener.filterRules("check:error");
            e.printStackTrace();
        }


    }
}
