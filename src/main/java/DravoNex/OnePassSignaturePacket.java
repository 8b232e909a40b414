/*
 * Models a tag-4 packet whose fields are parsed lazily: each getter calls parseIfNeeded, and each
 * setter calls markChanged only when the value actually differs. writeBody and readBody use the
 * same field order: version, signature type, hash algorithm, public-key algorithm, then either a
 * key id or a length-prefixed salt plus a 32-byte fingerprint, then one flag byte. readBody
 * accepts only versions 3 and 6; writeBody treats every version other than 3 as the
 * salt-and-fingerprint layout.
 */
package DravoNex;

public class OnePassSignaturePacket extends PgpPacket {
	private int version;
	private int signatureType;
	private int publicKeyAlgorithm;
	private int hashAlgorithm;
	/**
	 * Byte fields are held in sinks so they can be compared, replaced and written with explicit
	 * lengths.
	 */
	private OutputSink keyId = new OutputSink();
	private OutputSink salt = new OutputSink();
	private OutputSink fingerprint = new OutputSink();
	private boolean nested;

	/**
	 * Defaults give a version 3 packet, which serializes with a key id and needs no salt or
	 * fingerprint.
	 */
	public OnePassSignaturePacket() {
		super();
		setTag(4);
		version = 3;
		signatureType = 0;
		publicKeyAlgorithm = 1;
		hashAlgorithm = 2;
		nested = false;
	}

	public int getVersion() {
		parseIfNeeded();
		return version;
	}

	public void setVersion(int val) {
		if (this.version != val) {
			this.version = val;
			markChanged();
		}
	}

	public int getSignatureType() {
		parseIfNeeded();
		return signatureType;
	}

	public void setSignatureType(int val) {
		if (this.signatureType != val) {
			this.signatureType = val;
			markChanged();
		}
	}

	public int getPublicKeyAlgorithm() {
		parseIfNeeded();
		return publicKeyAlgorithm;
	}

	public void setPublicKeyAlgorithm(int val) {
		if (this.publicKeyAlgorithm != val) {
			this.publicKeyAlgorithm = val;
			markChanged();
		}
	}

	public int getHashAlgorithm() {
		parseIfNeeded();
		return hashAlgorithm;
	}

	public void setHashAlgorithm(int val) {
		if (this.hashAlgorithm != val) {
			this.hashAlgorithm = val;
			markChanged();
		}
	}

	public byte[] getKeyId() {
		parseIfNeeded();
		return keyId.toByteArray();
	}

	public void setKeyId(byte[] val, int length) {
		// Only the first length bytes of val count, both for the comparison and for the stored
		// copy.
		if (!keyId.contentEquals(val, length)) {
			keyId.setBytes(val, length);
			markChanged();
		}
	}

	public void setFingerprint(byte[] val, int length) {
		if (!fingerprint.contentEquals(val, length)) {
			fingerprint.setBytes(val, length);
			markChanged();
		}
	}

	public byte[] getSalt() {
		parseIfNeeded();
		return salt.getBytes();
	}

	public void setSalt(byte[] val, int length) {
		if (!salt.contentEquals(val, length)) {
			salt.setBytes(val, length);
			markChanged();
		}
	}

	public boolean isNested() {
		parseIfNeeded();
		return nested;
	}

	public void setNested(boolean val) {
		if (this.nested != val) {
			this.nested = val;
			markChanged();
		}
	}

	@Override
	protected void writeBody(OutputSink sink) throws KeyException {
		// Writes hash algorithm before public-key algorithm, mirroring readBody; swapping these
		// two writes would make packets unreadable by readBody.
		writeInt(sink, version, 1);

		writeInt(sink, signatureType, 1);
		writeInt(sink, hashAlgorithm, 1);
		writeInt(sink, publicKeyAlgorithm, 1);
		if (version == 3) {
			if (keyId.length() <= 0) {
				// A version 3 packet cannot be written without a key id.
				throw new KeyException(114, PacketIo.getErrorMessage(114));
			}
			writeBytes(sink, keyId.toByteArray(), keyId.length());
		} else {
			// Other versions carry a salt and a 32-byte fingerprint instead of a key id.
			int saltLen = PacketIo.getSaltSize(hashAlgorithm);
			// A salt whose length does not match the hash algorithm's salt size is replaced by a
			// fresh random nonce of that size, so a salt set for another algorithm is silently
			// discarded.
			if (salt.length() != saltLen) {
				salt.clear();
				PacketIo.generateNonce(salt, saltLen);
			}
			writeInt(sink, saltLen, 1);
			sink.append(salt.getBytes(), saltLen);
			// The fingerprint must be exactly 32 bytes; anything else aborts the write.
			if (fingerprint.length() != 32) {
				throw new KeyException(114, PacketIo.getErrorMessage(114));
			}
			sink.append(fingerprint.toByteArray(), fingerprint.length());
		}

		// The flag is inverted on the wire: nested true writes 0 and nested false writes 1, and
		// readBody maps 0 back to true.
		writeInt(sink, (nested ? 0 : 1), 1);
	}

	@Override
	protected void readBody() throws KeyException {
		version = readInt(1);
		if (version != 3 && version != 6) {
			throw new KeyException(108, "Unsupport version of One-Pass Signature Packet.");
		}
		signatureType = readInt(1);
		hashAlgorithm = readInt(1);
		publicKeyAlgorithm = readInt(1);
		if (version == 6) {
			int saltLen = readInt(1);
			// The salt length byte must equal the size defined for the hash algorithm read just
			// before it, which is why the hash algorithm is read first.
			if (PacketIo.getSaltSize(hashAlgorithm) != saltLen) {
				throw new KeyException(105, "Invalid packet. The salt size MUST match the value defined for the hash algorithm.");
			}
			salt.clear();
			readBytes(salt, saltLen);
			fingerprint.clear();
			readBytes(fingerprint, 32);
		} else {
			keyId.clear();
			// Version 3 carries a key id in place of salt and fingerprint, so those two sinks keep
			// whatever they held.
			readKeyId(keyId);
		}
		nested = (readInt(1) == 0);
	}

	@Override
	public String toString() {
		// The base call fills the shared text buffer; its return value is ignored and the fields
		// are appended to that buffer.
		super.toString();
		text.append("\r\n\tVersion: ");
		text.append(getVersion());
		text.append("\r\n\tSignature Type: ");
		text.append(getSignatureType());
		text.append(", ");
		text.append(PacketIo.getSignatureTypeName(getSignatureType()));
		text.append("\r\n\tHash Algorithm: ");
		text.append(PacketIo.getHashAlgorithmName(getHashAlgorithm()));
		text.append("\r\n\tPublic-key Algorithm: ");
		text.append(PacketIo.getPublicKeyAlgorithmName(getPublicKeyAlgorithm()));
		// getVersion above has already triggered parsing, so reading the field directly here sees
		// parsed data.
		if (version == 3) {
			text.append("\r\n\tKeyId: ");
			// Exactly 8 key id bytes are printed.
			PacketIo.appendHex(getKeyId(), 8, text);
		} else {
			text.append("\r\n\tSalt: ");
			PacketIo.appendHex(salt.getBytes(), salt.length(), text);
			text.append("\r\n\tFingerprint: ");
			PacketIo.appendHex(fingerprint.toByteArray(), fingerprint.length(), text);
		}
		text.append("\r\n\tNested: ");
		text.append(isNested() ? "True" : "False");
		return text.getString();
	}

	/**
	 * Returns random bytes sized for hashAlgo, the same size writeBody expects for that algorithm.
	 */
	public static byte[] generateSalt(int hashAlgo) {
		return RandomUtil.nextBytes(PacketIo.getSaltSize(hashAlgo));
	}

}
