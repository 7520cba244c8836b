/*
 * Serves each generated export file for one download and then deletes it from disk. Server code
 * calls registerGeneratedFile with a display name and an on-disk path and gets back an integer id.
 * A POST that carries that id as the fileid parameter takes the entry out of the shared static
 * map, streams the file's bytes to the response as an attachment, and deletes the file in a
 * finally block. The map and the counter are static, so every servlet instance and request shares
 * them, and they are only touched while holding the class monitor.
 */
package rs.zendenix.icmynet.flow.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExportServlet extends HttpServlet{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Pending downloads keyed by id; an entry lives from registration until the first POST that
	 * asks for it.
	 */
	private static Map<Integer, FileDescriptor> generatedFiles = new HashMap<Integer, FileDescriptor>();
	private static int autoIncrement = 0;
	
	private Logger logger = LogManager.getLogger(ExportServlet.class);
	
	/**
	 * Registers generated file for downloading
	 * 
	 * @param filename - human readable name (shown when downloading)
	 * @param scrambled - file name on disk (kept scrambled)
	 * @return id under which this file should be downloaded (via this servlet)
	 */
	public static synchronized Integer registerGeneratedFile(String filename, String scrambled)
	{
		// The pre-increment makes ids start at 1: the first registration returns 1 and the next
		// returns 2. The return reads the counter inside the same synchronized method, so it is
		// the id just stored.
		generatedFiles.put(++autoIncrement, new FileDescriptor(filename, scrambled));
		return autoIncrement;
	}
	
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	FileDescriptor descriptor = null;
    	try
    	{
    		// A missing or non-numeric fileid makes parseInt throw. The exception is logged below
    		// and nothing is written, and no file is deleted because descriptor stays null.
    		int fileid = Integer.parseInt(request.getParameter("fileid"));
    		synchronized(ExportServlet.class)
    		{
    			// Removing the entry instead of reading it makes each id usable once; a second
    			// POST with the same id finds null and gets an empty response.
    			descriptor = generatedFiles.remove(fileid);
    		}
    		
    		if(descriptor!=null)
    		{
	    		ServletOutputStream outputStream = response.getOutputStream();
	    		response.setContentType("text/xml"); 
	            response.setHeader("Content-Disposition", "attachment;filename=" + descriptor.getFilename());
	            
	            byte[] buffer = new byte[1024];
                int len;
	            // The file is opened by its on-disk path, while the header carries the display
	            // name.
	            FileInputStream in = new FileInputStream(descriptor.getScrambled());
	            try
	            {
	            while((len = in.read(buffer)) > 0)
	            {
	                outputStream.write(buffer, 0, len);
	            }
	            }
	            finally
	            {
	            	in.close();
	            }
	            outputStream.close();
    		}
    	}
		catch(Exception e)
		{
			logger.error("Export servlet error: ", e);
		}
		catch(OutOfMemoryError em)
		{
			logger.error("Export servlet error: ", em);
		}
		finally
		{
			// This runs even when streaming failed, so once an id has been claimed its file is
			// deleted whether or not the client received it.
			if(descriptor!=null)
			{
				File file = new File(descriptor.getScrambled());
				if(file.exists())
				{
					file.delete();
				}
			}
		}
    }
    
    private static class FileDescriptor
    {
    	private String filename;
    	private String scrambled;
    	
    	private FileDescriptor(String filename, String scrambled)
    	{
    		this.filename = filename;
    		this.scrambled = scrambled;
    	}
    	
    	private String getFilename()
    	{
    		return filename;
    	}
    	
    	private String getScrambled()
    	{
    		return scrambled;
    	}
    }
}
