package dk.tallazo.android.mpxlib.io;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds MPX URLs from templates. The macros $[baseMpxURL] and $[mpxClientTokenMacro] are expanded
 * first; then ${name} takes the required value of name from the params and ${name?} the optional
 * one (left empty when absent). Values are URL-encoded.
 */
public class UrlTemplater {

    public static final String BASE_MPX_URL = "http://sync.example/mpxmob/async";

    /**
     * The client token pairs (as the syncApp call spells them out), plus the OS version and the
     * optional push registration id that TinyMPXClient adds to its params.
     */
    public static final String MPX_CLIENT_TOKEN = "clientToken.deviceID=${clientToken.deviceID}"
            + "&clientToken.requestValidator=${clientToken.requestValidator}"
            + "&clientToken.versionName=${clientToken.versionName}"
            + "&clientToken.srcType=${clientToken.srcType}"
            + "&clientToken.versionNR=${clientToken.versionNR}"
            + "&locale=${locale?}"
            + "&versionOS=${versionOS}"
            + "&clientProfile.deviceToken=${clientProfile.deviceToken?}";

    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}?]+)(\\?)?\\}");

    /**
     * @throws IllegalArgumentException when a required value is missing.
     */
    public String create(String template, Map<String, Object> params) {
        String url = template.replace("$[baseMpxURL]", BASE_MPX_URL)
                .replace("$[mpxClientTokenMacro]", MPX_CLIENT_TOKEN);
        Matcher matcher = PLACEHOLDER.matcher(url);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String name = matcher.group(1);
            Object value = params.get(name);
            if (value == null && matcher.group(2) == null) {
                throw new IllegalArgumentException("Missing value for ${" + name + "}");
            }
            matcher.appendReplacement(result, value == null ? "" : Matcher.quoteReplacement(encode(value)));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static String encode(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Params {
        private final Map<String, Object> params = new HashMap<>();

        public Params add(String name, Object value) {
            params.put(name, value);
            return this;
        }

        public Map<String, Object> toMap() {
            return params;
        }
    }
}
