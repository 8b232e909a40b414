package DravoNex;

/**
 * PKCS#12 KeyBag: a PKCS#8 PrivateKeyInfo (RFC 7292 4.2.1), read through getEncoded().
 */
class KeyBag extends AsnStructure
{
	public KeyBag()
	{
		tag = 48;
	}
}
