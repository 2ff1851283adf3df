/*
 * Pairs a user id with a head photo URL as two unchecked Strings, serializable so the pair can be
 * sent or stored as a unit; both stay null until set.
 */
package eeui.android.iflytekHyapp.module.sync.dto.student;

import java.io.Serializable;

/**
 * One user of userCenter/updateUserInfoList: the new photo path.
 */
public class UpdateUserDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String headPhotoUrl;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHeadPhotoUrl() {
        return headPhotoUrl;
    }

    public void setHeadPhotoUrl(String headPhotoUrl) {
        this.headPhotoUrl = headPhotoUrl;
    }
}
