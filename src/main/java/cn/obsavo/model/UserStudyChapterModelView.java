/*
 * Combines course fields, chapter fields and a Percent value in one object, so a single item can
 * carry the course name and cover, the chapter and parent chapter names, and a progress number
 * together. It has only getters and setters; nothing is computed or validated.
 */
package cn.obsavo.model;

public class UserStudyChapterModelView {
    private int CourseId;
    private String CourseName;
    private String CourseCoverURL;
    private int ChapterId;
    private String ChapterName;
    /**
     * Name text only, with no parent id stored, so the parent cannot be looked up from this
     * object.
     */
    private String ParentChapterName;
    private int ChapterType;
    /**
     * Float value that is not clamped here, so any range comes from whoever sets it.
     */
    private float Percent;

    public String getCourseCoverURL() {
        return CourseCoverURL;
    }

    public void setCourseCoverURL(String courseCoverURL) {
        CourseCoverURL = courseCoverURL;
    }

    public int getCourseId() {
        return CourseId;
    }

    public void setCourseId(int courseId) {
        CourseId = courseId;
    }

    public String getCourseName() {
        return CourseName;
    }

    public void setCourseName(String courseName) {
        CourseName = courseName;
    }

    public int getChapterId() {
        return ChapterId;
    }

    public void setChapterId(int chapterId) {
        ChapterId = chapterId;
    }

    public float getPercent() {
        return Percent;
    }

    public void setPercent(float percent) {
        Percent = percent;
    }

    public String getChapterName() {
        return ChapterName;
    }

    public void setChapterName(String chapterName) {
        ChapterName = chapterName;
    }

    public String getParentChapterName() {
        return ParentChapterName;
    }

    public void setParentChapterName(String parentChapterName) {
        ParentChapterName = parentChapterName;
    }

    public int getChapterType() {
        return ChapterType;
    }

    public void setChapterType(int chapterType) {
        ChapterType = chapterType;
    }
}
