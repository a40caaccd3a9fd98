package tools;

import java.io.FileInputStream;
import java.io.ObjectInputStream;

public class Util {

    /** Reads back the one Java-serialized object in the file at path. */
    public static Object load(String path) {
        // Any failure, such as a missing file or an unknown class, is rethrown unchecked with the
        // path.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
            return in.readObject();
        } catch (Exception e) {
            throw new RuntimeException("cannot load " + path, e);
        }
    }
}
