package DravoNex;

/**
 * Encodes and parses a structure made of a content type object identifier,
 * an explicitly tagged [0] value and an optional SET.
 */
class EncryptedContentParser extends AsnStructure
{
	OidValue bagId = new OidValue();
	/**
	 * 160 is 0xA0, the context-specific constructed [0] tag that wraps the bag value.
	 */
	ExplicitValue bagValue = new ExplicitValue(160);
	OptionalSet	bagAttributes = new OptionalSet();
	
	private boolean attributesChecked;	

	/**
	 * Constructor
	 */
	public EncryptedContentParser()
	{
		super();
		// 48 is the universal SEQUENCE tag that addHeader writes in front of the encoded members.
		tag = 48;
		attributesChecked = false;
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
		bagId.encode(temp);

		bagValue.encode(temp);
		
		if (bagAttributes.isPresent()) {
			// The tag is forced to 49, the universal SET tag, before every encode, whatever the
			// field held before.
			bagAttributes.setTag(49);
			bagAttributes.encode(temp);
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
		off = bagId.decode(encoding, off);
		if (bagId.valid == false)
			{ return off; }

		// decode the content based on the content type
		if (bagId.oid.equals("1.2.840.113549.1.12.10.1.2")) {
			off = bagValue.decodeWith(encoding, off, new ShroudedKeyBag());
			if (bagValue.valid == false)
				{ return off; }
		} else if (bagId.oid.equals("1.2.840.113549.1.12.10.1.3")) {
			off = bagValue.decodeWith(encoding, off, new CertBag());
			if (bagValue.valid == false)
				{ return off;}
		} else if (bagId.oid.equals("1.2.840.113549.1.12.10.1.1")) {
			off = bagValue.decodeWith(encoding, off, new KeyBag());
			if (bagValue.valid == false)
				{ return off; }
		} else {
			// An unknown content type stops decoding with an exception instead of returning an
			// offset with a flag cleared.
			throw new KeyException(224, 
				"Unrecognized Content-Type object identifier " + bagId.oid);
		}
		
		// The next tag is only peeked while bytes remain, so a structure ending right after the
		// value is read without attributes.
		if (off < encoding.length) {	
			// Check whether an optional SET follows
			if (!attributesChecked)
				detectAttributes(encoding,off);
			if (bagAttributes.isPresent())
				off = bagAttributes.decode(encoding,off);
		}

		return finishDecoding(encoding, off);
	}
	
	private void detectAttributes(byte[] encoding, int off) 
	{
		if (peekTag(encoding,off) == 49)
			bagAttributes.setPresent(true);
		else
			bagAttributes.setPresent(false);
			
		// Presence is detected only on the first decode; later decodes on this instance reuse that
		// result.
		attributesChecked = true;		
	}

	
}
