/*
 * Holds the id and photo of one student as a Serializable bean; both are plain strings, null until
 * set, stored and returned unchanged.
 */
package eeui.android.iflytekHyapp.module.sync.dto.student;

import java.io.Serializable;

/**
 * A row of tb_student, as far as uploads read it.
 */
public class StudentDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * Photo value is not checked for form or presence.
     */
    private String userPhoto;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }
}
