package dk.tallazo.cykling.util;

public class FilenameUtils {

    private FilenameUtils() {
    }

    /**
     * The file name without its folder and extension: "pin/sprint.png" gives "sprint", and
     * "http://host/poi/sprint.png" gives "sprint" too.
     */
    public static String getBaseName(String path) {
        String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }
}
