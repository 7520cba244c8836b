package rs.zendenix.icmynet.flow.server.rawdata;

import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Main container for RawTable configuration descriptors
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class RawTableDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each column is read from a repeated rawColumnDescriptor element, not from a wrapper element
     * named after the field.
     */
    @XmlElement(name="rawColumnDescriptor")
    private ArrayList<RawColumnDescriptor> columns = new ArrayList<>();
    
    /**
     * Get list of all field descriptors
     * 
     * @return List of field descriptors
     */
    public ArrayList<RawColumnDescriptor> getColumns() {
        return columns;
    }

    /**
     * Sets field descriptors
     * 
     * @param rcdList List of field descriptors
     */
    public void setColumns(ArrayList<RawColumnDescriptor> rcdList) {
        // The list is stored as given, not copied, so later changes by the caller are seen here;
        // passing null makes getColumns return null.
        this.columns = rcdList;
    }
}
