/*
 * Static helpers that hash a plain password into a user's two stored forms, copy those hashes from
 * one user to another, and build random strings from 62 letters and digits. The crypt form uses a
 * fresh SHA-512 salt on each call, and the Pg form is an MD5 of the password followed by the user
 * name.
 */
package com.taltalix.iiiuser;

import com.taltalix.security.MD5Util;

import java.security.SecureRandom;
import java.util.Random;

import org.apache.commons.codec.digest.Crypt;

public class IIIUserUtil {

    private static final String charTable = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890"; 

    /**
     * Throws, so no instance can be made, not even through reflection.
     */
    private IIIUserUtil() { throw new RuntimeException(); }

    public static void setPlaintextPassword(IIIUser user, String pw) {
        if (pw == null || pw.equals("")) {
            user.setEncryptedPassword(null);
            user.setEncryptedPgPassword(null);
        } else {
            setIIIPassword(user, pw);
            setPgPassword(user, pw);        
        }
    }
    
    public static void copyEncryptedPassword(IIIUser from, IIIUser to) {
        String fromPw = from.getEncryptedPassword();
        // Read before the overwrite below; read afterwards, the comparison would always find the
        // two values equal.
        String toPw = to.getEncryptedPassword();
        to.setEncryptedPassword(fromPw);
        String toPgPw = to.getEncryptedPgPassword();
        // The Pg hash is copied when the crypt hashes differed or the target had no Pg hash. If
        // the hashes matched and the target already had one, the target keeps its own.
        if (! sameAs(fromPw, toPw) || (toPgPw == null || toPgPw.isEmpty())) {
            to.setEncryptedPgPassword(from.getEncryptedPgPassword());
        }
    }

    private static boolean sameAs(Object o1, Object o2) {
        return o1 == o2 || (o1 != null && o1.equals(o2));
    }

    private static void setPgPassword(IIIUser user, String passwd){
        // For password abc and user admin the MD5 input is abcadmin, so renaming a user leaves
        // this hash stale, and a null name is appended as the text null.
        String target = passwd + user.getName();
        user.setEncryptedPgPassword( MD5Util.computeMD5(target) );
    }

    private static void setIIIPassword(IIIUser user, String passwd) {
        String salt = getSalt4Sha512();
        
        String encrypted = Crypt.crypt(passwd,salt);
        
        user.setEncryptedPassword( encrypted);
    }

    public static String generateRandomChars(int len) {
        StringBuilder sb = new StringBuilder();
        Random random = new SecureRandom();
        // A len of 0 or below skips the loop and gives an empty string.
        for (int i = 0; i < len; i++) {
            sb.append(charTable.charAt(random.nextInt(charTable.length())));
        }
        return sb.toString();
    }

    // "$6$" selects SHA-512 crypt
    private static String getSalt4Sha512() {
        String salt = "$6$"+generateRandomChars(8)+"$";
        return salt;
    }

    private static String getSalt() {
        long a = new Random().nextLong();
        long b = new Random().nextLong();
        String aHex = Long.toHexString(a);
        String bHex = Long.toHexString(b);
        String salt = aHex + bHex;
        return salt;        
    }    
}
