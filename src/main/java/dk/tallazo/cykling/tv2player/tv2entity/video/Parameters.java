/*
 * Six string values, among them a token, timestamp and seed, exposed through getters only; the
 * class never assigns them, and the timestamp stays text that callers must parse themselves.
 */
package dk.tallazo.cykling.tv2player.tv2entity.video;

public class Parameters {
    private String handle;
    private String mediaType;
    private String mediaId;
    private String token;
    private String timestamp;
    private String drmSeed;

    public String getHandle() {
        return handle;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getToken() {
        return token;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getDrmSeed() {
        return drmSeed;
    }
}
