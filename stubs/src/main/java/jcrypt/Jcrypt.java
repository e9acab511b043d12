/* Replacement for jcrypt: Unix crypt(3) handed on to commons-codec's UnixCrypt. */
package jcrypt;

import org.apache.commons.codec.digest.UnixCrypt;

public class Jcrypt {
    /** The traditional DES crypt of the password with the two-character salt. */
    public static String crypt(String salt, String original) {
        return UnixCrypt.crypt(original, salt);
    }
}
