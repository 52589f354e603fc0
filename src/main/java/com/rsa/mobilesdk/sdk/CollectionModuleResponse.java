/*
 * Holds one encrypted payload: an encrypted AES key, an IV and a payload as strings, plus the
 * encrypted bytes, all set once by the constructor and read back through getters.
 */
package com.rsa.mobilesdk.sdk;

/**
 * Collection Module Response.
 *
 * <p>The POJO class collection module implementation to encrypt the data.
 */
public class CollectionModuleResponse {

  private String encryptedAesKey;
  private String iv;
  private String payload;

  public byte[] getEncryptPayload() {
    return encryptPayload;
  }

  /**
   * Package-private, so same-package code can read or replace it directly; the constructor stores
   * and the getter returns the caller's array itself, not a copy.
   */
  byte[] encryptPayload;

  public CollectionModuleResponse(
          String encryptedAesKey, String iv, String payload, byte[] encryptPayload) {
    this.encryptedAesKey = encryptedAesKey;
    this.iv = iv;
    this.payload = payload;
    this.encryptPayload = encryptPayload;
  }

  public String getEncryptedAesKey() {
    return encryptedAesKey;
  }

  public String getIv() {
    return iv;
  }

  public String getPayload() {
    return payload;
  }
}
