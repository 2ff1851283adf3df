/*
 * Holds the cover and resource locations of one sub-question as a Serializable bean; accessors
 * store and return the strings unchanged, null until set.
 */
package eeui.android.iflytekHyapp.module.sync.dto.source.paper;

import java.io.Serializable;

/**
 * A sub-question of a paper question, with its files.
 */
public class QuestionDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * No check is made that these are valid locations; either may be null.
     */
    private String coverUrl;
    private String resourceUrl;

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }
}
