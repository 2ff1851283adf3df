/*
 * Serializable base bean holding the fields that resource rows such as ResourceAbilityLangDTO
 * share, with a getter and setter for each.
 */
package eeui.android.iflytekHyapp.module.sync.dto.source;

import java.io.Serializable;

/**
 * What the resource tables share: id, files and whether they are downloaded.
 */
public class BaseResourceDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Every field starts as null until it is set.
     */
    private String id;
    private String coverUrl;
    private String resourceUrl;
    private String audioUrl;
    private String content;
    /**
     * Integer rather than int, so an unset flag reads as null, not 0.
     */
    private Integer download;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getDownload() {
        return download;
    }

    public void setDownload(Integer download) {
        this.download = download;
    }
}
