// Stand-in for the CK channel SDK's UserExtraData, which cannot be had here.
package com.ck.sdk.bean;

public class UserExtraData {
    private String mRoleID;
    private String mRoleName;
    private String mRoleLevel;
    private String mGameName;
    private String mZoneId;
    private String mZoneName;
    private String mServerID;
    private String mServerName;

    public void setRoleID(String roleID) {
        mRoleID = roleID;
    }

    public void setRoleName(String roleName) {
        mRoleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        mRoleLevel = roleLevel;
    }

    public void setGameName(String gameName) {
        mGameName = gameName;
    }

    public void setZoneId(String zoneId) {
        mZoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        mZoneName = zoneName;
    }

    public void setServerID(String serverID) {
        mServerID = serverID;
    }

    public void setServerName(String serverName) {
        mServerName = serverName;
    }

    @Override
    public String toString() {
        return "roleID=" + mRoleID + " roleName=" + mRoleName + " roleLevel=" + mRoleLevel
                + " gameName=" + mGameName + " zoneId=" + mZoneId + " zoneName=" + mZoneName
                + " serverID=" + mServerID + " serverName=" + mServerName;
    }
}
