/*
 * Supplies the third fixed string segment, which SecurePublicKeyHelper appends after its own two
 * segments.
 */
package com.valdanex.virtualbestfriend.util;

public class ThirdPartSecureHelper {

    public static String returnThirdPart(){

         String partialHash = "1qcJP8ul1bW3Dg9dHDzxvuBpBxHztOkzWRftSAvQGsdmnh9RibWhjgTJ6T2CtWfYfNdw9+q+97GKd8uWidaqab";

        return partialHash;
    }



}
