package DravoNex;

import org.bouncycastle.asn1.ASN1OctetString;

/**
 * PKCS#12 CertBag (RFC 7292 4.2.3).
 */
class CertBag extends AsnStructure
{
	public CertBag()
	{
		tag = 48;
	}

	/**
	 * @return the DER of the X.509 certificate
	 */
	public byte[] getCertificate()
	{
		return ASN1OctetString.getInstance(org.bouncycastle.asn1.pkcs.CertBag.getInstance(raw).getCertValue()).getOctets();
	}
}
