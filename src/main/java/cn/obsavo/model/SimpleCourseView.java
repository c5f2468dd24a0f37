/*
 * Course summary with the same fields as SimpleCourseModelView, plus getCourseTypeName to label
 * the numeric CourseType. Values go in and out unchanged through the setters and getters; only the
 * label is computed, on each call, from the current CourseType.
 */
package cn.obsavo.model;

public class SimpleCourseView {
    private int CourseId;
    private int CourseCategoryId;
    private String CourseCategoryName;
    private String CourseName;
    private String CourseCoverURL;
    private String UniversityName;
    /**
     * Read by getCourseTypeName on every call, so setting it changes the returned label
     * immediately.
     */
    private int CourseType;
    private String CourseTag;
    private String IsRecommend;
    private long JoinCount;
    private long ChapterCount;

    public int getCourseId() {
        return CourseId;
    }

    public void setCourseId(int courseId) {
        CourseId = courseId;
    }

    public int getCourseCategoryId() {
        return CourseCategoryId;
    }

    public void setCourseCategoryId(int courseCategoryId) {
        CourseCategoryId = courseCategoryId;
    }

    public String getCourseCategoryName() {
        return CourseCategoryName;
    }

    public void setCourseCategoryName(String courseCategoryName) {
        CourseCategoryName = courseCategoryName;
    }

    public String getCourseName() {
        return CourseName;
    }

    public void setCourseName(String courseName) {
        CourseName = courseName;
    }

    public String getCourseCoverURL() {
        return CourseCoverURL;
    }

    public void setCourseCoverURL(String courseCoverURL) {
        CourseCoverURL = courseCoverURL;
    }

    public String getUniversityName() {
        return UniversityName;
    }

    public void setUniversityName(String universityName) {
        UniversityName = universityName;
    }

    public int getCourseType() {
        return CourseType;
    }

    public void setCourseType(int courseType) {
        CourseType = courseType;
    }

    public String getCourseTag() {
        return CourseTag;
    }

    public void setCourseTag(String courseTag) {
        CourseTag = courseTag;
    }

    public String getIsRecommend() {
        return IsRecommend;
    }

    public void setIsRecommend(String isRecommend) {
        IsRecommend = isRecommend;
    }

    public long getJoinCount() {
        return JoinCount;
    }

    public void setJoinCount(long joinCount) {
        JoinCount = joinCount;
    }

    public long getChapterCount() {
        return ChapterCount;
    }

    public void setChapterCount(long chapterCount) {
        ChapterCount = chapterCount;
    }

    /**
     * Same mapping as CourseModelView.getCourseTypeName: 0 gives 免费 (free), 1 gives 收费 (paid) and
     * 2 gives 部分收费 (partly paid). A value such as 3 or -1 matches no case and returns the empty
     * string, so callers get no null. Changing a label here does not change the separate copy in
     * CourseModelView.
     */
    public String getCourseTypeName(){
        String typeName = "";
        switch (CourseType){
            case 0:
                typeName = "免费";
                break;
            case 1:
                typeName = "收费";
                break;
            case 2:
                typeName = "部分收费";
                break;

        }
        return typeName;
    }
}
