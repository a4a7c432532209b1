package unnamed;

/**
 * Seals an upload body with the app's keys (gzip, AES, RSA; see DataSecurity).
 */
class PacketBuilder {
    private final TeemoContext teemo;

    PacketBuilder(TeemoContext teemo) {
        this.teemo = teemo;
    }

    byte[] buildPacket(byte[] body) {
        // The keys are read from the context on each call, so a changed key applies to the next
        // packet.
        return DataSecurity.encryptPayload(teemo.getAppKey(), teemo.getAppPassword(), teemo.getRsaKey(),
                teemo.getEtVersion(), teemo.getProtocolVersion(), body);
    }
}
