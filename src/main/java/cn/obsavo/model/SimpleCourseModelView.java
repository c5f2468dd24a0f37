/*
 * Holds a short summary of one course, with its category, cover, type code, tag and counts, as
 * plain getters and setters with no derived values. Its fields match SimpleCourseView one for one,
 * but it has no getCourseTypeName, so a caller needing the type label must map CourseType itself.
 */
package cn.obsavo.model;

public class SimpleCourseModelView {
    private int CourseId;
    private int CourseCategoryId;
    private String CourseCategoryName;
    private String CourseName;
    private String CourseCoverURL;
    private String UniversityName;
    /**
     * Numeric type code; in CourseModelView and SimpleCourseView the values 0, 1 and 2 map to the
     * free, paid and partly paid labels, and other values give an empty label.
     */
    private int CourseType;
    private String CourseTag;
    /**
     * Text rather than a number or boolean, so it has to be compared as a string.
     */
    private String IsRecommend;
    /**
     * Both counts are long and stay 0 when never set.
     */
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
}
