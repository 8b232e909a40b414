package DravoNex;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * ASN.1 OBJECT IDENTIFIER.
 */
class OidValue extends AsnStructure
{
	String oid;

	public OidValue()
	{
		tag = 6;
	}

	@Override
	protected int decodeContents(byte[] encoding, int off)
	{
		off = super.decodeContents(encoding, off);
		oid = ASN1ObjectIdentifier.getInstance(raw).getId();
		return off;
	}
}
