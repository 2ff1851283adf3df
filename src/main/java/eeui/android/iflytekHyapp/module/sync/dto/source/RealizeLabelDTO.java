package eeui.android.iflytekHyapp.module.sync.dto.source;

import java.io.Serializable;

/**
 * One label of a realize resource, kept in its content; label is a file path.
 */
public class RealizeLabelDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
