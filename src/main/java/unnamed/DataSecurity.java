/*
 * Packs a raw payload into an upload packet. The payload is gzipped, then AES-encrypted with a
 * fresh random key, and that key is RSA-encrypted with rsaKey. encryptPayload then builds an
 * 8-byte fixed header holding the lengths. It also builds a biz header holding protocol fields,
 * the app key bytes, a timestamp, an MD5 sign and the encrypted key. It joins fixed header, biz
 * header and body in that order. If any step fails, encryptPayload returns null instead of a
 * partial packet.
 */
package unnamed;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.zip.GZIPOutputStream;

public class DataSecurity {
  /**
   * FixedHeader == Version + Type + length + extraLength
   *
   *   Version     : byte(1byte) version
   *   Type        : byte(1byte) type
   *   length      : int(4byte) 完整包数据长度(FixedHeader长度 + 加密Header长度 + 加密Body长度)
   *   extraLength : short(2byte) FixedHeader长度 + 加密Header长度
   * BizHeader
   *   bizVersion  : short(2byte) 协议
   *   bizType     : byte(1byte) Type
   *   bodyFormat  : byte(1byte) 格式
   *   compress    : byte(1byte) 压缩方式
   *   encrypt     : byte(1byte) 加密方式
   *   standby     : short(2byte) 备用字段
   *   appKey      : hex to byte 长度 16 二进制化后变为 8 byte
   *   timestamp   : long(8byte) 时间戳
   *   sign        : md5 长度：固定 16byte
   *   bizKey      : Rsa 加密的随机密钥
   * BizBody
   *   bizBodyBytes : byte[]
   */
  public static byte[] encryptPayload(String appKey, String privateKey, String rsaKey, short source, int type, byte[] rawPayload) {
    // Compression happens before encryption; gzipCompress returns null on any exception.
    final byte[] gzipBytes = gzipCompress(rawPayload);
    if (gzipBytes == null) {
      return null;
    }
    // A new key is made on each call, so each packet carries its own RSA-encrypted copy in the biz
    // header.
    final byte[] key = randomKey();
    final byte[] bodyBytes = AesCipher.encrypt(key, gzipBytes);
    if (bodyBytes == null) {
      return null;
    }
    final byte[] bizKeyBytes;
    try {
      bizKeyBytes = RsaUtil.encrypt(rsaKey, key);
    } catch (Exception e) {
      return null;
    }
    // BEGIN Fixed Header
    // bizHeader长度
    final int bizHeaderLen = 40 + bizKeyBytes.length;
    // 包的大小 + bizHeader长度 + 8(FixedHeader长度)
    final byte[] fixedHeaderBytes = buildFixedHeader(bodyBytes.length, bizHeaderLen);
    // END

    // BEGIN Payload Header
    final long timestamp = System.currentTimeMillis();
    // The same timestamp value is written into the biz header, so the header and the signed bytes
    // agree.
    final byte[] bizHeaderSign = buildBizSign(timestamp, bodyBytes, privateKey);
    if (bizHeaderSign == null) {
      Log.e(TAG, "bizHeaderSign is null");
      return null;
    }
    // The int type is cast to byte, keeping only its low 8 bits. A null result means the app key
    // did not decode to 8 bytes.
    final byte[] bizHeaderBytes = buildPayloadHeader(bizHeaderLen, source, (byte) type, appKey, timestamp, bizHeaderSign, bizKeyBytes);
    if (bizHeaderBytes == null) {
      return null;
    }
    // END

    // BEGIN payload
    final byte[] output = concatBytes(fixedHeaderBytes, bizHeaderBytes, bodyBytes);
    // END

    return output;
  }

  /**
   * Lays the three parts end to end in an array sized to their sum; the order fixed header, biz
   * header, body is the one the length fields describe.
   */
  private static byte[] concatBytes(byte[] fixedHeaderBytes, byte[] dataHeaderBytes, byte[] bodyBytes) {
    final byte[] payload = new byte[fixedHeaderBytes.length + dataHeaderBytes.length + bodyBytes.length];
    final ByteBuffer payloadBuffer = ByteBuffer.wrap(payload);
    payloadBuffer.put(fixedHeaderBytes);
    payloadBuffer.put(dataHeaderBytes);
    payloadBuffer.put(bodyBytes);
    return payload;
  }

  /**
   * MD5 over the big-endian 8-byte timestamp, then the encrypted body, then privateKey's bytes in
   * the platform default charset; the 16-byte digest fills the sign field.
   */
  private static byte[] buildBizSign(long timestamp256, byte[] bodyBytes, String privateKey) {
    final byte[] privateKeyBytes = privateKey.getBytes();
    final ByteBuffer bodySign = ByteBuffer.allocate(8 + bodyBytes.length + privateKeyBytes.length);
    bodySign.putLong(timestamp256);
    bodySign.put(bodyBytes);
    bodySign.put(privateKeyBytes);
    return Md5Util.md5(bodySign.array());
  }

  /**
   * Writes version (1 byte), type (1), total length (int) and fixed-plus-biz header length
   * (short), 8 bytes in all. Example: a 100-byte body and a 296-byte biz header give a total of
   * 100 + 296 + 8 = 404 and a header length of 8 + 296 = 304.
   */
  private static byte[] buildFixedHeader(int bodyBufferLen, int dataHeaderLen) {
    final int extHeaderLen = 8;
    final byte[] fixedHeader = new byte[extHeaderLen];
    final ByteBuffer fixedHeaderBuffer = ByteBuffer.wrap(fixedHeader);
    fixedHeaderBuffer.put(PROTOCOL_VERSION);
    fixedHeaderBuffer.put(REQ_HTTP_RESPONSE_STATUS);
    fixedHeaderBuffer.putInt(bodyBufferLen + dataHeaderLen + extHeaderLen);
    // The short cast keeps only 16 bits, so the combined header length must stay within short
    // range.
    fixedHeaderBuffer.putShort((short) (extHeaderLen + dataHeaderLen));
    return fixedHeader;
  }

  /**
   * bodyHeaderLen must equal 40 plus bizKey's length: 2 (version) + 1 (type) + 1 (format) + 1
   * (compress) + 1 (encrypt) + 2 (standby) + 8 (app key) + 8 (timestamp) + 16 (sign) = 40. A
   * shorter sign or key leaves zero bytes at the end; a longer one overflows the buffer.
   */
  private static byte[] buildPayloadHeader(int bodyHeaderLen, short protocolVersion, byte protocolType, String appKey256, long timestamp, byte[] bizHeaderSign,
      byte[] bizKey) {
    // 协议版本号:(1byte + 1byte)
    // App ID:(8byte)
    // 时间戳(8byte)
    // 签名(16byte)
    // 公钥加密的AES密钥
    final byte[] bizHeader = new byte[bodyHeaderLen];
    final ByteBuffer headerBuffer = ByteBuffer.wrap(bizHeader);
    headerBuffer.putShort(protocolVersion);
    headerBuffer.put(protocolType);
    headerBuffer.put(DEFAULT_BODY_FORMAT);
    headerBuffer.put(DEFAULT_COMPRESS_MARK);
    headerBuffer.put(DEFAULT_ENCRYPT_MARK);
    headerBuffer.putShort((short) 0);
    // The app key must decode to exactly 8 bytes, that is 16 hex characters; any other length
    // makes the header null.
    final byte[] appKey = hexToBytes(appKey256);
    if (appKey.length != 8) {
      Log.e(TAG, "Failed call generateHeader, appKey hex byte len:" + appKey.length);
      return null;
    }
    headerBuffer.put(appKey);
    headerBuffer.putLong(timestamp);
    headerBuffer.put(bizHeaderSign);
    headerBuffer.put(bizKey);
    return bizHeader;
  }

  /**
   * Returns the complete gzip stream of srcBytes, or null on any exception.
   */
  private static byte[] gzipCompress(byte[] srcBytes) {
    try {
      final ByteArrayOutputStream out = new ByteArrayOutputStream();
      final GZIPOutputStream gzip = new GZIPOutputStream(out);
      gzip.write(srcBytes);
      // finish writes the remaining compressed data and the gzip trailer; without it toByteArray
      // would return an incomplete stream.
      gzip.finish();
      return out.toByteArray();
    } catch (Exception e) {
      Log.e(TAG, "Failed processGzip:" + e.getMessage());
      return null;
    }
  }

  /**
   * hexToBytes packs the DES_HEX_LEN characters in pairs, so 32 characters give a 16-byte key.
   */
  private static byte[] randomKey() {
    return hexToBytes(randomKeyHex());
  }

  private static String randomKeyHex() {
    return RandomStrings.randomString(DES_HEX_LEN);
  }

  private static byte hexCharToByte(char hex) {
    return (byte) HEX_TABLE.indexOf(hex);
  }

  /**
   * Upper-cases the input so lowercase digits match HEX_TABLE, then packs each pair of characters
   * into one byte, high nibble first; an odd trailing character is dropped. Example: "1f" becomes
   * "1F", and 1 << 4 | 15 gives 0x1F.
   */
  private static byte[] hexToBytes(String hexStr) {
    hexStr = hexStr.toUpperCase();
    final int len = hexStr.length() / 2;
    final char[] chars = hexStr.toCharArray();
    final byte[] bytes = new byte[len];
    for (int i = 0; i < len; i++) {
      final int pos = i * 2;
      bytes[i] = (byte) (hexCharToByte(chars[pos]) << 4 | hexCharToByte(chars[pos + 1]));
    }
    return bytes;
  }

  private static final String HEX_TABLE = "0123456789ABCDEF";
  private static final int DES_HEX_LEN = 32; // 随机密钥的十六进制长度
  private static final byte PROTOCOL_VERSION = 1; // 协议版本号
  private static final byte REQ_HTTP_RESPONSE_STATUS = 0x01;
  private static final byte DEFAULT_BODY_FORMAT = (byte) 0x2C; // 默认的格式
  private static final byte DEFAULT_COMPRESS_MARK = 0x00; // 默认的压缩方式
  private static final byte DEFAULT_ENCRYPT_MARK = 0x00; // 默认的加密方式
  private static final String TAG = "AnalyticsDataSecurity";
}
