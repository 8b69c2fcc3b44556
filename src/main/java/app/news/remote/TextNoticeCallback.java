/*
 * Handles the text-notice reply. After the null and empty-list checks, only the first NoticeInfo
 * is validated, and TextNoticeValidateCallback then delivers that first item instead of the whole
 * Notice. Network failures and missing bodies report no data.
 */
package app.news.remote;

import com.zalraren.imnews.mbcnews.data.model.Notice;
import com.zalraren.imnews.mbcnews.data.source.NewsDataSource;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TextNoticeCallback implements Callback<Notice> {
    public final NewsDataSource.LoadDataCallback callback;

    public TextNoticeCallback(NewsDataSource.LoadDataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<Notice> call, Response<Notice> response) {
        Notice textNotice = response.body();

        if (textNotice == null) {
            callback.onDataNotAvailable();
            return;
        }

        // An empty list must be rejected here because the next step reads index 0.
        if (textNotice.getDatas().size() == 0) {
            callback.onDataNotAvailable();
            return;
        }

        // The whole Notice is passed along so the validation callback can read element 0 again
        // when it delivers.
        textNotice.getDatas().get(0).checkValidate(new TextNoticeValidateCallback(this, textNotice));
    }

    @Override
    public void onFailure(Call<Notice> call, Throwable t) {
        callback.onDataNotAvailable();
    }

}
