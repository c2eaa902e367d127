/*
 * Produces the lowercase MD5 hex digest, 32 characters long, of a string's default-charset bytes.
 */
package br.gov.norneto.security;

public abstract class Md5Hasher {

    public static String md5Hex( String md5 ) {
        try {
            java.security.MessageDigest md = java.security.MessageDigest
                    .getInstance("MD5");
            md.update(md5.getBytes());
            byte[] array = md.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
              // OR-ing with 0x100 forces three hex digits and the substring keeps the last two,
              // which keeps leading zeros: byte 0x0a gives "10a", then "0a".
              sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
           }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
        	e.printStackTrace();
            return "";
        }
    }
}
