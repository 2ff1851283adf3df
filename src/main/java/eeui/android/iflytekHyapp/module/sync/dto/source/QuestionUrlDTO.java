/*
 * Serializable holder of two lists with plain accessors; the setters store the lists passed in,
 * and the getters return those same lists.
 */
package eeui.android.iflytekHyapp.module.sync.dto.source;

import eeui.android.iflytekHyapp.module.sync.dto.source.paper.OptionDTO;
import eeui.android.iflytekHyapp.module.sync.dto.source.paper.QuestionDTO;

import java.io.Serializable;
import java.util.List;

/**
 * The files of a paper question, kept in its content: options and sub-questions.
 */
public class QuestionUrlDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Either list is null until set, so code that walks the files must check both.
     */
    private List<OptionDTO> options;
    private List<QuestionDTO> questions;

    public List<OptionDTO> getOptions() {
        return options;
    }

    public void setOptions(List<OptionDTO> options) {
        this.options = options;
    }

    public List<QuestionDTO> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QuestionDTO> questions) {
        this.questions = questions;
    }
}
