package cn.obsavo.model;

import cn.rendanix.framework.model.BaseEntity;

/**
 * Banner ad. LinkURL is an outside page, LinkId an article id (news banner) and LinkId2 a course
 * id (university banner); each banner reads only its own link.
 */
public class AdModelView extends BaseEntity {
    private int Id;
    private String ImageURL;
    private String Title;
    private String LinkURL;
    private String LinkId;
    private int LinkId2;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getImageURL() {
        return ImageURL;
    }

    public void setImageURL(String imageURL) {
        ImageURL = imageURL;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getLinkURL() {
        return LinkURL;
    }

    public void setLinkURL(String linkURL) {
        LinkURL = linkURL;
    }

    public String getLinkId() {
        return LinkId;
    }

    public void setLinkId(String linkId) {
        LinkId = linkId;
    }

    public int getLinkId2() {
        return LinkId2;
    }

    public void setLinkId2(int linkId2) {
        LinkId2 = linkId2;
    }
}
