/*
 * Computes a key grip: the key's public parameters go into a digest writer, a fixed suffix
 * follows, and the finished digest is appended to the caller's sink as hex. RawKeyData adds only
 * its modulus without leading zero bytes. DSA, ElGamal and curve keys add each parameter as a
 * named, length-prefixed field such as (1:p32:...). One scratch OutputSink builds every field and
 * is then cleared to receive the digest. Encoding failures surface as KeyException.
 */
package DravoNex;

class KeyGripWriter
{
    public static void writeKeyGrip(Object key, OutputSink grip)
    {
        PacketWriter writer = PacketIo.createDigestWriter(2);
        OutputSink buffer = new OutputSink();
        try
        {
            if ((key instanceof RawKeyData))
            {
                RawKeyData rsaKey = (RawKeyData)key;
                // Only the modulus is written, with no field wrapper, so no other part of
                // RawKeyData affects the grip.
                writeUnsignedBytes(writer, rsaKey.modulus, rsaKey.modulus.length);
            }
            else if ((key instanceof DsaPublicKey))
            {
                DsaPublicKey dsaKey = (DsaPublicKey)key;
                writeMpiField(writer, dsaKey.prime, 'p', true, buffer);
                writeMpiField(writer, dsaKey.subprime, 'q', true, buffer);
                writeMpiField(writer, dsaKey.generator, 'g', true, buffer);
                writeMpiField(writer, dsaKey.publicValue, 'y', true, buffer);
            }
            else
            if ((key instanceof ElGamalPublicKey))
            {
                // The FIPS check runs before any ElGamal field is written, so in FIPS mode this
                // key adds nothing to the writer.
                if (CryptoConfig.fipsMode) {
                    throw new KeyException(109, "ElGamal is not a FIPS compliant algorithm.");
                }
                ElGamalPublicKey elGamalKey = (ElGamalPublicKey)key;
                writeMpiField(writer, elGamalKey.prime, 'p', true, buffer);
                writeMpiField(writer, elGamalKey.generator, 'g', true, buffer);
                writeMpiField(writer, elGamalKey.publicValue, 'y', true, buffer);
            }
            else if ((key instanceof PgpPublicKey))
            {
                writePublicKeyFields(writer, (PgpPublicKey)key, buffer);
            }
            else
            {
                throw new KeyException(109, "Cannot get KeyGrip: unknown public-key algorithm.");
            }
            // The buffer still holds the last field's text, and clearing it keeps that text out of
            // the bytes hex-encoded below.
            buffer.clear();
            PacketIo.writeBytes(writer, CryptoConfig.KEYGRIP_SUFFIX, 0);
            PacketIo.finishDigest(writer, buffer);
            PacketIo.appendHex(buffer.toByteArray(), buffer.length(), grip);
        }
        catch (EncodingException e)
        {
            throw new KeyException(e);
        }
    }
    
    /**
     * Writes curve fields in the order p, a, b, g, n, q, all without the positive-padding zero
     * byte. The two named curves take a, b and g from the constant tables.
     */
    private static void writePublicKeyFields(PacketWriter writer, PgpPublicKey key, OutputSink buffer)
      throws EncodingException
    {
      KeyParams curveParams = key.getCurveParams();
      writeMpiField(writer, curveParams.prime, 'p', false, buffer);
      if (key.isCurve25519())
      {
        writeMpiField(writer, CURVE25519_A, 'a', false, buffer);
        writeMpiField(writer, CURVE25519_B, 'b', false, buffer);
        writeMpiField(writer, CURVE25519_G, 'g', false, buffer);
      }
      else if (key.isEd25519())
      {
        writeMpiField(writer, ED25519_A, 'a', false, buffer);
        writeMpiField(writer, ED25519_B, 'b', false, buffer);
        writeMpiField(writer, ED25519_G, 'g', false, buffer);
      }
      else
      {
        byte[] generator = KeyParams.encodePoint(curveParams.generatorX, curveParams.generatorY, curveParams, false, false);
        writeMpiField(writer, curveParams.coefficientA, 'a', false, buffer);
        writeMpiField(writer, curveParams.coefficientB, 'b', false, buffer);
        writeMpiField(writer, generator, 'g', false, buffer);
      }
      writeMpiField(writer, curveParams.order, 'n', false, buffer);
      // A native EdDSA or X25519 point is written as stored; other keys encode their point first.
      if ((key.hasEdDsaNativePoint()) || (key.hasX25519NativePoint())) {
        writeMpiField(writer, key.point, 'q', false, buffer);
      } else {
        writeMpiField(writer, key.encodePoint(false), 'q', false, buffer);
      }
    }
    
    /**
     * Starts the shared buffer from "(1:" via setString and writes it as one field. Example: value
     * {0, 0x80, 1}, name p, keepPositive gives k 2 and a set top bit, so the field is (1:p3: 0x00
     * 0x80 0x01 ). An empty or all-zero value gives length 0.
     */
    private static void writeMpiField(PacketWriter writer, byte[] value, char name, boolean keepPositive, OutputSink buffer)
      throws EncodingException
    {
        int i = 0;
        int j = value.length;
        for (; (i < j) && (value[i] == 0); i++) {}
        boolean zeroPrefix = (keepPositive) && (i < j) && ((value[i] & 0x80) != 0);
        int k = j - i;
        buffer.setString("(1:");
        buffer.append(name);
        buffer.append(zeroPrefix ? k + 1 : k);
        buffer.append(':');
        if (zeroPrefix) {
            buffer.append('\000');
        }
        buffer.append(value, i, k);
        buffer.append(')');
        byte[] field = buffer.toByteArray();
        PacketIo.writeBytes(writer, field, 0, field.length);
    }
    
    /**
     * Skips leading zero bytes and adds one zero byte if the first remaining byte has its top bit
     * set. Example: {0, 0, 0xC1} writes 0x00 0xC1. An all-zero value writes nothing.
     */
    private static void writeUnsignedBytes(PacketWriter writer, byte[] value, int length) throws EncodingException {
      int i;
      for (i = 0; (i < length) && (value[i] == 0); i++) {}
      if (i < length)
      {
        if ((value[i] & 0x80) != 0)
        {
          PacketIo.writeBytes(writer, new byte[1], 0, 1);
        }
        PacketIo.writeBytes(writer, value, i, length - i);
      }
    }
    
    
    /**
     * Fixed parameters that writePublicKeyFields uses instead of KeyParams values for the two
     * named curves.
     */
    private static final byte[] ED25519_A = { 1 };
    private static final byte[] ED25519_B = { 45, -4, -109, 17, -44, -112, 1, -116, 115, 56, -65, -122, -120, -122, 23, 103, -1, -113, -11, -78, -66, -66, 39, 84, -118, 20, -78, 53, -20, -90, -121, 74 };
    private static final byte[] ED25519_G = { 4, 33, 105, 54, -45, -51, 110, 83, -2, -64, -92, -30, 49, -3, -42, -36, 92, 105, 44, -57, 96, -107, 37, -89, -78, -55, 86, 45, 96, -113, 37, -43, 26, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 88 };
    private static final byte[] CURVE25519_A = { 1, -37, 65 };
    private static final byte[] CURVE25519_B = { 1 };
    private static final byte[] CURVE25519_G = { 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9, 32, -82, 25, -95, -72, -96, -122, -76, -32, 30, -35, 44, 119, 72, -47, 76, -110, 61, 77, 126, 109, 124, 97, -78, 41, -23, -59, -94, 126, -50, -45, -39 };
}
