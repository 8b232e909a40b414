/*
 * Accepts only regular files whose names match a wildcard pattern, which defaults to * when none
 * is given.
 */
package DravoNex;

import java.io.File;
import java.io.FilenameFilter;

class WildcardFilenameFilter
  implements FilenameFilter
{
    public WildcardFilenameFilter()
    {
        pattern = "*";
    }
    
    public WildcardFilenameFilter(String pattern)
    {
        this.pattern = pattern;
    }
    
    public boolean accept(File directory, String name)
    {
        // The isFile check rejects directories with matching names.
        return (new File(directory.getAbsolutePath(), name).isFile()) && (WildcardMatcher.matches(name, pattern));
    }
    
    private String pattern;
}
