package DravoNex;

class KeyGripWriter
{
    public static void writeKeyGrip(Object paramObject, OutputSink paramOutputSink)
    {
        PacketWriter localWriter = PacketIo.b(2);
        OutputSink localDataBuffer = new OutputSink();
        try
        {
            if ((paramObject instanceof RawKeyData))
            {
                RawKeyData localRawKeyData = (RawKeyData)paramObject;
                writeUnsignedBytes(localWriter, localRawKeyData.b, localRawKeyData.b.length);
            }
            else if ((paramObject instanceof DsaPublicKey))
            {
                DsaPublicKey localDsaPublicKey = (DsaPublicKey)paramObject;
                writeMpiField(localWriter, localDsaPublicKey.a, 'p', true, localDataBuffer);
                writeMpiField(localWriter, localDsaPublicKey.b, 'q', true, localDataBuffer);
                writeMpiField(localWriter, localDsaPublicKey.c, 'g', true, localDataBuffer);
                writeMpiField(localWriter, localDsaPublicKey.d, 'y', true, localDataBuffer);
            }
            else
            if ((paramObject instanceof ElGamalPublicKey))
            {
                if (CryptoConfig.bP) {
                    throw new KeyException(109, "ElGamal is not a FIPS compliant algorithm.");
                }
                ElGamalPublicKey localElGamalPublicKey = (ElGamalPublicKey)paramObject;
                writeMpiField(localWriter, localElGamalPublicKey.a, 'p', true, localDataBuffer);
                writeMpiField(localWriter, localElGamalPublicKey.b, 'g', true, localDataBuffer);
                writeMpiField(localWriter, localElGamalPublicKey.c, 'y', true, localDataBuffer);
            }
            else if ((paramObject instanceof PgpPublicKey))
            {
                writePublicKeyFields(localWriter, (PgpPublicKey)paramObject, localDataBuffer);
            }
            else
            {
                throw new KeyException(109, "Cannot get KeyGrip: unknown public-key algorithm.");
            }
            localDataBuffer.clear();
            PacketIo.b(localWriter, CryptoConfig.bC, 0);
            PacketIo.a(localWriter, localDataBuffer);
            PacketIo.appendHex(localDataBuffer.toByteArray(), localDataBuffer.length(), paramOutputSink);
        }
        catch (EncodingException localEncodingException)
        {
            throw new KeyException(localEncodingException);
        }
    }
    
    private static void writePublicKeyFields(PacketWriter paramPacketWriter, PgpPublicKey paramPgpPublicKey, OutputSink paramBuffer)
      throws EncodingException
    {
      KeyParams localKeyParams = paramPgpPublicKey.f();
      writeMpiField(paramPacketWriter, localKeyParams.a, 'p', false, paramBuffer);
      if (paramPgpPublicKey.j())
      {
        writeMpiField(paramPacketWriter, dsaQPrefix, 'a', false, paramBuffer);
        writeMpiField(paramPacketWriter, curveFlagE, 'b', false, paramBuffer);
        writeMpiField(paramPacketWriter, dhGeneratorBytes, 'g', false, paramBuffer);
      }
      else if (paramPgpPublicKey.m())
      {
        writeMpiField(paramPacketWriter, curveFlagA, 'a', false, paramBuffer);
        writeMpiField(paramPacketWriter, curveParamB, 'b', false, paramBuffer);
        writeMpiField(paramPacketWriter, curveParamC, 'g', false, paramBuffer);
      }
      else
      {
        byte[] arrayOfByte = KeyParams.a(localKeyParams.d, localKeyParams.e, localKeyParams, false, false);
        writeMpiField(paramPacketWriter, localKeyParams.b, 'a', false, paramBuffer);
        writeMpiField(paramPacketWriter, localKeyParams.c, 'b', false, paramBuffer);
        writeMpiField(paramPacketWriter, arrayOfByte, 'g', false, paramBuffer);
      }
      writeMpiField(paramPacketWriter, localKeyParams.f, 'n', false, paramBuffer);
      if ((paramPgpPublicKey.o()) || (paramPgpPublicKey.p())) {
        writeMpiField(paramPacketWriter, paramPgpPublicKey.e, 'q', false, paramBuffer);
      } else {
        writeMpiField(paramPacketWriter, paramPgpPublicKey.a(false), 'q', false, paramBuffer);
      }
    }
    
    private static void writeMpiField(PacketWriter paramPacketWriter, byte[] paramArrayOfByte, char paramChar, boolean paramBoolean, OutputSink paramDataBuffer)
      throws EncodingException
    {
        int i = 0;
        int j = paramArrayOfByte.length;
        for (; (i < j) && (paramArrayOfByte[i] == 0); i++) {}
        boolean bool = (paramBoolean) && (i < j) && ((paramArrayOfByte[i] & 0x80) != 0);
        int k = j - i;
        paramDataBuffer.setString("(1:");
        paramDataBuffer.append(paramChar);
        paramDataBuffer.append(bool ? k + 1 : k);
        paramDataBuffer.append(':');
        if (bool) {
            paramDataBuffer.append('\000');
        }
        paramDataBuffer.append(paramArrayOfByte, i, k);
        paramDataBuffer.append(')');
        byte[] arrayOfByte = paramDataBuffer.toByteArray();
        PacketIo.a(paramPacketWriter, arrayOfByte, 0, arrayOfByte.length);
    }
    
    private static void writeUnsignedBytes(PacketWriter paramPacketWriter, byte[] paramArrayOfByte, int paramInt) throws EncodingException {
      int i;
      for (i = 0; (i < paramInt) && (paramArrayOfByte[i] == 0); i++) {}
      if (i < paramInt)
      {
        if ((paramArrayOfByte[i] & 0x80) != 0)
        {
          PacketIo.a(paramPacketWriter, new byte[1], 0, 1);
        }
        PacketIo.a(paramPacketWriter, paramArrayOfByte, i, paramInt - i);
      }
    }
    
    
    private static final byte[] curveFlagA = { 1 };
    private static final byte[] curveParamB = { 45, -4, -109, 17, -44, -112, 1, -116, 115, 56, -65, -122, -120, -122, 23, 103, -1, -113, -11, -78, -66, -66, 39, 84, -118, 20, -78, 53, -20, -90, -121, 74 };
    private static final byte[] curveParamC = { 4, 33, 105, 54, -45, -51, 110, 83, -2, -64, -92, -30, 49, -3, -42, -36, 92, 105, 44, -57, 96, -107, 37, -89, -78, -55, 86, 45, 96, -113, 37, -43, 26, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 102, 88 };
    private static final byte[] dsaQPrefix = { 1, -37, 65 };
    private static final byte[] curveFlagE = { 1 };
    private static final byte[] dhGeneratorBytes = { 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9, 32, -82, 25, -95, -72, -96, -122, -76, -32, 30, -35, 44, 119, 72, -47, 76, -110, 61, 77, 126, 109, 124, 97, -78, 41, -23, -59, -94, 126, -50, -45, -39 };
}
