package DravoNex;

interface OutputListener
{
	void b_(String filename);

	void a(byte[] bytes, String filename, String purpose, String finalUrl, boolean[] metaResult);
}
