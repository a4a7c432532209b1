/*
 * Holds integer resource identifiers as constants in two nested classes, one for key values and
 * one for version values.
 */
package unnamed;

public final class TeemoResource {

    public static final class KeyRes {
        public static final int teemo_ab_aes_key = 2131558699;

        public static final int teemo_app_key = 2131558700;
        public static final int teemo_app_password = 2131558701;

        public static final int teemo_rsa_key = 2131558702;

    }

    public static final class VersionRes {

        public static final int teemo_ab_aes_version = 2131296262;

        public static final int teemo_et_version = 2131296263;

    }
}
