package a;

import android.webkit.MimeTypeMap;

import java.util.ArrayList;

/** User agents and link helpers of the browser and its searches. */
public class LinkUtils {
    static final String MOBILE_USER_AGENT = "Mozilla/5.0 (Linux; Android 5.0; Nexus 5 Build/LPX13D) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.102 Mobile Safari/537.36";
    static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36";

    /** The User-Agent for "mobile", else the desktop one. */
    public static String userAgent(String kind) {
        return "mobile".equals(kind) ? MOBILE_USER_AGENT : DESKTOP_USER_AGENT;
    }

    /** The first http(s) link in a text; "" when there is none. */
    public static String findLink(String text) {
        return UrlUtils.firstMatch(text, "(https?://[^\\s\"'<>]+)");
    }

    /** The file extension for a MIME type; null when unknown. */
    public static String extensionFromMimeType(String mimeType) {
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }

    /** The URI lines of an m3u8 playlist, in order. */
    public static ArrayList<String> playlistUris(String playlist) {
        ArrayList<String> uris = new ArrayList<>();
        for (String line : playlist.split("\n")) {
            String uri = line.trim();
            if (!uri.isEmpty() && !uri.startsWith("#")) {
                uris.add(uri);
            }
        }
        return uris;
    }

    /** "protocol://host" (the host with its port, if any), put before a playlist's path-only entries. */
    public static String origin(String protocol, String host) {
        return protocol + "://" + host;
    }
}
