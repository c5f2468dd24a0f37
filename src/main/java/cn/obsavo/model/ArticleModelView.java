/*
 * Holds one article's fields as plain get/set properties and adds three derived read-only views
 * over them. getBigImage and getMoreImage turn the integer ShowModel into two booleans that cannot
 * both be true, and getImage picks one cover address from the three cover fields in a fixed order.
 * None of the setters validate or convert input, so the derived getters reflect whatever values
 * were last stored.
 */
package cn.obsavo.model;

import android.text.TextUtils;

import cn.rendanix.framework.model.BaseEntity;

public class ArticleModelView extends BaseEntity {
    private String ArticleId;
    private String ArticleTitle;
    private String ArticleDigest;
    private String ArticleSourceCoverURL;
    private String ArticleContent;
    private String ArticlePublishDate;
    private String WechatAccountName;
    private String AccountIconURL;
    private String ArticleCoverURL;
    private String ArticleCoverURL2;
    private String ArticleCoverURL3;
    private String ArticleTag;
    /**
     * Numeric identifier kept apart from the string ArticleId; the shown code never relates the
     * two.
     */
    private long Id;
    /**
     * Display mode code read by getBigImage and getMoreImage; any value other than 1 or 2 makes
     * both return false.
     */
    private int ShowModel;

    public int getShowModel() {
        return ShowModel;
    }

    public void setShowModel(int showModel) {
        ShowModel = showModel;
    }

    public String getArticleSourceCoverURL() {
        return ArticleSourceCoverURL;
    }

    public void setArticleSourceCoverURL(String articleSourceCoverURL) {
        ArticleSourceCoverURL = articleSourceCoverURL;
    }

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        Id = id;
    }

    public String getArticleTag() {
        return ArticleTag;
    }

    public void setArticleTag(String articleTag) {
        ArticleTag = articleTag;
    }

    /**
     * True only when ShowModel is 2; for example ShowModel 1 gives false here and true from
     * getMoreImage, so at most one of the two is true.
     */
    public boolean getBigImage(){
        return getShowModel()==2;
    }

    public boolean getMoreImage(){
        return getShowModel()==1;
    }

    /**
     * Returns the first cover address that is neither null nor empty, checking ArticleCoverURL,
     * then ArticleCoverURL2, then ArticleCoverURL3. For example, with the first cover null and the
     * second "a", the result is "a" even if the third is also set. When all three are null or
     * empty the result is the empty string, never null. ArticleSourceCoverURL is not consulted.
     */
    public String getImage(){
        String url = "";
        if (!TextUtils.isEmpty(ArticleCoverURL)){
            url = ArticleCoverURL;
        }else if (!TextUtils.isEmpty(ArticleCoverURL2)){
            url = ArticleCoverURL2;
        }else if (!TextUtils.isEmpty(ArticleCoverURL3)){
            url = ArticleCoverURL3;
        }
        return url;
    }

    public String getArticleId() {
        return ArticleId;
    }

    public void setArticleId(String articleId) {
        ArticleId = articleId;
    }

    public String getArticleTitle() {
        return ArticleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        ArticleTitle = articleTitle;
    }

    public String getArticleDigest() {
        return ArticleDigest;
    }

    public void setArticleDigest(String articleDigest) {
        ArticleDigest = articleDigest;
    }

    public String getArticleContent() {
        return ArticleContent;
    }

    public void setArticleContent(String articleContent) {
        ArticleContent = articleContent;
    }

    public String getArticlePublishDate() {
        return ArticlePublishDate;
    }

    public void setArticlePublishDate(String articlePublishDate) {
        ArticlePublishDate = articlePublishDate;
    }

    public String getWechatAccountName() {
        return WechatAccountName;
    }

    public void setWechatAccountName(String wechatAccountName) {
        WechatAccountName = wechatAccountName;
    }

    public String getAccountIconURL() {
        return AccountIconURL;
    }

    public void setAccountIconURL(String accountIconURL) {
        AccountIconURL = accountIconURL;
    }

    public String getArticleCoverURL() {
        return ArticleCoverURL;
    }

    public void setArticleCoverURL(String articleCoverURL) {
        ArticleCoverURL = articleCoverURL;
    }

    public String getArticleCoverURL2() {
        return ArticleCoverURL2;
    }

    public void setArticleCoverURL2(String articleCoverURL2) {
        ArticleCoverURL2 = articleCoverURL2;
    }

    public String getArticleCoverURL3() {
        return ArticleCoverURL3;
    }

    public void setArticleCoverURL3(String articleCoverURL3) {
        ArticleCoverURL3 = articleCoverURL3;
    }
}
