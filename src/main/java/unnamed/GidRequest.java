/*
 * Builds the encrypted request that asks a server for a gid, and decodes the reply.
 * buildRequestData turns the old and current device identifiers into JSON and AES-encrypts it with
 * a key made once per instance. It signs timestamp plus ciphertext with MD5, RSA-encrypts the AES
 * key into a header and adds a prefix with status and lengths. parseResponse reads the reply's
 * lengths and status, checks an RSA signature over the body, and decrypts it with the same AES
 * key. It then writes the gid and status into currentInfo, so both calls must use the same
 * GidRequest instance.
 */
package unnamed;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import org.json.JSONObject;

import unnamed.JsonUtil.JsonAccessor;

class GidRequest {
  private final String publicKey;
  private final String appKey;
  private final short testStatus;
  private final short protocolVersion;
  /**
   * Made once in the constructor. The same key encrypts the request body, travels RSA-encrypted in
   * the header and decrypts the response body.
   */
  private final byte[] aesKey;
  private final GidInfo currentInfo;
  private final GidInfo oldInfo;

  GidRequest(TeemoContext context, GidInfo currentInfo, GidInfo oldInfo) {
    this.currentInfo = currentInfo;
    this.oldInfo = oldInfo;
    this.aesKey = HexUtils.hexToBytes(AesCipher.generateKey());
    this.appKey = context.getAppKey();
    this.publicKey = context.getAppPassword();
    this.protocolVersion = context.getEtVersion();
    this.testStatus = TEST_RESPONSE_STATUS;
  }

  /**
   * old_info is an empty object when the old info has no name, while current_info always carries
   * the five identifiers; the top-level gid is the old info's name.
   */
  private String buildJsonData() {
    final GidInfo oldInfo = this.oldInfo;
    final GidInfo currentInfo = this.currentInfo;
    final String gid = oldInfo.getName();
    final JSONObject oldInfoJson = TextUtils.isEmpty(gid) ? new JSONObject()
        : JsonUtil.wrap(new JSONObject()).putString("imei", oldInfo.imei).putString("iccid", oldInfo.idB)
            .putString("android_id", oldInfo.androidId).putString("mac_addr", oldInfo.mac)
            .putString("advertising_id", oldInfo.idE).toJson();
    final JSONObject currentInfoJson = JsonUtil.wrap(new JSONObject()).putString("imei", currentInfo.imei).putString("iccid", currentInfo.idB)
        .putString("android_id", currentInfo.androidId).putString("mac_addr", currentInfo.mac).putString("advertising_id", currentInfo.idE).toJson();
    return JsonUtil.wrap(new JSONObject()).putString("gid", gid).putJson("old_info", oldInfoJson).putJson("current_info", currentInfoJson).toJson()
        .toString();
  }

  /**
   * Takes the UTF-8 bytes of the JSON and AES-encrypts them with aesKey; returns null if the
   * charset is missing or AesCipher fails.
   */
  private byte[] encryptBody(String jsonString) {
    byte[] bodyData;
    try {
      bodyData = jsonString.getBytes("UTF-8");
    } catch (UnsupportedEncodingException ignore) {
      Logger3.error(TAG, "Failed call encryptWithAes, UnsupportedEncodingException.");
      return null;
    }
    return AesCipher.encrypt(aesKey, bodyData);
  }

  /**
   * MD5 of the 8-byte timestamp followed by the encrypted body; unlike DataSecurity, no key string
   * is mixed in.
   */
  private byte[] signBody(byte[] encryptedBody, long timestamp) {
    final ByteBuffer bodySign = ByteBuffer.allocate(8 + encryptedBody.length);
    bodySign.putLong(timestamp);
    bodySign.put(encryptedBody);
    return Md5Util.md5(bodySign.array());
  }

  /**
   * Layout is 2-byte version + 8-byte app key + 8-byte timestamp + 16-byte MD5 = 34 bytes, then
   * the RSA-encrypted AES key; that sum sizes the array. Returns null if RSA encryption fails or
   * the app key does not decode to 8 bytes.
   */
  private static byte[] buildHeader(short protocolVersion, String appKey256, String publicKey, byte[] aesKey, long timestamp, byte[] bodySign) {
    final byte[] encryptedKey;
    try {
      encryptedKey = RsaUtil.encrypt(publicKey, aesKey);
    } catch (Exception e) {
      Logger3.error(TAG, "Failed call generateHeader, RsaCipher.encryptByPublicKey:" + e.getMessage());
      return null;
    }
    // 协议版本号:(1byte + 1byte)
    // App ID:(8byte)
    // 时间戳(8byte)
    // 签名(16byte)
    // 公钥加密的AES密钥
    final byte[] header = new byte[34 + encryptedKey.length];
    final ByteBuffer headerBuffer = ByteBuffer.wrap(header);
    headerBuffer.putShort(protocolVersion);
    final byte[] appKey = HexUtils.hexToBytes(appKey256);
    if (appKey.length != 8) {
      Logger3.error(TAG, "Failed call generateHeader, appKey hex byte len:" + appKey.length);
      return null;
    }
    headerBuffer.put(appKey);
    headerBuffer.putLong(timestamp);
    headerBuffer.put(bodySign);
    headerBuffer.put(encryptedKey);
    return header;
  }

  /**
   * 7 bytes: request status (1), total length (int), header length (short).
   */
  private static byte[] buildPrefix(int totalLen, short headerLength) {
    // 请求响应状态码(1byte)
    // int(4 byte) 加密后的完整请求包数据长度（包头+包体）
    // short(2 byte) 加密后的包头数据长度
    final byte[] httpHeader = new byte[7];
    final ByteBuffer headerBuffer = ByteBuffer.wrap(httpHeader);
    headerBuffer.put(REQ_HTTP_RESPONSE_STATUS);
    headerBuffer.putInt(totalLen);
    headerBuffer.putShort(headerLength);
    return httpHeader;
  }

  /**
   * The steps must run in this order because each needs the result before it: the sign covers the
   * encrypted body, and the header carries the sign. A null from any step is logged and returned.
   */
  byte[] buildRequestData() {
    final String jsonData = buildJsonData();
    if (TextUtils.isEmpty(jsonData)) {
      Logger3.error(TAG, "Failed call buildRequestData, jsonData isnull.");
      return null;
    }
    final byte[] bodyData = encryptBody(jsonData);
    if (bodyData == null) {
      Logger3.error(TAG, "Failed call buildRequestData, bodyData isnull.");
      return null;
    }
    final long timestamp = System.currentTimeMillis();
    final byte[] bodySign = signBody(bodyData, timestamp);
    if (bodySign == null) {
      Logger3.error(TAG, "Failed call buildRequestData, bodySign isnull.");
      return null;
    }
    final byte[] header = buildHeader(this.protocolVersion, this.appKey, this.publicKey, this.aesKey, timestamp, bodySign);
    if (header == null) {
      Logger3.error(TAG, "Failed call buildRequestData, header isnull.");
      return null;
    }
    final short headerLength = (short) header.length;
    // Example: a 162-byte header (34 plus a 128-byte encrypted key) and a 64-byte body give 162 +
    // 7 + 64 = 233 bytes.
    final int totalLen = headerLength + 7 + bodyData.length;
    final byte[] prefix = buildPrefix(totalLen, headerLength);
    final byte[] output = new byte[totalLen];
    final ByteBuffer outputBuffer = ByteBuffer.wrap(output);
    outputBuffer.put(prefix);
    outputBuffer.put(header);
    outputBuffer.put(bodyData);
    return output;
  }

  /**
   * Returns currentInfo, updated in place, or null when the reply is too short, has bad lengths,
   * fails the signature check, cannot be decrypted or lacks a gid.
   */
  GidInfo parseResponse(byte[] responseBytes) {
    final GidInfo currentInfo = this.currentInfo;

    // 长度：4 + 2 + 2 = 8byte
    if (responseBytes == null || responseBytes.length < 8) {
      Logger3.error(TAG, "ParseResponseData response length error.");
      return null;
    }
    // Big-endian reads: total length (int), header length (short) and status (short), the 8 bytes
    // checked above.
    final ByteBuffer response = ByteBuffer.wrap(responseBytes);
    /*
      int(4 byte) 完整体数据长度（包头+包体）
      short(2 byte) 包头数据长度
      请求响应状态码(2byte)
     */
    final int totalLen = response.getInt();
    final short headerLen = response.getShort();
    final short status = response.getShort();

    // Only these two statuses carry a signed body; any other status is stored with a null gid.
    if (status == RESP_HTTP_RESPONSE_STATUS || status == RESP_FILE_OVERTOP) {
      // headerLen includes the 2-byte status, and totalLen also counts the 6 bytes of the two
      // length fields. Example: totalLen 300 and headerLen 130 give a 128-byte signature and a
      // 164-byte body, and 8 + 128 + 164 = 300. Negative or oversized lengths are rejected before
      // arrays are allocated.
      final int headerSignLen = headerLen - 2;
      final int bodyLen = totalLen - headerLen - 6;
      if (headerSignLen < 0 || bodyLen < 0 || headerSignLen > response.remaining()
          || bodyLen > response.remaining() - headerSignLen) {
        Logger3.error(TAG, "ParseResponseData header or body length error.");
        return null;
      }
      final byte[] headerSign = new byte[headerSignLen];
      response.get(headerSign);
      final byte[] bodyData = new byte[bodyLen];
      response.get(bodyData);
      // The signature is checked against the still-encrypted body with publicKey, before
      // decryption.
      final boolean checkSign = RsaUtil.verifySignature(bodyData, headerSign, publicKey);
      if (!checkSign) {
        Logger3.error(TAG, "ParseResponseData check body sign error.");
        return null;
      }
      final byte[] decryptedBody = AesCipher.decrypt(aesKey, bodyData);
      if (decryptedBody == null) {
        Logger3.error(TAG, "ParseResponseData decrypt body error.");
        return null;
      }
      final JsonAccessor json = JsonUtil.parse(new String(decryptedBody));
      final String gid = json.optString("gid", null);
      if(TextUtils.isEmpty(gid)) {
        Logger3.error(TAG, "ParseResponseData get gid from json error.");
        return null;
      }
      // currentInfo keeps the server's gid together with the real status.
      currentInfo.update(gid, status);
    } else {
      currentInfo.update(null, status);
    }

    // The status is replaced only when testStatus is nonzero and the reply had one of the two
    // accepted statuses; the gid is kept.
    final boolean doTest = testStatus != 0 && (status == RESP_HTTP_RESPONSE_STATUS || status == RESP_FILE_OVERTOP);
    if (doTest) {
      currentInfo.update(currentInfo.getName(), testStatus);
      Logger3.infoFormat(TAG, "ParseResponseData override gid status; real:%s, test:%s.", status, testStatus);
    }

    return currentInfo;
  }

  /**
   * True when any of the five identifier fields differs, each pair compared with equalsSafe; the
   * name is not compared.
   */
  static boolean isGidInfoChanged(GidInfo info0, GidInfo info1) {
    return !StringUtil2.equalsSafe(info0.imei, info1.imei)
        || !StringUtil2.equalsSafe(info0.idB, info1.idB)
        || !StringUtil2.equalsSafe(info0.mac, info1.mac)
        || !StringUtil2.equalsSafe(info0.androidId, info1.androidId)
        || !StringUtil2.equalsSafe(info0.idE, info1.idE);
  }

  private static final byte REQ_HTTP_RESPONSE_STATUS = 0x01;
  private static final short RESP_HTTP_RESPONSE_STATUS = 0x01;
  private static final short RESP_FILE_OVERTOP = 0x02;
  private static final short TEST_RESPONSE_STATUS = 0x00;
  private static final String TAG = "GidNetWrapper";
}
