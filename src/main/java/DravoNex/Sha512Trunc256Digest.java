/*
 * SHA-512/256 digest: it uses the SHA-512 family engine with a 256-bit output length and its own
 * starting state.
 */
package DravoNex;

public class Sha512Trunc256Digest extends Sha512FamilyDigest
{
  public Sha512Trunc256Digest()
  {
    // The digest length is set before `reset`, so the state is initialised with the output size
    // already fixed.
    this.digestBits = 256;
    reset();
  }

  @Override
  public Object clone()
    throws CloneNotSupportedException
  {
    // A fresh digest receives this one's running state through `copyTo`.
    Sha512Trunc256Digest copy = new Sha512Trunc256Digest();
    copyTo(copy);

    return copy;
  }

  @Override
  public void reset()
  {
    // The base reset runs first, so the eight state words written here replace whatever it set.
    super.reset();
    // SHA-512/256 initial hash values.
    this.state[0] = 2463787394917988140L;
    this.state[1] = -6965556091613846334L;
    this.state[2] = 2563595384472711505L;

    this.state[3] = -7622211418569250115L;

    this.state[4] = -7626776825740460061L;

    this.state[5] = -4729309413028513390L;

    this.state[6] = 3098927326965381290L;

    this.state[7] = 1060366662362279074L;
  }
}
