package cn.obsavo.model;

import cn.rendanix.framework.model.BaseEntity;

/**
 * Delivery address. IsDefault is "Y" for the default address and "N" otherwise; the area ids and
 * names come from AreaSelectedActivity.
 */
public class UserAddrView extends BaseEntity {
    private int Id;
    private String ReceiverName;
    private String ReceiverMobilePhone;
    private String StreetAddr;
    private String IsDefault;
    private String ProvinceId;
    private String ProvinceName;
    private String CityId;
    private String CityName;
    private String AreaId;
    private String AreaName;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getReceiverName() {
        return ReceiverName;
    }

    public void setReceiverName(String receiverName) {
        ReceiverName = receiverName;
    }

    public String getReceiverMobilePhone() {
        return ReceiverMobilePhone;
    }

    public void setReceiverMobilePhone(String receiverMobilePhone) {
        ReceiverMobilePhone = receiverMobilePhone;
    }

    public String getStreetAddr() {
        return StreetAddr;
    }

    public void setStreetAddr(String streetAddr) {
        StreetAddr = streetAddr;
    }

    public String getIsDefault() {
        return IsDefault;
    }

    public void setIsDefault(String isDefault) {
        IsDefault = isDefault;
    }

    public String getProvinceId() {
        return ProvinceId;
    }

    public void setProvinceId(String provinceId) {
        ProvinceId = provinceId;
    }

    public String getProvinceName() {
        return ProvinceName;
    }

    public void setProvinceName(String provinceName) {
        ProvinceName = provinceName;
    }

    public String getCityId() {
        return CityId;
    }

    public void setCityId(String cityId) {
        CityId = cityId;
    }

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }

    public String getAreaId() {
        return AreaId;
    }

    public void setAreaId(String areaId) {
        AreaId = areaId;
    }

    public String getAreaName() {
        return AreaName;
    }

    public void setAreaName(String areaName) {
        AreaName = areaName;
    }
}
