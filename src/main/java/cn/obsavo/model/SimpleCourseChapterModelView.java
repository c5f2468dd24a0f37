/*
 * Describes one course chapter as plain properties with no derived values. ParentChapterId and
 * SortId are stored as plain ints; this class neither looks up other chapters nor sorts them, it
 * only keeps what it is given.
 */
package cn.obsavo.model;

public class SimpleCourseChapterModelView {
    private int Id;
    private String ChapterName;
    private int ParentChapterId;
    private int SortId;
    private int  ChapterType;
    private int CourseId;
    /**
     * Null until set; no format check is made on the stored address.
     */
    private String VideoURL;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getChapterName() {
        return ChapterName;
    }

    public void setChapterName(String chapterName) {
        ChapterName = chapterName;
    }

    public int getParentChapterId() {
        return ParentChapterId;
    }

    public void setParentChapterId(int parentChapterId) {
        ParentChapterId = parentChapterId;
    }

    public int getSortId() {
        return SortId;
    }

    public void setSortId(int sortId) {
        SortId = sortId;
    }

    public int getChapterType() {
        return ChapterType;
    }

    public void setChapterType(int chapterType) {
        ChapterType = chapterType;
    }

    public int getCourseId() {
        return CourseId;
    }

    public void setCourseId(int courseId) {
        CourseId = courseId;
    }

    public String getVideoURL() {
        return VideoURL;
    }

    public void setVideoURL(String videoURL) {
        VideoURL = videoURL;
    }
}
