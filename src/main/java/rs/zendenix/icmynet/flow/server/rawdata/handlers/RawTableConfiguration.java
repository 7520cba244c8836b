/*
 * Reads the raw-data table's column layout from the classpath resource rawtableconf.xml. JAXB
 * unmarshals the resource into a RawTableDescriptor, and its column list is returned to the
 * caller.
 */
package rs.zendenix.icmynet.flow.server.rawdata.handlers;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import rs.zendenix.icmynet.flow.server.rawdata.RawColumnDescriptor;
import rs.zendenix.icmynet.flow.server.rawdata.RawTableDescriptor;

public class RawTableConfiguration {
	
	/**
	 * Holds the columns from the last successful load; it stays null until a load succeeds.
	 */
	private ArrayList<RawColumnDescriptor> columns = null;
	
	public RawTableConfiguration () {
	}
	
	/**
	 * Re-reads and re-parses the resource on every call. When JAXB or I/O fails, the stack trace
	 * is printed and the method returns the columns from the previous successful call, or null if
	 * there was none.
	 */
	public ArrayList<RawColumnDescriptor> getTableConfiguration () {
		try {
			InputStream is = RawTableConfiguration.class.getClassLoader().getResourceAsStream("rawtableconf.xml");
			JAXBContext context = JAXBContext.newInstance(RawTableDescriptor.class);
			Unmarshaller u = context.createUnmarshaller();
			RawTableDescriptor rtd = (RawTableDescriptor) u.unmarshal(is);
			columns = rtd.getColumns();
			is.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (JAXBException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return columns;
	}
	
	public void saveTableConfiguration (ArrayList<RawColumnDescriptor> columns) {
	}

}
