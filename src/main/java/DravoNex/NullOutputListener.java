/*
 * OutputListener whose two callbacks ignore all arguments and do nothing.
 */
package DravoNex;

class NullOutputListener implements OutputListener
{
    @Override
    public void b_(String filename)
    {
    }
    
    @Override
    public void a(byte[] bytes, String filename, String purpose, String finalUrl, boolean[] metaResult)
    {
    }
}
