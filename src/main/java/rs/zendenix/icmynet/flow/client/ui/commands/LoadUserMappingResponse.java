/*
 * Returns user mapping results in two forms: a flat list of CommonDisplayItem objects, and a map
 * from each item to a list of related items. The two fields are set independently, so either one
 * can still be null when the other is filled.
 */
package rs.zendenix.icmynet.flow.client.ui.commands;

import java.util.List;
import java.util.Map;

import rs.zendenix.icmynet.utility.CommonDisplayItem;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class LoadUserMappingResponse extends Response {

    private static final long serialVersionUID = 1L;

    private List<CommonDisplayItem> resultList;
    private Map<CommonDisplayItem, List<CommonDisplayItem>> resultMap;

    public List<CommonDisplayItem> getResultList() {
        return resultList;
    }

    public void setResultList(List<CommonDisplayItem> resultList) {
        this.resultList = resultList;
    }

    public Map<CommonDisplayItem, List<CommonDisplayItem>> getResultMap() {
        return resultMap;
    }

    public void setResultMap(Map<CommonDisplayItem, List<CommonDisplayItem>> resultMap) {
        this.resultMap = resultMap;
    }

}
