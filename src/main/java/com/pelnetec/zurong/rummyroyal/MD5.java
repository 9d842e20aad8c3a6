/*
 * Turns a string into the 32-digit lowercase hex form of its MD5 digest.
 */
package com.pelnetec.zurong.rummyroyal;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5
{
    // Hex MD5 of the string's UTF-8 bytes
    public static String stringToMD5(String string)
    {
        try
        {
            byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the 16 digest bytes as a positive number, and %032x restores leading
            // zeros that plain hex output would drop.
            return String.format("%032x", new BigInteger(1, hash));
        }
        catch (NoSuchAlgorithmException e)
        {
            // Every Java platform is required to provide MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
