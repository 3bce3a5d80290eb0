/* Stands in for the platform's kd.bos.isv.ISVService: the developer (ISV) of this installation, the system property kd.isv.id (default "isv"). */
package kd.bos.isv;

public final class ISVService {
    private ISVService() {
    }

    public static ISVInfo getISVInfo() {
        return new ISVInfo(System.getProperty("kd.isv.id", "isv"));
    }

    /** The ISV's information; only the id is used. */
    public static final class ISVInfo {
        private final String id;

        ISVInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
