/*
 * Carries the full detail of one course, including teacher data, schedule dates, per-user status
 * codes and its chapter list, through plain getters and setters. The only derived value is
 * getCourseTypeName, which turns the numeric CourseType into a Chinese label. Unlike several
 * sibling models it does not extend BaseEntity, and its start and end dates are java.util.Date
 * objects rather than strings.
 */
package cn.obsavo.model;

import java.util.Date;
import java.util.List;

public class CourseModelView {
    private int CourseId;
    private int CourseCategoryId;
    private String CourseCategoryName;
    private String CourseName;
    private String CourseIntroduction;
    private String CourseCoverURL;
    private int TeacherId;
    private String TeacherName;
    private String UniversityName;
    private String TeacherJobName;
    private String TeacherAvatarURL;
    private int CourseType;
    private String CourseTag;
    /**
     * Kept as a String, while IsBegin, IsLike and IsJoin below are int codes, so callers must
     * compare this one as text.
     */
    private String IsRecommend;
    /**
     * Held as long, matching JoinCount in SimpleCourseModelView and SimpleCourseView.
     */
    private long JoinCount;
    /**
     * Chapter id stored as an int; nothing here checks that it matches an entry in Chapters.
     */
    private int LastChapterId;
    /**
     * The getter and setter share this list reference, so changes made through getChapters alter
     * this course's list; it is null until set.
     */
    private List<SimpleCourseChapterModelView> Chapters;
    /**
     * Date objects are mutable and are stored and returned as the same references, so a caller
     * that changes one changes this model's value too.
     */
    private Date CourseBeginDate;
    private Date CourseEndDate;
    private String CourseCycle;
    /**
     * Int codes whose meaning is fixed outside this class; no conversion or range check happens
     * here.
     */
    private int IsBegin;
    private int IsLike;
    private int IsJoin;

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

    public String getCourseIntroduction() {
        return CourseIntroduction;
    }

    public void setCourseIntroduction(String courseIntroduction) {
        CourseIntroduction = courseIntroduction;
    }

    public String getCourseCoverURL() {
        return CourseCoverURL;
    }

    public void setCourseCoverURL(String courseCoverURL) {
        CourseCoverURL = courseCoverURL;
    }

    public int getTeacherId() {
        return TeacherId;
    }

    public void setTeacherId(int teacherId) {
        TeacherId = teacherId;
    }

    public String getTeacherName() {
        return TeacherName;
    }

    public void setTeacherName(String teacherName) {
        TeacherName = teacherName;
    }

    public String getUniversityName() {
        return UniversityName;
    }

    public void setUniversityName(String universityName) {
        UniversityName = universityName;
    }

    public String getTeacherJobName() {
        return TeacherJobName;
    }

    public void setTeacherJobName(String teacherJobName) {
        TeacherJobName = teacherJobName;
    }

    public String getTeacherAvatarURL() {
        return TeacherAvatarURL;
    }

    public void setTeacherAvatarURL(String teacherAvatarURL) {
        TeacherAvatarURL = teacherAvatarURL;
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

    public int getLastChapterId() {
        return LastChapterId;
    }

    public void setLastChapterId(int lastChapterId) {
        LastChapterId = lastChapterId;
    }

    public List<SimpleCourseChapterModelView> getChapters() {
        return Chapters;
    }

    public void setChapters(List<SimpleCourseChapterModelView> chapters) {
        Chapters = chapters;
    }

    /**
     * Maps CourseType 0, 1 and 2 to the labels for free, paid and partly paid; for example
     * CourseType 1 yields 收费. Any other value matches no case and returns the empty string, never
     * null.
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

    public Date getCourseBeginDate() {
        return CourseBeginDate;
    }

    public void setCourseBeginDate(Date courseBeginDate) {
        CourseBeginDate = courseBeginDate;
    }

    public Date getCourseEndDate() {
        return CourseEndDate;
    }

    public void setCourseEndDate(Date courseEndDate) {
        CourseEndDate = courseEndDate;
    }

    public String getCourseCycle() {
        return CourseCycle;
    }

    public void setCourseCycle(String courseCycle) {
        CourseCycle = courseCycle;
    }

    public int getIsBegin() {
        return IsBegin;
    }

    public void setIsBegin(int isBegin) {
        IsBegin = isBegin;
    }

    public int getIsLike() {
        return IsLike;
    }

    public void setIsLike(int isLike) {
        IsLike = isLike;
    }

    public int getIsJoin() {
        return IsJoin;
    }

    public void setIsJoin(int isJoin) {
        IsJoin = isJoin;
    }
}
