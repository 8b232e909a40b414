/*
 * Picks a file handler for each call from the form of the path and forwards the call to it
 * unchanged. Every public method first runs selectHandler on its path, or on root for the listing,
 * access, text and describe calls. A fresh handler is built per call, so nothing is cached between
 * calls. The shared configSource is handed to the local and factory-built handlers.
 */
package DravoNex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

/**
 * Routes file service calls to the appropriate handler depending on URI scheme.
 */
public class FileServiceRouter implements FileService
{
    /**
     * Passed on to LocalFileHandler and FileHandlerFactory; the HTTP handler is built without it.
     */
    private ConfigSource configSource;

    public FileServiceRouter(ConfigSource configSource)
    {
        this.configSource = configSource;
    }

    @Override
    public InputStream openInputStream(String path, String separator, boolean binary) throws IOException, QueryException
    {
        FileHandler handler = selectHandler(path);
        return handler.openInputStream(path, separator, binary);
    }

    @Override
    public OutputStream openOutputStream(String path, String separator, boolean binary) throws IOException, QueryException
    {
        FileHandler handler = selectHandler(path);
        return handler.openOutputStream(path, separator, binary);
    }

    @Override
    public String resolvePath(String path) throws IOException, QueryException
    {
        FileHandler handler = selectHandler(path);
        return handler.resolvePath(path);
    }

    @Override
    public long getLength(String path) throws IOException, QueryException
    {
        FileHandler handler = selectHandler(path);
        return handler.getLength(path);
    }

    /**
     * Backslashes are turned into slashes before parsing so Windows paths read as URIs:
     * C:\data\a.csv becomes C:/data/a.csv, whose scheme is the single letter C, so it falls
     * through to the factory handler.
     */
    private FileHandler selectHandler(String path) throws QueryException
    {
        URI uri = null;
        String normalized = path.replace('\\', '/');
        try
        {
            uri = URI.create(normalized);
        }
        catch (Exception ex)
        {
            // Text that is not a valid URI, such as a path containing a space, is treated as a
            // plain path and gets the factory handler rather than an error.
            return FileHandlerFactory.create(configSource);
        }
        if (uri.getScheme() != null && (uri.getScheme().equals("http") || uri.getScheme().equals("https")))
        {
            return new HttpFileHandler();
        }

        if (uri.getScheme() != null && uri.getScheme().equals("file"))
        {
            return new LocalFileHandler(configSource);
        }

        if (uri.isAbsolute())
        {
            // a drive letter (C:/...) reads as a one-letter scheme
            if (uri.getScheme().length() > 1)
            {
                throw new QueryException("service", "The URI scheme " + uri.getScheme() + " is not supported by file service.");
            }
        }

        return FileHandlerFactory.create(configSource);
    }

    @Override
    public FileEntry[] listFiles(String root, String file, String pattern) throws IOException, QueryException
    {
        // Routing for the two-argument calls uses root only, and the selected handler has to
        // implement FileService as well for this cast to hold.
        FileService service = (FileService) selectHandler(root);
        return service.listFiles(root, file, pattern);
    }

    @Override
    public boolean checkAccess(String root, String file) throws IOException, QueryException
    {
        FileService service = (FileService) selectHandler(root);
        return service.checkAccess(root, file);
    }

    @Override
    public String readText(String root, String file) throws IOException, QueryException
    {
        FileService service = (FileService) selectHandler(root);
        return service.readText(root, file);
    }

    @Override
    public String describe(String path) throws IOException, QueryException
    {
        FileService service = (FileService) selectHandler(path);
        return service.describe(path);
    }
}
