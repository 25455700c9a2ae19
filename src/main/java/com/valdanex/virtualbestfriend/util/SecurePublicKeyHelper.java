/*
 * Builds one string from three fixed segments, two held here and one from ThirdPartSecureHelper,
 * and swaps the case of its letters once in the constructor. returnSecurekey builds a new String
 * from the swapped bytes on each call.
 */
package com.valdanex.virtualbestfriend.util;

public class SecurePublicKeyHelper {

    private String keySecure;
    private byte[] bytesS;

    public SecurePublicKeyHelper()
    {
        // The order of the segments matters: first, second, then third.
        keySecure = returnFirstPart() + returnSecondPart() + ThirdPartSecureHelper.returnThirdPart();
        bytesS = keySecure.getBytes();

        // Only ASCII A-Z and a-z bytes change, e.g. 'm' becomes 'M' and 'Q' becomes 'q'; digits,
        // '+' and '/' pass through unchanged.
        for(int i = 0; i < bytesS.length; i++)
        {
            if(bytesS[i] >= 'A' && bytesS[i] <= 'Z')
            {
                bytesS[i] = (byte)(bytesS[i] - 'A' + 'a');//tupo lower case it
            }
            else if(bytesS[i] >= 'a' && bytesS[i] <= 'z')
            {
                bytesS[i] = (byte)(bytesS[i] - 'a' + 'A');//tupo upper case it
            }
        }
    }

    public String returnSecurekey()
    {
        String b = new String(bytesS);
        return b;
    }



    public String returnFirstPart(){
        String partialHash = "miibiJanbGKQHKIg9W0baqefaaocaq8amiibcGkcaqea4EXr6GXG2k11HdgG8JrsdZ7nYbpDQfPVVkDd0tUQHPtCEX5k0zfCKRw/3tTkzYMNDieh5zEFNp0TN4ZrpfZjNwVtoUecZiMheeqVsnLMDDq";
        return partialHash;
    }

    public String returnSecondPart() {
        String partialHash = "2qhpiW0KVtzOzeXjq/ME+ICLyttXQlFqsAEILX9jasPZoLML6jFyhw/zEKUij/pmAQNbLok+BPhISjX6Jzrfd/LS/G5KV9xFzbvzZ8L9Qn+dAS/y5mSsEhluXhFZrhBtjxz+AI1udOznko9fkVm4bhTQHd8";
        return partialHash;
    }



}
