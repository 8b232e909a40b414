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
    
    public WildcardFilenameFilter(String paramString)
    {
        pattern = paramString;
    }
    
    public boolean accept(File paramFile, String paramString)
    {
        return (new File(paramFile.getAbsolutePath(), paramString).isFile()) && (WildcardMatcher.e(paramString, pattern));
    }
    
    private String pattern;
}
