/*
 * Serializable holder for one short video: its resource address plus the segment text and its
 * pinyin, each stored and returned as given, with no checks or defaults.
 */
package eeui.android.iflytekHyapp.module.sync.dto.source;

import java.io.Serializable;

public class VideoResourceDTO implements Serializable {

	/**
	 * Fixed Java serialization version. Keep it unchanged while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/** 小视频地址  */
	private String resourceUrl;

	/** 小视频文字 */
	private String segment;

	/** 小视频音标 */
	private String segmentPinyin;

	public String getResourceUrl() {
		return resourceUrl;
	}

	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}

	public String getSegment() {
		return segment;
	}

	public void setSegment(String segment) {
		this.segment = segment;
	}

	public String getSegmentPinyin() {
		return segmentPinyin;
	}

	public void setSegmentPinyin(String segmentPinyin) {
		this.segmentPinyin = segmentPinyin;
	}
}
