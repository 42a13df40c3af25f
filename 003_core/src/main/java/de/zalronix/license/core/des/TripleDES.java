/*
 * Triple-DES (DESede) helpers: data is framed with a 4-byte length prefix and zero-padded to
 * 8-byte blocks before encryption, and that frame is unwrapped after decryption. Keys come either
 * from a string, hashed with SHA-1 and Base64-encoded, or from raw bytes. One static Cipher,
 * digest and random source, set up once when the class loads, serve every call.
 */
package de.zalronix.license.core.des;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.apache.commons.codec.binary.Base64;

public final class TripleDES{
  private static final int BLOCK_OFFSET_DES = 8;
  /**
   * Used as a byte count, not bits; DESedeKeySpec reads only the first 24 bytes of a longer array.
   */
  private static final int DES_KEY_LENGTH = 192;
  /**
   * DESede
   */
  public static final String DESEDE_ENCRYPTION_SCHEME = "DESede";
  private static Cipher cipher = null;
  private static MessageDigest sha = null;
  private static SecureRandom secureRandom = null;
    
  static {
    // If a lookup fails, only the stack trace is printed and the remaining static fields stay
    // null.
    try {
      cipher = Cipher.getInstance(DESEDE_ENCRYPTION_SCHEME);
      sha = MessageDigest.getInstance("SHA-1");
      secureRandom = SecureRandom.getInstance("SHA1PRNG", "SUN");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private TripleDES(){} 
  
  /**
   * Synchronized because the MessageDigest is shared and reset per call; getBytes uses the
   * platform default charset, so the same string can give different keys across platforms.
   */
  private static synchronized String createSHA(String source){
    sha.reset();
    sha.update(source.getBytes());
    byte[] b = Base64.encodeBase64(sha.digest());
    return new String(b);
  }

  /**
   * A 20-byte SHA-1 digest Base64-encodes to 28 ASCII bytes, which fill des[0..27]; the index
   * filler covers the rest, but since 28 is at least 24, only digest characters reach the key.
   */
  private static SecretKey createKey(String plainKey)throws UnsupportedEncodingException, InvalidKeyException,NoSuchAlgorithmException,InvalidKeySpecException{
    String shaKey = createSHA(plainKey);
    byte[] arrayBytes = shaKey.getBytes("UTF8");
    byte[] des = new byte[DES_KEY_LENGTH];
    for(int i=0; i < des.length; ++i ){
      if(arrayBytes.length >= i + 1){
        des[i] = arrayBytes[i];
      }else{
        des[i] = (byte)i;
      }     
    }
    return createKey(des); 
  }
 
  private static SecretKey createKey(byte[] des)throws InvalidKeyException,NoSuchAlgorithmException,InvalidKeySpecException{
    // Throws InvalidKeyException when the array has fewer than 24 bytes.
    DESedeKeySpec ks = new DESedeKeySpec(des);
    SecretKeyFactory skf = SecretKeyFactory.getInstance(DESEDE_ENCRYPTION_SCHEME);
    SecretKey key = skf.generateSecret(ks);
    return key;
  }

  public static synchronized byte[] encrypt(byte[] key, byte[] plain) throws Exception {
    cipher.init(Cipher.ENCRYPT_MODE, createKey(key));
    byte[] plainText = normalize(plain);
    return cipher.doFinal(plainText);
  }
  
  public static synchronized byte[] encrypt(String key, byte[] plain) throws Exception {
    cipher.init(Cipher.ENCRYPT_MODE, createKey(key));
    byte[] plainText = normalize(plain);
    return cipher.doFinal(plainText);
  }
  
  /**
   * Example: 5 input bytes plus the 4-byte big-endian length make 9, and zero padding brings that
   * to 16, a multiple of 8.
   */
  private static byte[] normalize(byte[] plain) throws IOException{
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(out);
    dos.writeInt(plain.length);
    dos.write(plain);
    dos.flush();
    // Zeros are added one at a time until the total is a multiple of the 8-byte DES block.
    while(out.size() % BLOCK_OFFSET_DES != 0){
      dos.write(0);
    }
    dos.close();
    return out.toByteArray();
  }
   
  public static byte[] decrypt(String key, byte[] encrypted) throws Exception{
    cipher.init(Cipher.DECRYPT_MODE, createKey(key));
    byte[] plain = cipher.doFinal(encrypted);
    return denormalize(plain);
  }

  public static byte[] decrypt(byte[] key, byte[] encrypted) throws Exception{
    cipher.init(Cipher.DECRYPT_MODE, createKey(key));
    byte[] plain = cipher.doFinal(encrypted);
    return denormalize(plain);
  }
    
  /**
   * Reads the length prefix, then exactly that many bytes, so trailing zero padding is dropped;
   * readFully throws EOFException if the data is shorter.
   */
  private static byte[] denormalize(byte[] plain) throws IOException{
    ByteArrayInputStream in = new ByteArrayInputStream(plain);
    DataInputStream dis = new DataInputStream(in);
    int length = dis.readInt();
    byte[] buffer=new byte[length];
    dis.readFully(buffer);
    return buffer; 
  }
  
  /**
   * Returns 192 random bytes for the byte[] overloads; only the first 24 affect the key.
   */
  public static byte[] createRandomDESKey() throws NoSuchAlgorithmException, NoSuchProviderException{
    byte[] desKey = new byte[DES_KEY_LENGTH]; 
    secureRandom.nextBytes(desKey);
    return desKey;
  }
}
