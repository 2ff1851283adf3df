/*
 * Serializable holder of two maps, saveRecord and existRecord, each mapping a Long key to a list
 * of strings. The accessors store and return the map references as given, and the fixed
 * serialVersionUID keeps the serialized form matching while these fields stay unchanged.
 */
package eeui.android.iflytekHyapp.module.sync.vo.student;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class RecordSaveVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<Long, List<String>> saveRecord;
    private Map<Long, List<String>> existRecord;

    public Map<Long, List<String>> getSaveRecord() {
        return saveRecord;
    }

    public void setSaveRecord(Map<Long, List<String>> saveRecord) {
        this.saveRecord = saveRecord;
    }

    public Map<Long, List<String>> getExistRecord() {
        return existRecord;
    }

    public void setExistRecord(Map<Long, List<String>> existRecord) {
        this.existRecord = existRecord;
    }
}
