/*
 * Signature subpacket that renders the feature flags carried in its data as text, appending one
 * label for each set bit of the first byte.
 */
package DravoNex;

class FeaturesSubpacket extends SignatureSubpacket
{
    public FeaturesSubpacket()
    {
        super.init(30, 4, false);
        this.formatVersion = 3;
    }

    @Override
    public String toString() {
        super.toString();
        byte[] features = getData();

        if (features != null) {
            if (features.length > 0) {
                this.output.append("\r\n\t\t\tFeatures:");
                if ((features[0] & 0x1) != 0) {
                    this.output.append(" [v1 SEIPD]");
                }
                if ((features[0] & 0x2) != 0) {
                    this.output.append(" [Reserved (AEAD Encrypted Data Packet (packet 20) and v5 SKESK)]");
                }
                if ((features[0] & 0x4) != 0) {
                    this.output.append(" [Reserved (v5 Public Key and 32 octets fingerprint)]");
                }
                if ((features[0] & 0x8) != 0) {
                    this.output.append(" [v2 SEIPD]");
                }
            }
        }

        return this.output.getString();
    }
}
