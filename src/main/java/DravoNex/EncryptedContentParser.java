package DravoNex;

/**
 * Encodes and parses a structure made of a content type object identifier,
 * an explicitly tagged [0] value and an optional SET.
 */
class EncryptedContentParser extends AsnStructure
{
	OidValue contentInfo = new OidValue();
	ExplicitValue encryptedContent = new ExplicitValue(160);
	OptionalSet	macData = new OptionalSet();
	
	private boolean flagSet;	

	/**
	 * Constructor
	 */
	public EncryptedContentParser()
	{
		super();
		tag = 48;
		flagSet = false;
	}

	/**
	 * Encodes this structure
	 * 
	 * @param dst the destination octet stream to receive the encoding
	 * 
	 * @exception KeyException thrown on error
	 */
	@Override
	public void encode(EncodingBuffer dst)	throws KeyException
	{
		// create seperate octet stream
		EncodingBuffer temp = new EncodingBuffer();

		// encode each member on temporary stream
		contentInfo.encode(temp);

		encryptedContent.encode(temp);
		
		if (macData.isPresent()) {
			macData.setTag(49);
			macData.encode(temp);
		}

		// add header
		temp.addHeader(tag);

		// add to destination stream
		dst.write(temp.toByteArray());
	}
	
	/**
	 * Parse this structure
	 * 
	 * @param encoding
	 *            the buffer containing the DER or BER encoding
	 * @param off
	 *            the offset to the first index position to decode
	 * 
	 * @return the index of the next encoding
	 */
	@Override
	protected int decodeContents(byte [] encoding, int off)
	{
		// decode the content type
		off = contentInfo.decode(encoding, off);
		if (contentInfo.valid == false)
			{ return off; }

		// decode the content based on the content type
		if (contentInfo.oid.equals("1.2.840.113549.1.12.10.1.2")) {
			off = encryptedContent.decodeWith(encoding, off, new ShroudedKeyBag());
			if (encryptedContent.valid == false)
				{ return off; }
		} else if (contentInfo.oid.equals("1.2.840.113549.1.12.10.1.3")) {
			off = encryptedContent.decodeWith(encoding, off, new CertBag());
			if (encryptedContent.valid == false)
				{ return off;}
		} else if (contentInfo.oid.equals("1.2.840.113549.1.12.10.1.1")) {
			off = encryptedContent.decodeWith(encoding, off, new KeyBag());
			if (encryptedContent.valid == false)
				{ return off; }
		} else {
			throw new KeyException(224, 
				"Unrecognized Content-Type object identifier " + contentInfo.oid);
		}
		
		if (off < encoding.length) {	
			// Check whether an optional SET follows
			if (!flagSet)
				detectIndefinite(encoding,off);
			if (macData.isPresent())
				off = macData.decode(encoding,off);
		}

		return finishDecoding(encoding, off);
	}
	
	private void detectIndefinite(byte[] encoding, int off) 
	{
		if (peekTag(encoding,off) == 49)
			macData.setPresent(true);
		else
			macData.setPresent(false);
			
		flagSet = true;		
	}

	
}
