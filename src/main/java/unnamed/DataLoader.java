package unnamed;

import com.peltafen.sdriver.article.ArticleRequest;
import com.peltafen.sdriver.article.ArticleResponse;

/**
 * Loads a page of articles (GET_ARTICLES) and hands the ArticleResponse to the callback.
 */
public class DataLoader extends BaseRequest<ArticleRequest, ArticleResponse> {

    public DataLoader(ResponseCallback<ArticleResponse> callback) {
        super(callback);
    }

    @Override
    public RequestCommand getEndpoint() {
        return RequestCommand.GET_ARTICLES;
    }

    public int load(ArticleRequest request) {
        return executeWithData(request);
    }
}
