package DravoNex;

/**
 * Symmetric-Key Encrypted Session Key Packets (Tag3).
 */
public class SymmetricKeyEncryptedPacket extends PgpPacket
{
	private int version;// Packet Version
	private byte symmetricAlgorithm;
	private byte aeadAlgorithm;
	private StringToKey s2k;
	private OutputSink encryptedSessionKey;
	private OutputSink aeadTag;
	private OutputSink aeadNonce;

	public SymmetricKeyEncryptedPacket()
	{
		super();
		s2k = new StringToKey();
		encryptedSessionKey = new OutputSink();
		aeadTag = new OutputSink();
		aeadNonce = new OutputSink();

		setTag(3);

		version = 4;
		symmetricAlgorithm = 3;
		aeadAlgorithm = 0; // None set first
	}

	/**
	 * Get the version.
	 *
	 * @return Version
	 */
	public int getVersion()
	{
		parseIfNeeded();
		return version;
	}

	/**
	 * Set the version
	 *
	 * @param ver		Version
	 */
	public void setVersion(final int ver)
	{
		if (version != ver)
		{
			version = ver;
			markChanged();
		}
	}

	/**
	 * Get the symmetric algorithm
	 *
	 * @return Symmetric algorithm
	 */
	public byte getSymmetricAlgorithm()
	{
		parseIfNeeded();
		return symmetricAlgorithm;
	}

	/**
	 *  Set the symmetric algorithm
	 */
	public void setSymmetricAlgorithm(final byte algorithm)
	{
		if (this.symmetricAlgorithm != algorithm)
		{
			this.symmetricAlgorithm = algorithm;
			markChanged();
		}
	}

	/**
	 * Get the String-to-Key (S2K) data
	 *
	 * @return S2K data
	 */
	public StringToKey getS2K()
	{
		parseIfNeeded();
		return s2k;
	}

	/**
	 * Get the Encrypted Session Key data
	 *
	 * @return Encrypted data
	 */
	public byte[] getEncryptedSessionKey()
	{
		parseIfNeeded();
		return encryptedSessionKey.getBytes();
	}


	public int getEncryptedSessionKeyLength()
	{
		parseIfNeeded();
		return encryptedSessionKey.length();
	}

	/**
	 * Get the AEAD algorithm
	 *
	 * @return AEAD algorithm
	 */
	public int getAeadAlgorithm()
	{
		parseIfNeeded();
		return aeadAlgorithm;
	}

	/**
	 *  Set the AEAD algorithm; a non-zero algorithm switches to version 6.
	 */
	public void setAeadAlgorithm(final byte algorithm)
	{
		if (this.aeadAlgorithm != algorithm)
		{
			this.aeadAlgorithm = algorithm;
			if (this.aeadAlgorithm != 0)
			{
				version = 6;
			}
			markChanged();
		}
	}

	public void decryptSessionKey(final String password, final OutputSink sessionKey)
	throws KeyException
	{
		try
		{
			getS2K().generateKey(sessionKey, password, PacketIo.getKeySize(symmetricAlgorithm));

			if (getEncryptedSessionKey() == null || getEncryptedSessionKeyLength() <= 0)
			{
				if (aeadAlgorithm != 0 && version == 6)
				{
					// Encrypt the derived key & store data and tag
					final int tagLength = PacketIo.getTagLength(aeadAlgorithm);
					final int nonceLength = PacketIo.getNonceLength(aeadAlgorithm);

					PacketIo.generateNonce(aeadNonce, nonceLength);

					final byte[] aeadData = buildAssociatedData();
					byte[] derivedKey = PacketIo.deriveKey(3, aeadData, CryptoConfig.KDF_SALT, sessionKey.toByteArray(), PacketIo.getKeySize(symmetricAlgorithm) / 8);


					final byte[] sealedKey = PacketIo.createAeadCipher(this.symmetricAlgorithm,
					this.aeadAlgorithm, derivedKey,
					aeadNonce.getBytes(), aeadData, tagLength, false).seal(sessionKey.toByteArray(), 0, sessionKey.length(), true);

					// New session key data + Tag
					encryptedSessionKey.setBytes(CommonUtil.subarray(sealedKey, 0, sealedKey.length - tagLength));

					aeadTag.setBytes(CommonUtil.subarray(sealedKey, sealedKey.length - tagLength, tagLength));
					markChanged();
				}
				return;
			}

			if (version == 4)
			{
				byte[] iv = new byte[PacketIo.getBlockSize(symmetricAlgorithm) / 8];
				byte[] decrypted = PacketIo.createCipher(symmetricAlgorithm, sessionKey.toByteArray(), iv,  true, 4, 1).decrypt(getEncryptedSessionKey(), 0, getEncryptedSessionKeyLength(), true);

				// Sym Key Algorithm - 1 octet
				this.symmetricAlgorithm = decrypted[0];
				//The remaining octets - Key
				sessionKey.setBytes(CommonUtil.subarray(decrypted, 1, decrypted.length - 1));
			}
			else if (version == 6)
			{
				// Process AEAD algorithm
				final byte[] aeadData = buildAssociatedData();
				byte[] derivedKey = PacketIo.deriveKey(3, aeadData, CryptoConfig.KDF_SALT, sessionKey.toByteArray(), PacketIo.getKeySize(symmetricAlgorithm) / 8);

				final CipherEngine cipher = PacketIo.createAeadCipher(this.symmetricAlgorithm,
				this.aeadAlgorithm, derivedKey,
				aeadNonce.getBytes(),
				aeadData,
				PacketIo.getTagLength(this.aeadAlgorithm), true);

				sessionKey.clear();

				// Session key data + Tag
				final OutputSink data = new OutputSink();
				data.append(getEncryptedSessionKey(), getEncryptedSessionKeyLength());
				data.append(aeadTag.getBytes(), aeadTag.length());
				sessionKey.setBytes(cipher.open(data.toByteArray(), 0, data.length(), true));
			}
			else
			{
				throw new KeyException(108, "Unsupport version of Session key Packet.");
			}
		}
		catch (Exception e)
		{
			throw new KeyException(e, 130, PacketIo.getErrorMessage(130));
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void writeBody(final OutputSink output)
	throws KeyException
	{
		if (this.version == 4)
		{
			writeInt(output, version, 1);
			writeInt(output, symmetricAlgorithm & 0xFF, 1);
			writeS2K(output, s2k);
			// Optional encrypted session key
			if (encryptedSessionKey.length() >= 0)
			{
				output.append(encryptedSessionKey.getBytes(), encryptedSessionKey.length());
			}

		}
		else
		{
			// version
			writeInt(output, version, 1);

			// S2k section length
			OutputSink s2kContent = new OutputSink();
			writeS2K(s2kContent, s2k);

			int contentLength = s2kContent.length();
			// length of the following fields: algorithms, S2K length, S2K and nonce
			writeInt(output, 3  + contentLength + aeadNonce.length(), 1);
			writeInt(output, symmetricAlgorithm, 1);
			writeInt(output, aeadAlgorithm, 1);
			writeInt(output, contentLength, 1);

			// S2k section
			output.append(s2kContent.getBytes(), s2kContent.length());
			// Nonce
			output.append(aeadNonce.getBytes(), aeadNonce.length());
			// Encrypted session key
			output.append(encryptedSessionKey.getBytes(), encryptedSessionKey.length());
			// Tag
			output.append(aeadTag.getBytes(), aeadTag.length());

		}
	}
	/** {@inheritDoc} */
	@Override
	protected void readBody()
	throws KeyException
	{
		this.version = readInt(1);

		if (this.version == 4)
		{
			symmetricAlgorithm = (byte)readInt(1);
			readS2K(s2k);
			encryptedSessionKey.clear();
			readBytes(encryptedSessionKey, -1);
		}
		else if (version == 6 || version == 5)
		{
			// version 5 has no count octet and no S2K length octet
			final int fieldsLength = version == 6 ? readInt(1) : 0;
			symmetricAlgorithm = (byte)readInt(1);
			aeadAlgorithm = (byte)readInt(1);
			if (aeadAlgorithm != 2 && aeadAlgorithm != 3)
			{
				throw new KeyException(108, "Do not support AEAD Algorithm ID " + this.aeadAlgorithm);
			}
			final int s2kLength = version == 6 ? readInt(1) : 0;
			readS2K(s2k);
			int nonceLength = version == 6 ? fieldsLength - 3 - s2kLength : PacketIo.getNonceLength(aeadAlgorithm);
			aeadNonce.clear();
			readBytes(aeadNonce, nonceLength);
			OutputSink allOctets = new OutputSink();
			readBytes(allOctets, -1);
			int sessionKeyLength = allOctets.length() - PacketIo.getTagLength(aeadAlgorithm);
			encryptedSessionKey.setBytes(allOctets.getBytes(), sessionKeyLength);
			aeadTag.setBytes(allOctets.getBytesFrom(sessionKeyLength));
		}
		else
		{
			final OutputSink msg = new OutputSink();
			msg.setString("Do not support version ");
			msg.append(version);
			msg.append(" symmetric key encrypted session key packet.");
			throw new KeyException(108, msg.getString());
		}
	}

	private byte[] buildAssociatedData()
	{
		byte[] aeadData = new byte[4];
		aeadData[0] = (byte)(0xC0 | getTag());
		aeadData[1] = (byte)version;
		aeadData[2] = symmetricAlgorithm;
		aeadData[3] = aeadAlgorithm;

		return aeadData;

	}
	/** {@inheritDoc} */
	@Override
	public String toString()
	{
		super.toString();
		int ver = getVersion();
		this.text.append("\r\n\tVersion: ");
		this.text.append(ver);
		this.text.append("\r\n\tSymmetric Algorithm: ");
		this.text.append(PacketIo.getSymmetricAlgorithmName(getSymmetricAlgorithm()));
		this.text.append("\r\n\tS2K: ");
		this.text.append(s2k.toString());
		this.text.append("\r\n\tEncrypted Session Key: ");
		PacketIo.appendHex(getEncryptedSessionKey(), getEncryptedSessionKeyLength(), this.text);
		if (ver > 4)
		{
			this.text.append("\r\n\tAEAD algorithm: ");
			this.text.append(PacketIo.getAeadAlgorithmName(getAeadAlgorithm()));
			this.text.append("\r\n\tAEAD Nonce: ");
			PacketIo.appendHex(aeadNonce.getBytes(), aeadNonce.length(), this.text);
			this.text.append("\r\n\tAEAD Tag: ");
			PacketIo.appendHex(aeadTag.getBytes(), aeadTag.length(), this.text);
		}
		return this.text.getString();
	}
}
