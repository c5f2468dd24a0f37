/*
 * Holds a set of int counters and flags together with UserId and Point, all as private fields
 * behind getters and setters. ReaderFlag and UniversityFlag each sit beside a matching ReaderMax
 * and UniversityMax, but the class never compares a flag with its maximum or derives progress, so
 * any such check belongs to the caller.
 */
package cn.obsavo.model;

import cn.rendanix.framework.model.BaseEntity;

public class UserTaskView extends BaseEntity {
    /**
     * These four update-related ints carry no meaning defined in this class, so callers must agree
     * on which values mark a task as done.
     */
    private int UpdateAvatar;
    private int UpdateMobile;
    private int UpdateAddr;
    private int UpdateUserInfo;
    /**
     * Plain count; no upper bound is checked here.
     */
    private int LoginDays;
    private int ReaderFlag;
    private int UniversityFlag;
    /**
     * Stored independently of UniversityFlag; setting one never adjusts the other.
     */
    private int UniversityMax;
    private int ReaderMax;
    private int UserId;
    private int Point;

    public int getReaderMax() {
        return ReaderMax;
    }

    public void setReaderMax(int readerMax) {
        ReaderMax = readerMax;
    }

    public int getUniversityMax() {
        return UniversityMax;
    }

    public void setUniversityMax(int universityMax) {
        UniversityMax = universityMax;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public int getPoint() {
        return Point;
    }

    public void setPoint(int point) {
        Point = point;
    }

    public int getUpdateAvatar() {
        return UpdateAvatar;
    }

    public void setUpdateAvatar(int updateAvatar) {
        UpdateAvatar = updateAvatar;
    }

    public int getUpdateMobile() {
        return UpdateMobile;
    }

    public void setUpdateMobile(int updateMobile) {
        UpdateMobile = updateMobile;
    }

    public int getUpdateAddr() {
        return UpdateAddr;
    }

    public void setUpdateAddr(int updateAddr) {
        UpdateAddr = updateAddr;
    }

    public int getUpdateUserInfo() {
        return UpdateUserInfo;
    }

    public void setUpdateUserInfo(int updateUserInfo) {
        UpdateUserInfo = updateUserInfo;
    }

    public int getLoginDays() {
        return LoginDays;
    }

    public void setLoginDays(int loginDays) {
        LoginDays = loginDays;
    }

    public int getReaderFlag() {
        return ReaderFlag;
    }

    public void setReaderFlag(int readerFlag) {
        ReaderFlag = readerFlag;
    }

    public int getUniversityFlag() {
        return UniversityFlag;
    }

    public void setUniversityFlag(int universityFlag) {
        UniversityFlag = universityFlag;
    }
}
