/*
 * Stand-in for the platform SDK (cn.ewan.supersdk.open): sign-in and billing are not rebuilt here.
 */
package cn.ewan.supersdk.open;

public class CollectInfo {
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
