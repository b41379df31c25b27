/*
 * Jersey kinds, each with the lowercase token used in jersey resource names; SPRINT uses points.
 */
package dk.tallazo.cykling.util;

public enum JerseyType {

    LEAD("lead"),
    MOUNTAIN("mountain"),
    SPRINT("points"),
    YOUNG("young"),
    TEAM("team");

    private final String name;

    JerseyType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
