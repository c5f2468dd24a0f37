/*
 * Pairs one chapter with a list of chapters so both travel as one object; the list is stored and
 * returned as the same reference, not copied.
 */
package cn.obsavo.model;

import java.util.List;

public class ChapterAdapterModelView {
    private SimpleCourseChapterModelView Chapter;
    private List<SimpleCourseChapterModelView> Chapters;

    public SimpleCourseChapterModelView getChapter() {
        return Chapter;
    }

    public void setChapter(SimpleCourseChapterModelView chapter) {
        Chapter = chapter;
    }

    public List<SimpleCourseChapterModelView> getChapters() {
        return Chapters;
    }

    public void setChapters(List<SimpleCourseChapterModelView> chapters) {
        Chapters = chapters;
    }
}
