/*
 * Four string fields read through getters; the class never assigns them, so each is null unless
 * set from outside it.
 */
package dk.tallazo.cykling.tv2player.tv2entity.video;

public class Data {

    private String auth;
    private String schema;
    private String account;
    private String releasePid;


    public String getSchema() {
        return schema;
    }

    public String getAuth() {
        return auth;
    }

    public String getAccount() {
        return account;
    }

    public String getReleasePid() {
        return releasePid;
    }
}
