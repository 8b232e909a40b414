package DravoNex;

import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;

/**
 * PKCS#12 PKCS8ShroudedKeyBag: an EncryptedPrivateKeyInfo (RFC 7292 4.2.2).
 */
class ShroudedKeyBag extends AsnStructure
{
	public ShroudedKeyBag()
	{
		tag = 48;
	}

	/**
	 * @return the object identifier of the encryption algorithm
	 */
	public String getAlgorithm()
	{
		return EncryptedPrivateKeyInfo.getInstance(raw).getEncryptionAlgorithm().getAlgorithm().getId();
	}
}
