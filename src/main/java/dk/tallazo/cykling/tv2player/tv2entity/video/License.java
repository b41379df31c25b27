/*
 * Groups a license's URIs, type, Parameters and Data behind getters only; the class assigns
 * nothing, so any field, including the nested objects, may be null.
 */
package dk.tallazo.cykling.tv2player.tv2entity.video;

public class License {

    private String uri;
    private Parameters parameters;
    private String type;
    private String  licenseUri;
    private Data data;

    public String getUri() {
        return uri;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public String getType() {
        return type;
    }

    public String getLicenseUri() {
        return licenseUri;
    }

    public Data getData() {
        return data;
    }
}
