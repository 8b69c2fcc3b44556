/*
 * Ends a text-notice load once the first NoticeInfo is validated. An invalid verdict maps to
 * onDataNotAvailable; a valid one reads element 0 again from the stored Notice and passes it to
 * the caller.
 */
package app.news.remote;

import com.zalraren.imnews.mbcnews.data.model.BaseModel;
import com.zalraren.imnews.mbcnews.data.model.Notice;

public class TextNoticeValidateCallback implements BaseModel.ValidateDataCallback {
    public final TextNoticeCallback outer;
    public final Notice notice;

    public TextNoticeValidateCallback(TextNoticeCallback outer, Notice notice) {
        this.outer = outer;
        this.notice = notice;
    }

    @Override
    public void isInvalidate() {
        outer.callback.onDataNotAvailable();
    }

    @Override
    public void isValidate() {
        outer.callback.onDataLoaded(notice.getDatas().get(0));
    }
}
